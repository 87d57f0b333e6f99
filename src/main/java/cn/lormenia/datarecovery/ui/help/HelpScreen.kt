package cn.lormenia.datarecovery.ui.help

import android.app.Activity
import android.view.WindowManager
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.HelpOutline
import androidx.compose.material.icons.filled.AccessTime
import androidx.compose.material.icons.filled.Feedback
import androidx.compose.material.icons.filled.Lightbulb
import androidx.compose.material.icons.filled.QuestionAnswer
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material.icons.filled.TouchApp
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import cn.lormenia.datarecovery.core.language.appLocalized
import cn.lormenia.datarecovery.core.session.SessionManager
import cn.lormenia.datarecovery.data.help.HelpArticleDto
import cn.lormenia.datarecovery.data.help.HelpCategoryDto
import cn.lormenia.datarecovery.ui.components.WhiteCard
import cn.lormenia.datarecovery.ui.feedback.FeedbackScreen
import cn.lormenia.datarecovery.ui.theme.HelpAccentBlue
import cn.lormenia.datarecovery.ui.theme.HelpPageBg
import cn.lormenia.datarecovery.ui.theme.TextPrimary
import cn.lormenia.datarecovery.ui.theme.TextSecondary

private const val HELP_GUESS_PAGE_SIZE = 4

/** The help tab; [onDetailVisibleChange] is told whether a page above the help home is open. */
@Composable
fun HelpScreen(
    onDetailVisibleChange: (Boolean) -> Unit = {},
    modifier: Modifier = Modifier,
    viewModel: HelpViewModel = viewModel(),
) {
    val state by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    var route by remember { mutableStateOf<HelpRoute>(HelpRoute.Home) }
    val refresh = remember(viewModel) { HelpViewModelRefresh(viewModel) }
    val goHome = {
        viewModel.selectCategory(null)
        route = HelpRoute.Home
    }
    LaunchedEffect(route) { onDetailVisibleChange(route != HelpRoute.Home) }
    BackHandler(enabled = route != HelpRoute.Home, onBack = goHome)

    when (val current = route) {
        HelpRoute.Home -> HelpHomeScreen(
            state = state,
            onRefresh = refresh,
            onSubmitFeedback = { route = HelpRoute.Feedback },
            onCategorySelected = {
                viewModel.selectCategory(it.stableId)
                route = HelpRoute.Category(it)
            },
            onArticleSelected = { route = HelpRoute.Article(it) },
            modifier = modifier,
            onOpenKnowledge = { route = HelpRoute.Knowledge },
            onSearchQueryChange = viewModel::updateSearchQuery,
        )
        HelpRoute.Knowledge -> HelpKnowledgeScreen(state, goHome, modifier)
        HelpRoute.Feedback -> FeedbackScreen(remember { SessionManager(context).authorizationHeader() }, goHome, modifier)
        is HelpRoute.Category -> HelpPage(current.category.displayTitle, goHome, modifier, HelpComposableSingletons.HelpScreenKt.backIcon) {
            item { HelpSearchField(state.searchQuery, viewModel::updateSearchQuery) }
            helpArticleItems(state, onArticleClick = { viewModel.toggleArticle(it.stableId) })
        }
        is HelpRoute.Article -> HelpPage("帮助详情", goHome, modifier, HelpComposableSingletons.HelpScreenKt.smallBackIcon) {
            item {
                WhiteCard {
                    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        Text(current.article.displayTitle, color = TextPrimary, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
                        Text(current.article.displayContent, color = TextSecondary, fontSize = 14.sp, lineHeight = 22.sp)
                    }
                }
            }
        }
    }
}

