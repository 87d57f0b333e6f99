/*
 * Draws a full-width white card with a soft, blue-tinted shadow and smooth rounded corners around
 * caller-supplied content, with a default radius and 16 dp of inner padding.
 */
package cn.lormenia.datarecovery.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import cn.lormenia.datarecovery.ui.theme.SmoothRoundedCornerShape
import cn.lormenia.datarecovery.ui.theme.CardRadius
import cn.lormenia.datarecovery.ui.theme.CardShadowBlue
import cn.lormenia.datarecovery.ui.theme.CardWhite

@Composable
fun WhiteCard(
    modifier: Modifier = Modifier,
    cornerRadius: Dp = CardRadius,
    contentPadding: PaddingValues = PaddingValues(16.dp),
    content: @Composable () -> Unit,
) {
    // One shape instance feeds both the shadow and the background, so the shadow's outline matches
    // the filled corners.
    val shape = SmoothRoundedCornerShape(cornerRadius)
    // Modifier order matters: the caller's modifier comes first, so its padding acts as outer
    // margin. Padding comes last, so it insets the content inside the white fill.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .shadow(
                elevation = 6.dp,
                shape = shape,
                ambientColor = CardShadowBlue.copy(alpha = 0.10f),
                spotColor = CardShadowBlue.copy(alpha = 0.10f),
            )
            .background(CardWhite, shape)
            .padding(contentPadding),
    ) {
        // Content sits in a Box, so several top-level children stack on top of each other instead
        // of forming a column.
        content()
    }
}
