/*
 * Holds the fixed composable lambdas the login screen uses for its close icon, the labels of its
 * consent buttons and an acknowledgement button, plus a preview entry. Each text goes through
 * appLocalized when composed, so the shown wording follows the app's language setting.
 */
package cn.lormenia.datarecovery.ui.auth

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import cn.lormenia.datarecovery.core.language.appLocalized
import cn.lormenia.datarecovery.data.agreement.AgreementRepository
import cn.lormenia.datarecovery.data.auth.AuthRepository
import cn.lormenia.datarecovery.ui.theme.BluePrimary
import cn.lormenia.datarecovery.ui.theme.TextSecondary

/**
 * Each lambda lives once in this object, so every use passes the same instance instead of building
 * a new one on each recomposition.
 */
internal object ComposableSingletonsLoginScreenKt {

    internal val closeIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Close, appLocalized("关闭"), modifier = Modifier.size(14.dp), tint = TextSecondary)
    }

    /**
     * The RowScope receiver lets these labels go straight into content slots that lay out in a
     * Row, such as Material3 button content.
     */
    internal val rejectText: @Composable RowScope.() -> Unit = {
        Text(appLocalized("不同意"), fontSize = 15.sp, fontWeight = FontWeight.Medium)
    }

    internal val agreeText: @Composable RowScope.() -> Unit = {
        Text(appLocalized("同意并继续"), fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
    }

    internal val understoodText: @Composable RowScope.() -> Unit = {
        Text(appLocalized("我知道了"), color = BluePrimary)
    }

    // Preview content with a no-op login callback and default repositories.
    internal val loginScreenPreview: @Composable () -> Unit = {
        LoginScreen(
            onLoggedIn = {},
            authRepository = AuthRepository(),
            agreementRepository = AgreementRepository()
        )
    }
}
