/*
 * Gathers a snapshot of the running device into an immutable value: identifiers, brand and model,
 * OS release and data-partition usage. current() reads StatFs, the secure Android ID and Build
 * fields, strips a leading brand from the model, and takes the channel from AppChannelSource.
 * displayName joins brand and model back together for display.
 */
package cn.lormenia.datarecovery.core.device

import android.content.Context
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.provider.Settings

data class AndroidDeviceInfo(
    val deviceId: String,
    val androidId: String,
    val deviceBrand: String,
    val deviceModel: String,
    val systemVersion: String,
    val storageUsed: String,
    val storageTotal: String,
    val channelSource: String? = null
) {
    val displayName: String
        get() = when {
            // A model that already starts with the brand is shown alone, so the brand is not
            // doubled. Otherwise blank parts are dropped, so brand "Abc" and model "9" give "Abc
            // 9".
            deviceModel.startsWith(deviceBrand, ignoreCase = true) -> deviceModel
            else -> listOf(deviceBrand, deviceModel).filter { it.isNotBlank() }.joinToString(" ")
        }

    companion object {
        fun current(context: Context): AndroidDeviceInfo {
            // Only the data partition is measured, and used space is floored at zero.
            val stat = StatFs(Environment.getDataDirectory().path)
            val totalBytes = stat.blockSizeLong * stat.blockCountLong
            val availBytes = stat.blockSizeLong * stat.availableBlocksLong
            val usedBytes = (totalBytes - availBytes).coerceAtLeast(0)
            val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()
            val brand = Build.MANUFACTURER.ifBlank { Build.BRAND }.ifBlank { "Android" }.trim()
            val model = (Build.MODEL ?: "").trim()
            val modelWithoutBrand = if (model.startsWith(brand, ignoreCase = true)) {
                // A model "Abc-9" with brand "Abc" becomes "9". If nothing is left, the full model
                // is kept, and an empty model gets the fixed fallback label.
                model.drop(brand.length).trimStart(' ', '-', '_')
            } else {
                model
            }.ifBlank { model }.ifBlank { "Android 设备" }
            val deviceId = if (androidId.isNotBlank()) {
                "android_$androidId"
            } else {
                "android_${Build.MODEL}"
            }

            return AndroidDeviceInfo(
                deviceId = deviceId,
                androidId = androidId,
                deviceBrand = brand,
                deviceModel = modelWithoutBrand,
                systemVersion = "Android ${Build.VERSION.RELEASE}",
                storageUsed = formatStorage(usedBytes),
                storageTotal = formatStorage(totalBytes),
                channelSource = AppChannelSource.resolve(context)
            )
        }

        /**
         * Uses binary gigabytes. Values of 10 or more are truncated (about 59.6 becomes "59GB"),
         * and smaller values keep one decimal ("5.0GB").
         */
        private fun formatStorage(bytes: Long): String {
            val gb = bytes.toDouble() / 1024.0 / 1024.0 / 1024.0
            return when {
                gb >= 10.0 -> "${gb.toInt()}GB"
                else -> String.format("%.1fGB", gb)
            }
        }
    }
}
