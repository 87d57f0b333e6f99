/*
 * Holds five composable lambdas for the complaint refund screen: three white icons, a cancel label
 * and a placeholder tile for an image that is uploading. Each lambda is a property of a Kotlin
 * object, so it is built once when the object is first used, and every caller gets the same
 * instance. The text and icon descriptions go through appLocalized, so they follow the app's
 * language. The tile's LazyItemScope receiver means it can only be invoked as the content of an
 * item in a lazy list or grid.
 */
package cn.lormenia.datarecovery.ui.complaint

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import cn.lormenia.datarecovery.core.language.appLocalized
import cn.lormenia.datarecovery.ui.theme.BluePrimary

/**
 * Shared composable lambdas used by the complaint refund screen.
 */
object ComposableSingletonsComplaintRefundScreen {
    // Back arrow icon
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = appLocalized("返回"),
            modifier = Modifier.size(20.dp),
            tint = Color.White
        )
    }

    // Placeholder tile shown while an image is uploading
    internal val uploadingImageItem: @Composable LazyItemScope.() -> Unit = {
        Box(
            modifier = Modifier
                .size(88.dp)
                .background(ComplaintRefundFieldFill, RoundedCornerShape(18.dp)),
            contentAlignment = Alignment.Center
        ) {
            // The Box's contentAlignment centres the 22dp spinner inside the 88dp tile, which
            // leaves (88 - 22) / 2 = 33dp of margin on each side. The spinner has no progress
            // value, so it runs as an indeterminate indicator.
            CircularProgressIndicator(
                modifier = Modifier.size(22.dp),
                color = BluePrimary,
                strokeWidth = 2.dp
            )
        }
    }

    // Remove-image icon
    internal val removeImageIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Close,
            contentDescription = appLocalized("删除图片"),
            modifier = Modifier.size(14.dp),
            tint = Color.White
        )
    }

    // Cancel button label
    internal val cancelButtonLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = appLocalized("取消"),
            color = BluePrimary
        )
    }

    // Close-preview icon
    internal val closePreviewIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Close,
            contentDescription = appLocalized("关闭预览"),
            modifier = Modifier.size(18.dp),
            tint = Color.White
        )
    }
}
