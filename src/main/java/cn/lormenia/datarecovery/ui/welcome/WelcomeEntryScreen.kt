/*
 * Renders the first-run welcome screen: a logo and headline over a vertical gradient, a consent
 * checkbox with inline agreement links, and a start button that only proceeds once consent is
 * given. Consent is kept in Compose state and mirrored into a private SharedPreferences boolean.
 * That boolean is read once on entry and only ever written as true: on checking the box, on
 * starting while checked, or on agreeing in the prompt. Choosing a link stores it in
 * selectedAgreement, which swaps the whole screen for AgreementDetailScreen until its back
 * callback clears it. Starting without consent raises an in-layout prompt that leads either to
 * onExit or to recorded consent and onStart.
 */
package cn.lormenia.datarecovery.ui.welcome

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.outlined.Circle
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.edit
import cn.lormenia.datarecovery.R
import cn.lormenia.datarecovery.core.language.appLocalized
import cn.lormenia.datarecovery.data.agreement.AgreementRepository
import cn.lormenia.datarecovery.ui.agreement.AgreementDetailScreen
import cn.lormenia.datarecovery.ui.theme.BluePale
import cn.lormenia.datarecovery.ui.theme.BluePrimary
import cn.lormenia.datarecovery.ui.theme.BlueLight
import cn.lormenia.datarecovery.ui.theme.SmoothRoundedCornerShape
import cn.lormenia.datarecovery.ui.theme.TextPrimary
import cn.lormenia.datarecovery.ui.theme.TextSecondary

/**
 * Entry screen composable; onStart runs only after consent is recorded, and onExit runs only from
 * the prompt's disagree button.
 */