/** The help home: search, the knowledge base entry, categories and "猜你想问". */
@Composable
fun HelpHomeScreen(
    state: HelpUiState,
    onRefresh: () -> Unit,
    onSubmitFeedback: () -> Unit,
    onCategorySelected: (HelpCategoryDto) -> Unit,
    onArticleSelected: (HelpArticleDto) -> Unit,
    modifier: Modifier = Modifier,
    onOpenKnowledge: () -> Unit = {},
    onSearchQueryChange: (String) -> Unit = {},
) {
    val page = state.content.pageContent
    var guessPage by remember { mutableIntStateOf(0) }
    val guesses = state.content.recommendedArticles
    LazyColumn(
        modifier = modifier.fillMaxSize().background(HelpPageBg).statusBarsPadding(),
        contentPadding = PaddingValues(16.dp, 8.dp, 16.dp, 120.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            Text(
                appLocalized(page.visibleModule("navigation_title")?.displayTitle?.ifBlank { null } ?: "帮助中心"),
                modifier = Modifier.fillMaxWidth(),
                color = TextPrimary,
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
            )
        }
        item { HelpSearchField(state.searchQuery, onSearchQueryChange) }
        when {
            state.isLoading && state.articles.isEmpty() -> item {
                Box(Modifier.fillMaxWidth().padding(40.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = HelpAccentBlue) }
            }
            state.errorMessage != null && state.articles.isEmpty() -> item {
                Column(Modifier.fillMaxWidth().padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(state.errorMessage, color = TextSecondary, fontSize = 14.sp)
                    Button(onClick = onRefresh, modifier = Modifier.padding(top = 12.dp), content = HelpComposableSingletons.HelpScreenKt.reloadButtonContent)
                }
            }
            state.searchQuery.isNotBlank() -> helpArticleItems(state, onArticleSelected)
            else -> {
                item {
                    val entry = page.visibleModule("knowledge_entry")
                    WhiteCard(modifier = Modifier.clickable(onClick = onOpenKnowledge)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Icon(Icons.Filled.QuestionAnswer, contentDescription = null, modifier = Modifier.size(36.dp), tint = HelpAccentBlue)
                            Column(Modifier.padding(start = 12.dp)) {
                                Text(appLocalized(entry?.displayTitle?.ifBlank { null } ?: "资料库"), color = TextPrimary, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                                Text(
                                    appLocalized(entry?.displaySubtitle?.ifBlank { null } ?: "点击问题或输入关键词，自动匹配资料库回复"),
                                    color = TextSecondary,
                                    fontSize = 12.sp,
                                )
                            }
                        }
                    }
                }
                item {
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        state.content.featureCategories.forEach { category ->
                            Column(
                                Modifier.weight(1f).clickable { onCategorySelected(category) }.padding(vertical = 8.dp),
                                horizontalAlignment = Alignment.CenterHorizontally,
                            ) {
                                Icon(helpCategoryIcon(category.displayIcon), contentDescription = null, tint = HelpAccentBlue)
                                Text(appLocalized(category.displayTitle), color = TextPrimary, fontSize = 12.sp, textAlign = TextAlign.Center)
                            }
                        }
                    }
                }
                item {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            appLocalized(page.visibleModule("guess_title")?.displayTitle?.ifBlank { null } ?: "猜你想问"),
                            modifier = Modifier.weight(1f),
                            color = TextPrimary,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.SemiBold,
                        )
                        if (guesses.size > HELP_GUESS_PAGE_SIZE) {
                            TextButton(onClick = { guessPage++ }) { Text(appLocalized("换一换"), color = HelpAccentBlue) }
                        }
                    }
                }
                val start = if (guesses.isEmpty()) 0 else (guessPage * HELP_GUESS_PAGE_SIZE) % guesses.size
                items((guesses.drop(start) + guesses.take(start)).take(HELP_GUESS_PAGE_SIZE), key = { it.stableId }) { article ->
                    HelpArticleRow(article, expanded = false) { onArticleSelected(article) }
                }
                item {
                    WhiteCard(modifier = Modifier.clickable(onClick = onSubmitFeedback)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Icon(Icons.Filled.Feedback, contentDescription = null, tint = HelpAccentBlue)
                            Text(appLocalized("意见反馈"), Modifier.padding(start = 10.dp), color = TextPrimary, fontSize = 15.sp)
                        }
                    }
                }
            }
        }
    }
}

/** A sub-page of the help tab: a back bar over a list. */
@Composable
private fun HelpPage(
    title: String,
    onBack: () -> Unit,
    modifier: Modifier,
    backIcon: @Composable () -> Unit,
    content: LazyListScope.() -> Unit,
) {
    Column(modifier.fillMaxSize().background(HelpPageBg).statusBarsPadding()) {
        Row(Modifier.fillMaxWidth().height(48.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack, content = backIcon)
            Text(appLocalized(title), Modifier.weight(1f), color = TextPrimary, fontSize = 17.sp, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center)
            Spacer(Modifier.size(48.dp))
        }
        LazyColumn(
            modifier = Modifier.fillMaxWidth().weight(1f),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            content = content,
        )
    }
}

@Composable
private fun HelpSearchField(query: String, onQueryChange: (String) -> Unit) {
    OutlinedTextField(
        value = query,
        onValueChange = onQueryChange,
        modifier = Modifier.fillMaxWidth(),
        singleLine = true,
        shape = RoundedCornerShape(24.dp),
        leadingIcon = { Icon(Icons.Filled.Search, contentDescription = null) },
        placeholder = { Text(appLocalized("输入问题，快速匹配帮助内容")) },
    )
}

