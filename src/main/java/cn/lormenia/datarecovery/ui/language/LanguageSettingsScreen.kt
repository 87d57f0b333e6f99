package cn.lormenia.datarecovery.ui.language

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.lormenia.datarecovery.core.language.AppLanguage
import cn.lormenia.datarecovery.core.language.AppLanguageManager
import cn.lormenia.datarecovery.core.language.appLocalized
import cn.lormenia.datarecovery.ui.theme.BluePrimary
import cn.lormenia.datarecovery.ui.theme.HomeGradientColors
import cn.lormenia.datarecovery.ui.theme.SmoothRoundedCornerShape
import cn.lormenia.datarecovery.ui.theme.TextPrimary

/**
 * Lists the app languages; a tap stores the choice through AppLanguageManager, which recomposes
 * every appLocalized text at once and keeps the choice for the next start.
 */
@Composable
fun LanguageSettingsScreen(onBack: () -> Unit, modifier: Modifier = Modifier) {
    val context = LocalContext.current.applicationContext
    val current = AppLanguageManager.language
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(HomeGradientColors))
            .statusBarsPadding()
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().height(54.dp).padding(horizontal = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onBack, modifier = Modifier.size(44.dp)) {
                // The auto-mirrored arrow flips in right-to-left layouts; the white tint is fixed
                // and ignores the theme.
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = appLocalized("返回"),
                    tint = Color.White,
                )
            }
            Text(
                text = appLocalized("语言设置"),
                modifier = Modifier.weight(1f),
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.size(44.dp))
        }
        Column(
            modifier = Modifier
                .padding(16.dp)
                .fillMaxWidth()
                .clip(SmoothRoundedCornerShape(16.dp))
                .background(Color.White),
            verticalArrangement = Arrangement.Top,
        ) {
            AppLanguage.entries.forEachIndexed { index, language ->
                if (index > 0) HorizontalDivider(thickness = 0.5.dp, color = Color(0xFFE2E8F0))
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { AppLanguageManager.setLanguage(context, language) }
                        .padding(horizontal = 16.dp, vertical = 16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(text = language.label, modifier = Modifier.weight(1f), color = TextPrimary, fontSize = 16.sp)
                    if (language == current) {
                        Icon(Icons.Filled.Check, contentDescription = null, tint = BluePrimary, modifier = Modifier.size(20.dp))
                    }
                }
            }
        }
    }
}
