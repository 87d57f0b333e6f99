/*
 * Shows a full-screen splash with a vertical gradient behind a centered logo and three localized
 * text lines, animates that content in, and calls onFinished after a fixed delay. A single
 * visibility flag, set by a launched effect, drives a scale and a fade animation. The same effect
 * then waits and hands control back to the caller.
 */
package cn.lormenia.datarecovery.ui.splash

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import cn.lormenia.datarecovery.R
import cn.lormenia.datarecovery.core.language.appLocalized
import cn.lormenia.datarecovery.ui.theme.SplashGradientColors

import kotlinx.coroutines.delay

@Composable
fun SplashScreen(onFinished: () -> Unit) {
    // Starts false so the first frame draws the content shrunk and faded; the effect flips it once
    // to start both animations.
    var contentVisible by remember { mutableStateOf(false) }
    // Control points (0,0) and (0.2,1) give an ease-out curve that moves fast at first and settles
    // slowly.
    val easing = CubicBezierEasing(0f, 0f, 0.2f, 1f)
    // Goes from 0.85 to 1 over 350 ms once contentVisible turns true.
    val scale by animateFloatAsState(
        targetValue = if (contentVisible) 1f else 0.85f,
        animationSpec = tween(350, easing = easing),
        label = "splashScale"
    )
    // Uses the same duration and easing as scale, so the fade from 0.3 to 1 ends together with the
    // zoom.
    val alphaValue by animateFloatAsState(
        targetValue = if (contentVisible) 1f else 0.3f,
        animationSpec = tween(350, easing = easing),
        label = "splashAlpha"
    )

    // Keyed on Unit, so it runs once per entry into composition. If the screen leaves composition
    // within 1200 ms, the coroutine is cancelled and onFinished is never called.
    LaunchedEffect(Unit) {
        contentVisible = true
        // Counted from the same moment the 350 ms animations start, so they finish well before the
        // callback fires.
        delay(1200)
        onFinished()
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    colors = SplashGradientColors
                )
            ),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 32.dp)
                .graphicsLayer {
                    // Reading the animated values inside the layer block updates the drawing each
                    // frame without relaying out the column.
                    scaleX = scale
                    scaleY = scale
                    alpha = alphaValue
                },
            verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // A null contentDescription marks the logo as decorative for accessibility services.
            Image(
                painter = painterResource(R.drawable.launch_bottom_logo),
                contentDescription = null,
                modifier = Modifier.size(64.dp, 74.dp),
                contentScale = ContentScale.Fit
            )
            Text(
                text = appLocalized("极风"),
                style = MaterialTheme.typography.headlineLarge,
                fontSize = 36.sp,
                fontWeight = FontWeight.Bold,
                color = Color.Black,
                textAlign = TextAlign.Center
            )
            // The 0x99 alpha byte draws this text at about 60% opacity.
            Text(
                text = appLocalized("全能恢复，安全护航"),
                style = MaterialTheme.typography.bodyLarge,
                fontSize = 16.sp,
                color = Color(0x993C3C43),
                textAlign = TextAlign.Center
            )
            Text(
                text = appLocalized("极速数据恢复：快扫快取，失而复得！"),
                style = MaterialTheme.typography.bodySmall,
                fontSize = 13.sp,
                color = Color(0x993C3C43),
                textAlign = TextAlign.Center
            )
        }
    }
}