/** The filtered articles under their section title; in a category they open in place. */
private fun LazyListScope.helpArticleItems(state: HelpUiState, onArticleClick: (HelpArticleDto) -> Unit) {
    item { Text(appLocalized(state.sectionTitle), color = TextSecondary, fontSize = 13.sp) }
    if (state.visibleArticles.isEmpty()) {
        item { Text(appLocalized("暂无内容"), color = TextSecondary, fontSize = 14.sp) }
    }
    items(state.visibleArticles, key = { it.stableId }) { article ->
        HelpArticleRow(article, expanded = state.expandedArticleId == article.stableId) { onArticleClick(article) }
    }
}

@Composable
private fun HelpArticleRow(article: HelpArticleDto, expanded: Boolean, onClick: () -> Unit) {
    WhiteCard(modifier = Modifier.clickable(onClick = onClick)) {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(article.displayTitle, color = TextPrimary, fontSize = 15.sp, fontWeight = FontWeight.Medium)
            if (expanded) {
                Text(article.displayContent, color = TextSecondary, fontSize = 14.sp, lineHeight = 21.sp)
            }
        }
    }
}

/** The knowledge base chat: each question is answered from the loaded articles, on the device. */
@Composable
private fun HelpKnowledgeScreen(state: HelpUiState, onBack: () -> Unit, modifier: Modifier) {
    val window = (LocalContext.current as? Activity)?.window
    DisposableEffect(window) {
        val original = window?.attributes?.softInputMode
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        WindowSoftInputRestore(window, original)
    }
    val greeting = appLocalized("您好，这里是资料库。我会根据帮助内容为您匹配相关说明，欢迎向我提问！")
    val messages = remember { mutableStateListOf(HelpChatMessageUi(fromUser = false, text = greeting)) }
    var input by remember { mutableStateOf("") }
    val listState = rememberLazyListState()
    val ask: (String) -> Unit = { question ->
        val text = question.trim()
        if (text.isNotEmpty()) {
            messages += HelpChatMessageUi(fromUser = true, text = text)
            messages += HelpChatMessageUi(fromUser = false, text = helpKnowledgeReply(text, state.articles))
        }
    }
    LaunchedEffect(messages.size) { listState.animateScrollToItem(messages.size) }

    Column(modifier.fillMaxSize().background(HelpPageBg)) {
        Row(
            Modifier.fillMaxWidth().background(HelpAccentBlue).statusBarsPadding().height(52.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onBack, content = HelpComposableSingletons.HelpScreenKt.whiteBackIcon)
            Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                Text(appLocalized("资料库"), color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
                Text(appLocalized("智能匹配"), color = Color.White.copy(alpha = 0.8f), fontSize = 11.sp)
            }
            Spacer(Modifier.size(48.dp))
        }
        LazyColumn(
            modifier = Modifier.fillMaxWidth().weight(1f),
            state = listState,
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            items(messages.size) { index ->
                val message = messages[index]
                Box(Modifier.fillMaxWidth(), contentAlignment = if (message.fromUser) Alignment.CenterEnd else Alignment.CenterStart) {
                    Text(
                        message.text,
                        modifier = Modifier
                            .widthIn(max = 280.dp)
                            .background(if (message.fromUser) HelpAccentBlue else Color.White, RoundedCornerShape(14.dp))
                            .padding(12.dp),
                        color = if (message.fromUser) Color.White else TextPrimary,
                        fontSize = 14.sp,
                        lineHeight = 21.sp,
                    )
                }
            }
            item {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    state.content.recommendedArticles.take(HELP_GUESS_PAGE_SIZE).forEach { article ->
                        Text(
                            article.displayTitle,
                            modifier = Modifier
                                .background(Color.White, RoundedCornerShape(16.dp))
                                .clickable { ask(article.displayTitle) }
                                .padding(horizontal = 12.dp, vertical = 8.dp),
                            color = HelpAccentBlue,
                            fontSize = 13.sp,
                        )
                    }
                }
            }
        }
        Row(Modifier.fillMaxWidth().background(Color.White).padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(
                value = input,
                onValueChange = { input = it },
                modifier = Modifier.weight(1f),
                maxLines = 3,
                placeholder = { Text(appLocalized("请描述您想查询的问题...")) },
            )
            TextButton(onClick = { ask(input); input = "" }, enabled = input.isNotBlank()) {
                Text(appLocalized("发送"), color = HelpAccentBlue)
            }
        }
    }
}

/** Category icons arrive as SF Symbol names. */
private fun helpCategoryIcon(name: String): ImageVector = when (name) {
    "hand.tap.fill" -> Icons.Filled.TouchApp
    "arrow.triangle.2.circlepath" -> Icons.Filled.Sync
    "clock.fill" -> Icons.Filled.AccessTime
    "lightbulb.fill" -> Icons.Filled.Lightbulb
    else -> Icons.AutoMirrored.Filled.HelpOutline
}
