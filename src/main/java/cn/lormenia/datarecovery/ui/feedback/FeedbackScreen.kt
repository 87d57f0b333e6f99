package cn.lormenia.datarecovery.ui.feedback

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import cn.lormenia.datarecovery.core.language.appLocalized
import cn.lormenia.datarecovery.ui.components.AppAlertDialog
import cn.lormenia.datarecovery.ui.components.AppPrimaryActionButton
import cn.lormenia.datarecovery.ui.components.WhiteCard
import cn.lormenia.datarecovery.ui.theme.BluePrimary
import cn.lormenia.datarecovery.ui.theme.HomeGradientColors
import cn.lormenia.datarecovery.ui.theme.SoftInputBackground
import cn.lormenia.datarecovery.ui.theme.TextPrimary
import cn.lormenia.datarecovery.ui.theme.TextSecondary
import coil.compose.AsyncImage

private const val MAX_FEEDBACK_CONTENT_LENGTH = 2000

/** Feedback kinds as sent in the request's type, with their labels. */
private val FeedbackKinds = listOf("feature" to "功能建议", "suggestion" to "意见和建议", "other" to "其他反馈")

private val FeedbackIssueTypes = listOf("功能异常", "界面优化", "性能问题", "其他问题")

@Composable
fun FeedbackScreen(
    authorizationHeader: String?,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: FeedbackViewModel = viewModel(),
) {
    val state by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    var kind by remember { mutableStateOf(FeedbackKinds.first().first) }
    var issueType by remember { mutableStateOf("") }
    var content by remember { mutableStateOf("") }
    var contact by remember { mutableStateOf("") }
    var showIssuePicker by remember { mutableStateOf(false) }
    val imagePicker = rememberLauncherForActivityResult(ActivityResultContracts.PickMultipleVisualMedia(3)) { uris ->
        viewModel.uploadImages(context, authorizationHeader, uris)
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(HomeGradientColors))
            .statusBarsPadding(),
    ) {
        Row(Modifier.fillMaxWidth().height(52.dp).padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack, content = ComposableSingletonsFeedbackScreen.backIcon)
            Text(appLocalized("意见反馈"), Modifier.weight(1f), color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.size(48.dp))
        }
        Column(
            modifier = Modifier.fillMaxWidth().weight(1f).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            WhiteCard {
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        FeedbackKinds.forEach { (code, label) ->
                            FilterChip(selected = kind == code, onClick = { kind = code }, label = { Text(appLocalized(label)) })
                        }
                    }
                    Row(
                        Modifier.fillMaxWidth().clickable { showIssuePicker = true }.padding(vertical = 6.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(appLocalized("问题类型"), Modifier.weight(1f), color = TextPrimary, fontSize = 15.sp)
                        Text(appLocalized(issueType.ifEmpty { "请选择" }), color = if (issueType.isEmpty()) TextSecondary else BluePrimary, fontSize = 14.sp)
                    }
                    OutlinedTextField(
                        value = content,
                        onValueChange = { content = it.take(MAX_FEEDBACK_CONTENT_LENGTH) },
                        modifier = Modifier.fillMaxWidth().heightIn(min = 140.dp),
                        placeholder = { Text(appLocalized("请填写反馈内容")) },
                        supportingText = { Text("${content.length}/$MAX_FEEDBACK_CONTENT_LENGTH") },
                    )
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        val images = state.uploadedImages
                        val itemContent = ImageItemContent(images, viewModel::removeImage)
                        items(
                            count = images.size,
                            key = FeedbackImageItemKey({ (it as UploadedFeedbackImage).localUri }, images),
                            contentType = FeedbackImageItemContentType(FeedbackImageItemsDefaultContentType, images),
                        ) { index -> itemContent(this, index) }
                        if (state.isUploading) {
                            item(content = ComposableSingletonsFeedbackScreen.uploadingItem)
                        } else if (images.size < 3) {
                            item {
                                Column(
                                    Modifier
                                        .size(80.dp)
                                        .background(SoftInputBackground, RoundedCornerShape(12.dp))
                                        .clickable {
                                            imagePicker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                                        },
                                    verticalArrangement = Arrangement.Center,
                                    horizontalAlignment = Alignment.CenterHorizontally,
                                ) {
                                    Icon(Icons.Filled.Add, contentDescription = null, tint = BluePrimary)
                                    Text(appLocalized("添加图片"), color = TextSecondary, fontSize = 11.sp)
                                }
                            }
                        }
                    }
                }
            }
            WhiteCard {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(appLocalized("联系方式"), color = TextPrimary, fontSize = 15.sp)
                    OutlinedTextField(
                        value = contact,
                        onValueChange = { contact = it },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true,
                        placeholder = { Text(appLocalized("请留下任意一个联系方式")) },
                    )
                    Text(appLocalized("注：手机号/微信号/QQ"), color = TextSecondary, fontSize = 12.sp)
                }
            }
            AppPrimaryActionButton(
                title = appLocalized(if (state.isSubmitting) "提交中..." else "提交"),
                onClick = { viewModel.submitFeedback(authorizationHeader, kind, issueType, content, contact) },
                enabled = !state.isUploading,
                isLoading = state.isSubmitting,
            )
        }
    }

    if (showIssuePicker) {
        AlertDialog(
            onDismissRequest = { showIssuePicker = false },
            title = { Text(appLocalized("选择问题类型")) },
            text = {
                Column {
                    FeedbackIssueTypes.forEach { option ->
                        Text(
                            appLocalized(option),
                            modifier = Modifier.fillMaxWidth().clickable { issueType = option; showIssuePicker = false }.padding(vertical = 12.dp),
                            color = TextPrimary,
                            fontSize = 15.sp,
                        )
                    }
                }
            },
            confirmButton = {},
            dismissButton = { TextButton(onClick = { showIssuePicker = false }, content = ComposableSingletonsFeedbackScreen.cancelText) },
        )
    }
    state.actionMessage?.let { message ->
        val done = {
            // A sent feedback leaves an empty form behind.
            if (state.submitSucceeded) {
                issueType = ""
                content = ""
                contact = ""
            }
            viewModel.consumeActionMessage()
        }
        AppAlertDialog(
            onDismissRequest = done,
            title = appLocalized("提示"),
            message = message,
            confirmText = appLocalized("确定"),
            onConfirm = done,
        )
    }
}

@Composable
internal fun FeedbackImagePreview(image: UploadedFeedbackImage, onRemove: () -> Unit) {
    Box(Modifier.size(80.dp)) {
        AsyncImage(
            model = image.localUri,
            contentDescription = null,
            modifier = Modifier.fillMaxSize().clip(RoundedCornerShape(12.dp)).background(SoftInputBackground),
            contentScale = ContentScale.Crop,
        )
        IconButton(
            onClick = onRemove,
            modifier = Modifier.align(Alignment.TopEnd).padding(4.dp).size(20.dp).background(Color.Black.copy(alpha = 0.5f), CircleShape),
            content = ComposableSingletonsFeedbackScreen.closeIcon,
        )
    }
}