@Composable
fun WelcomeEntryScreen(
    onStart: () -> Unit,
    onExit: () -> Unit = {},
    modifier: Modifier = Modifier,
) {
    // The application context is used so the remembered preferences handle below is keyed on a
    // context that does not change with the hosting activity.
    val context = LocalContext.current.applicationContext
    // Keyed on context so the SharedPreferences lookup reruns only if that context changes, not on
    // every recomposition.
    val preferences = remember(context) {
        context.getSharedPreferences(LoginAgreementPrefs, Context.MODE_PRIVATE)
    }
    // The stored flag is read only when this state is first remembered; later writes to the file
    // by other code are not picked up while the screen stays composed.
    var agreedToTerms by remember {
        mutableStateOf(preferences.getBoolean(AcceptedRequiredAgreementsKey, false))
    }
    // Non-null means an agreement detail page is open in place of the welcome layout.
    var selectedAgreement by remember { mutableStateOf<WelcomeAgreement?>(null) }
    var showAgreementDialog by remember { mutableStateOf(false) }
    // One repository instance per composition, handed to every detail page opened from here.
    val agreementRepository = remember { AgreementRepository() }
    // Copied into a local val so the null check can smart-cast it; a delegated var cannot be
    // smart-cast.
    val detailAgreement = selectedAgreement
    if (detailAgreement != null) {
        AgreementDetailScreen(
            title = appLocalized(detailAgreement.title),
            type = detailAgreement.apiType,
            onBack = { selectedAgreement = null },
            modifier = modifier,
            repository = agreementRepository,
        )
        // The early return skips the welcome layout and the prompt while a detail page is shown;
        // the states remembered above stay alive, so the checkbox and prompt flags survive a round
        // trip to the detail page.
        return
    }

    BoxWithConstraints(
        modifier = modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    listOf(
                        BluePrimary,
                        BlueLight,
                        BluePale,
                    )
                )
            ),
    ) {
        // The brand block sits 18% down the available height but never less than 116dp; for
        // example, 800dp gives 144dp, while 600dp gives 108dp and is raised to 116dp.
        val brandSpacerHeight = maxOf(116.dp, maxHeight * 0.18f)
        val navigationBottomPadding = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
        // Bottom spacing clears the navigation bar by 34dp with a 54dp floor; a 48dp bar gives
        // 82dp, and no bar gives 34dp, raised to 54dp.
        val bottomPadding = maxOf(54.dp, navigationBottomPadding + 34.dp)
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(bottom = bottomPadding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Spacer(modifier = Modifier.height(brandSpacerHeight))
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 32.dp),
                verticalArrangement = Arrangement.spacedBy(22.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // A 108dp white circle with a soft blue shadow that frames the 62×72dp logo.
                Box(
                    modifier = Modifier
                        .size(108.dp)
                        .shadow(
                            elevation = 22.dp,
                            shape = CircleShape,
                            ambientColor = BluePrimary.copy(alpha = 0.18f),
                            spotColor = BluePrimary.copy(alpha = 0.18f),
                        )
                        .background(Color.White.copy(alpha = 0.96f), CircleShape),
                    contentAlignment = Alignment.Center,
                ) {
                    // Decorative image, so no content description is given.
                    Image(
                        painter = painterResource(id = R.drawable.launch_bottom_logo),
                        contentDescription = null,
                        modifier = Modifier.size(width = 62.dp, height = 72.dp),
                        contentScale = ContentScale.Fit,
                    )
                }
                Column(
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(
                        text = appLocalized("欢迎使用极风数据"),
                        color = Color(0xFF142852),
                        fontSize = 30.sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center,
                    )
                    Text(
                        text = appLocalized("专业的数据恢复服务"),
                        color = Color(0xD1475C7A),
                        fontSize = 17.sp,
                        fontWeight = FontWeight.Medium,
                        textAlign = TextAlign.Center,
                    )
                }
            }
            // The weighted spacer takes the leftover height and pushes the consent block and
            // button to the bottom; heightIn keeps at least 80dp of gap when the leftover share is
            // smaller.
            Spacer(modifier = Modifier
                .heightIn(min = 80.dp)
                .weight(1f))
            // Bottom block holding the consent row and the start button, inset 44dp on each side.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 44.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // Both the icon and the surrounding text call onToggle, and link taps go to
                // onOpenAgreement instead.
                WelcomeAgreementSection(
                    agreedToTerms = agreedToTerms,
                    onToggle = {
                        agreedToTerms = !agreedToTerms
                        if (agreedToTerms) {
                            // Only checking writes to storage; unchecking changes the in-memory
                            // state alone, so the stored flag stays true and the box shows checked
                            // again the next time this screen is composed.
                            preferences.edit {
                                putBoolean(AcceptedRequiredAgreementsKey, true)
                            }
                        }
                    },
                    onOpenAgreement = { selectedAgreement = it },
                )
                // The container is transparent and content padding is zero so the gradient Box
                // below fills the whole 56dp pill. The click either proceeds or raises the prompt,
                // depending on the checkbox state.
                Button(
                    onClick = {
                        if (agreedToTerms) {
                            // Writes the flag again right before onStart, so it is stored at that
                            // moment however agreedToTerms became true.
                            preferences.edit { putBoolean(AcceptedRequiredAgreementsKey, true) }
                            agreedToTerms = true
                            onStart()
                        } else {
                            // Without consent nothing proceeds; the prompt offers the only other
                            // ways out.
                            showAgreementDialog = true
                        }
                    },
                    shape = RoundedCornerShape(28.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color.Transparent,
                        contentColor = Color.White,
                    ),
                    contentPadding = PaddingValues(0.dp),
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(56.dp)
                        .shadow(
                            elevation = 18.dp,
                            shape = RoundedCornerShape(28.dp),
                            ambientColor = BluePrimary.copy(alpha = 0.28f),
                            spotColor = BluePrimary.copy(alpha = 0.28f),
                        ),
                ) {
                    // 渐变背景的“同意并继续”按钮内容
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(
                                brush = Brush.horizontalGradient(
                                    colors = listOf(
                                        Color(0xFF246FFF),
                                        Color(0xFF4594FF),
                                    ),
                                ),
                                shape = RoundedCornerShape(28.dp),
                            ),
                        contentAlignment = Alignment.Center,
                    ) {
                        // Label of the gradient start button.
                        Text(
                            text = appLocalized(
                                "同意并继续",
                            ),
                            color = Color.White,
                            fontSize = 18.sp,
                            fontWeight = FontWeight.SemiBold,
                        )
                    }
                }
            }
        }
    }

    // The prompt is emitted as a sibling after the main layout rather than in a separate window.
    // Whether it draws over the welcome content depends on the container the caller places this
    // composable in.
    if (showAgreementDialog) {
        // Both callbacks first hide the prompt. Agreeing repeats the same storage write and state
        // update as the start button before calling onStart.
        WelcomeRequiredAgreementsDialog(
            onDisagree = {
                showAgreementDialog = false
                onExit()
            },
            onAgree = {
                showAgreementDialog = false
                preferences.edit { putBoolean(AcceptedRequiredAgreementsKey, true) }
                agreedToTerms = true
                onStart()
            },
        )
    }
}

