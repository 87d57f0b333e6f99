package cn.lormenia.datarecovery.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.lormenia.datarecovery.ui.theme.BluePrimary
import cn.lormenia.datarecovery.ui.theme.ButtonRadius
import cn.lormenia.datarecovery.ui.theme.InputRadius
import cn.lormenia.datarecovery.ui.theme.SoftInputBackground

/**
 * White full-width button for blue pages; it takes no taps while disabled or loading, and shows a
 * spinner while loading.
 */
@Composable
fun AppPrimaryActionButton(
    title: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    isLoading: Boolean = false,
) {
    val active = enabled && !isLoading
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(50.dp)
            .clip(RoundedCornerShape(ButtonRadius))
            .background(Color.White.copy(alpha = if (active) 1f else 0.6f))
            .clickable(enabled = active, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        if (isLoading) {
            CircularProgressIndicator(modifier = Modifier.size(20.dp), color = BluePrimary, strokeWidth = 2.dp)
        } else {
            Text(text = title, color = BluePrimary, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
        }
    }
}

/** The rounded light-blue field behind a text input. */
fun Modifier.softInputSurface(): Modifier =
    clip(RoundedCornerShape(InputRadius)).background(SoftInputBackground)
