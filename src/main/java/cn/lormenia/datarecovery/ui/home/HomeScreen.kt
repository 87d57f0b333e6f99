package cn.lormenia.datarecovery.ui.home

import android.content.Context

import cn.lormenia.datarecovery.core.device.AndroidDeviceInfo

/**
 * Suspending wrapper around AndroidDeviceInfo.current for the given app context.
 */
private suspend fun loadDeviceInfo(appContext: Context): AndroidDeviceInfo =
    AndroidDeviceInfo.current(appContext)