/**
 * Full-size dimmed scrim with a centered white card. The scrim has no click handler, so the two
 * buttons are the only actions it offers.
 */
@Composable
private fun WelcomeRequiredAgreementsDialog(
    onDisagree: () -> Unit,
    onAgree: () -> Unit,
) {
    // The scrim is 42% black, and its 28dp horizontal padding sets the card's side margins.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.42f))
            .padding(horizontal = 28.dp),
        contentAlignment = Alignment.Center,
    ) {
        // The shadow and the background use the same SmoothRoundedCornerShape so the shadow
        // outline matches the card corners.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .shadow(
                    elevation = 24.dp,
                    shape = SmoothRoundedCornerShape(16.dp),
                    ambientColor = Color.Black.copy(alpha = 0.16f),
                    spotColor = Color.Black.copy(alpha = 0.16f),
                )
                .background(Color.White, SmoothRoundedCornerShape(16.dp))
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(18.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Column(
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = appLocalized("协议提示"),
                    color = TextPrimary,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.SemiBold,
                    lineHeight = 24.sp,
                )
                Text(
                    text = appLocalized("请先阅读并同意《用户协议》《隐私协议》《数据恢复协议》"),
                    color = TextSecondary,
                    fontSize = 14.sp,
                    lineHeight = 20.sp,
                )
            }
            // Each button takes weight(1f) and so gets half of the row width.
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Disagree button, drawn in muted gray.
                Button(
                    onClick = onDisagree,
                    shape = RoundedCornerShape(22.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color.Gray.copy(alpha = 0.12f),
                        contentColor = TextSecondary,
                    ),
                    contentPadding = PaddingValues(horizontal = 6.dp),
                    modifier = Modifier
                        .weight(1f)
                        .height(44.dp),
                ) {
                    // Kept to one unwrapped line with only 6dp of side padding so the label stays
                    // on a single line inside the 44dp-high button.
                    Text(
                        text = appLocalized(
                            "不同意并退出",
                        ),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium,
                        softWrap = false,
                        maxLines = 1,
                    )
                }
                // Agree button, drawn in the primary blue.
                Button(
                    onClick = onAgree,
                    shape = RoundedCornerShape(22.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = BluePrimary,
                        contentColor = Color.White,
                    ),
                    contentPadding = PaddingValues(horizontal = 6.dp),
                    modifier = Modifier
                        .weight(1f)
                        .height(44.dp),
                ) {
                    Text(
                        text = appLocalized(
                            "同意并继续",
                        ),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold,
                        softWrap = false,
                        maxLines = 1,
                    )
                }
            }
        }
    }
}

/**
 * Name of the private preferences file that holds the consent flag.
 */
private const val LoginAgreementPrefs = "login_agreement_prefs"
/**
 * Stored key for consent; changing this string leaves previously saved consent unread.
 */
private const val AcceptedRequiredAgreementsKey = "accepted_required_agreements_v1"
/**
 * Annotation tag shared by appendWelcomeAgreementLink, which writes it, and the tap handler, which
 * looks it up; both must use the same value.
 */
private const val WelcomeAgreementAnnotationTag = "agreement"
/**
 * Caps the width of the consent text so it wraps into a narrow block beside the icon.
 */
private val WelcomeAgreementTextFlowMaxWidth = 296.dp

/**
 * Centers the icon and text as one unit in a full-width row, top-aligned so the icon lines up with
 * the first text line when the sentence wraps.
 */
