/*
 * Produces a readable distribution-channel label that AndroidDeviceInfo stores as channelSource.
 * resolve() tries its sources in priority order and returns the first non-null one. The installer
 * package is read from the package manager, normalized and looked up in a fixed table of store
 * labels. When nothing matches, the configured default label is returned.
 */
package cn.lormenia.datarecovery.core.device

import android.content.Context
import android.os.Build
import java.util.Locale

/**
 * 解析应用分发渠道。
 *
 * 优先级：
 * 1. Walle 多渠道包（若接入）
 * 2. 商店包名（getInstallerPackageName / getInstallSourceInfo）
 * 3. 默认「官网直装」
 *
 * 常用包名映射（国内厂商商店）：
 * - com.tencent.android.qqdownloader → 应用宝
 * - com.huawei.appmarket / com.hihonor.appmarket → 华为/荣耀应用市场
 * - com.xiaomi.market / com.xiaomi.mipicks → 小米应用商店
 * - com.heytap.market / com.oppo.market → OPPO 软件商店
 * - com.bbk.appstore / com.vivo.appstore → vivo 应用商店
 * - com.sec.android.app.samsungapps → 三星应用商店
 */
object AppChannelSource {

    /**
     * Keys are lowercase so they match the Locale.ROOT-lowercased lookup in storeNameFor. Several
     * installer packages share one label.
     */
    private val INSTALLER_TO_STORE = mapOf(
        "com.xiaomi.market" to "小米应用商店",
        "com.xiaomi.mipicks" to "小米应用商店",
        "com.huawei.appmarket" to "华为应用市场",
        "com.hihonor.appmarket" to "荣耀应用市场",
        "com.honor.appmarket" to "荣耀应用市场",
        "com.heytap.market" to "OPPO软件商店",
        "com.oppo.market" to "OPPO软件商店",
        "com.bbk.appstore" to "vivo应用商店",
        "com.vivo.appstore" to "vivo应用商店",
        "com.tencent.android.qqdownloader" to "应用宝",
        "com.sec.android.app.samsungapps" to "三星应用商店",
        "com.qihoo.appstore" to "360手机助手",
        "com.baidu.appsearch" to "百度手机助手",
        "com.wandoujia.phoenix2" to "豌豆荚",
        "com.meizu.mstore" to "魅族应用商店",
        "com.lenovo.leos.appstore" to "联想应用商店",
        "com.zte.appstore" to "中兴应用商店",
        "com.coolapk.market" to "酷安",
        "com.android.vending" to "Google Play"
    )

    fun resolve(context: Context): String? {
        walleChannel(context)?.let { return it }
        storeNameFor(installerPackage(context))?.let { return it }
        // This call passes no argument, so it returns the trimmed default label rather than null.
        return configuredChannelSource()
    }

    /** 可测试的配置解析（空串返回 null） */
    fun configuredChannelSource(raw: String? = "官网直装"): String? =
        raw?.trim()?.takeIf { it.isNotEmpty() }

    /**
     * Android R and later use getInstallSourceInfo, and older releases use the deprecated call.
     * Any exception from either call becomes null, and so does a blank installer name.
     */
    private fun installerPackage(context: Context): String? = runCatching {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            context.packageManager
                .getInstallSourceInfo(context.packageName)
                .installingPackageName
        } else {
            @Suppress("DEPRECATION")
            context.packageManager.getInstallerPackageName(context.packageName)
        }
    }.getOrNull()?.trim()?.takeIf { it.isNotEmpty() }

    fun storeNameFor(installerPackage: String?): String? {
        // Input is trimmed and lowercased, so padded or upper-case package names still match.
        // Null, blank or unlisted packages give null, which lets resolve fall through to the
        // default.
        val pkg = installerPackage?.trim()?.lowercase(Locale.ROOT)?.takeIf { it.isNotEmpty() } ?: return null
        return INSTALLER_TO_STORE[pkg]
    }

    /**
     * Walle 多渠道包读取；当前未接入，返回 null。
     */
    private fun walleChannel(context: Context): String? {
        return null
    }
}