@Composable
private fun WelcomeAgreementSection(
    agreedToTerms: Boolean,
    onToggle: () -> Unit,
    onOpenAgreement: (WelcomeAgreement) -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top,
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // A 16dp clickable icon that switches between a filled check and an empty circle; the
            // 1dp top padding nudges it onto the first text baseline.
            Icon(
                imageVector = if (agreedToTerms) Icons.Filled.CheckCircle else Icons.Outlined.Circle,
                contentDescription = null,
                modifier = Modifier
                    .padding(top = 1.dp)
                    .size(16.dp)
                    .clickable(onClick = onToggle),
                tint = if (agreedToTerms) BluePrimary else Color(0xFF758AA3),
            )
            WelcomeAgreementInlineText(
                onToggle = onToggle,
                onOpenAgreement = onOpenAgreement,
            )
        }
    }
}

@Composable
private fun WelcomeAgreementInlineText(
    onToggle: () -> Unit,
    onOpenAgreement: (WelcomeAgreement) -> Unit,
) {
    // Filled by onTextLayout after each layout. Before the first layout it is null, so a tap then
    // finds no link and toggles the checkbox.
    var textLayoutResult by remember { mutableStateOf<TextLayoutResult?>(null) }
    // Separators, spaces and the lead-in are appended without annotations, so tapping them toggles
    // the checkbox rather than opening a page.
    val agreementText = buildAnnotatedString {
        append(appLocalized("我已阅读并同意"))
        append(" ")
        appendWelcomeAgreementLink(WelcomeAgreement.UserAgreement)
        append(" ")
        append(appLocalized("、"))
        append(" ")
        appendWelcomeAgreementLink(WelcomeAgreement.PrivacyPolicy)
        append(" ")
        append(appLocalized("和"))
        append(" ")
        appendWelcomeAgreementLink(WelcomeAgreement.DataRecovery)
    }

    // The tap handler relies on both agreementText and textLayoutResult, so the string laid out
    // here must be the same one searched for annotations.
    Text(
        text = agreementText,
        color = Color(0xFF546987),
        fontSize = 12.sp,
        lineHeight = 18.sp,
        modifier = Modifier
            .widthIn(max = WelcomeAgreementTextFlowMaxWidth)
            .pointerInput(agreementText) {
                // A tap on a link opens that agreement; a tap anywhere else toggles the checkbox.
                detectTapGestures { position ->
                    val clickedAgreement = textLayoutResult
                        ?.getOffsetForPosition(position)
                        ?.let { offset ->
                            agreementText
                                .getStringAnnotations(WelcomeAgreementAnnotationTag, offset, offset)
                                .firstOrNull()
                                ?.item
                                ?.let { name -> WelcomeAgreement.entries.firstOrNull { agreement -> agreement.name == name } }
                        }
                    // For example, a tap whose character offset falls inside the privacy link span
                    // finds an annotation whose item is "PrivacyPolicy". That name matches the
                    // PrivacyPolicy entry by name, so this branch opens it. An offset outside
                    // every span yields null and falls through to onToggle.
                    if (clickedAgreement != null) {
                        onOpenAgreement(clickedAgreement)
                    } else {
                        onToggle()
                    }
                }
            },
        onTextLayout = { textLayoutResult = it },
    )
}

/**
 * Wraps a link title in a tagged annotation range whose item is the enum constant's name. The tap
 * handler maps that name back through WelcomeAgreement.entries, so both sides stay consistent if a
 * constant is renamed.
 */
private fun AnnotatedString.Builder.appendWelcomeAgreementLink(agreement: WelcomeAgreement) {
    // Opens the annotation range. The pop below closes it, so only the styled title is tagged.
    pushStringAnnotation(WelcomeAgreementAnnotationTag, agreement.name)
    // Link spans get the primary blue and medium weight on top of the Text's base gray style.
    withStyle(SpanStyle(color = BluePrimary, fontWeight = FontWeight.Medium)) {
        append(appLocalized(agreement.linkTitle))
    }
    // Without this pop, the annotation would extend over all the text appended afterwards.
    pop()
}

/**
 * Standalone clickable agreement title, styled like the inline link spans; the whole Text reports
 * the given agreement through onOpenAgreement.
 */
@Composable
private fun WelcomeAgreementLink(
    agreement: WelcomeAgreement,
    onOpenAgreement: (WelcomeAgreement) -> Unit,
) {
    Text(
        text = appLocalized(agreement.linkTitle),
        color = BluePrimary,
        fontSize = 12.sp,
        lineHeight = 18.sp,
        fontWeight = FontWeight.Medium,
        modifier = Modifier.clickable { onOpenAgreement(agreement) },
    )
}
