package cn.lormenia.datarecovery.ui.help

import cn.lormenia.datarecovery.core.language.appLocalized
import cn.lormenia.datarecovery.data.help.HelpArticleDto
import java.util.Locale

internal data class HelpQueryProfile(
    val compactQuestion: String,
    val terms: Set<String>,
    val ngrams: Set<String>,
) {
    companion object {
        // Collects search terms from alias groups, domain terms and the question's own words.
        fun from(question: String): HelpQueryProfile {
            val compactQuestion = compactHelpText(question)
            val terms = linkedSetOf<String>()
            HelpSemanticAliases.forEach { alias ->
                val expanded = alias.aliases.map(::compactHelpText)
                // Empty aliases are skipped because contains("") is always true and would match
                // every question.
                if (expanded.any { it.isNotEmpty() && compactQuestion.contains(it) }) {
                    terms += compactHelpText(alias.keyword)
                    terms += expanded
                }
            }
            terms += HelpDomainTerms.map(::compactHelpText).filter { compactQuestion.contains(it) }
            question.lowercase()
                .split(HelpSearchSeparators)
                .map { compactHelpText(it) }
                .filterTo(terms) { it.isUsefulHelpTerm() }
            // Only 2- and 3-character slices of the compacted question are kept.
            val ngrams = helpNgrams(compactQuestion, listOf(2, 3))
                .filter { it.isUsefulHelpTerm() }
            return HelpQueryProfile(
                compactQuestion = compactQuestion,
                terms = terms.filter { it.isUsefulHelpTerm() }.toSet(),
                ngrams = ngrams.toSet(),
            )
        }
    }
}

/** Lowercase letters and digits only, so spacing and punctuation never decide a match. */
internal fun compactHelpText(text: String): String = text.lowercase(Locale.ROOT).filter { it.isLetterOrDigit() }

internal val HelpSearchSeparators = Regex("[\\s\\p{Punct}，。！？；：、“”‘’（）【】《》…·]+")

internal fun helpNgrams(text: String, sizes: List<Int>): List<String> =
    sizes.flatMap { size -> if (text.length < size) emptyList() else text.windowed(size) }

/** Question words that say nothing about the topic. */
private val HelpStopTerms = setOf(
    "怎么", "如何", "什么", "为什么", "怎样", "可以", "能否", "是否", "请问", "一下", "我的", "我们", "你们",
    "这个", "那个", "还能", "能不能", "了吗", "的话",
)

internal fun String.isUsefulHelpTerm(): Boolean = length >= 2 && this !in HelpStopTerms

/** Everyday words for the help topics; any alias in a question brings in the keyword and the rest. */
internal val HelpSemanticAliases = listOf(
    HelpSemanticAliasGroup("退款", listOf("退钱", "退费", "返款", "refund")),
    HelpSemanticAliasGroup("恢复", listOf("找回", "还原", "复原", "recover")),
    HelpSemanticAliasGroup("删除", listOf("误删", "删了", "删掉", "清空")),
    HelpSemanticAliasGroup("照片", listOf("相片", "图片", "相册", "photo")),
    HelpSemanticAliasGroup("聊天记录", listOf("聊天", "对话记录", "消息记录")),
    HelpSemanticAliasGroup("工程师", listOf("人工", "技术人员")),
    HelpSemanticAliasGroup("时效", listOf("多久", "多长时间", "几天")),
    HelpSemanticAliasGroup("付款", listOf("支付", "付钱", "买了")),
)

internal val HelpDomainTerms = listOf(
    "微信", "qq", "照片", "视频", "聊天记录", "通讯录", "短信", "通话记录", "备忘录", "订单", "会员", "退款", "售后",
    "投诉", "支付", "恢复", "删除", "覆盖", "工程师", "客服", "电脑", "苹果", "安卓", "手机号", "登录", "账号",
)

/** Below this a best article is only a loose match. */
private const val HELP_MATCH_MIN_SCORE = 6

/** Terms weigh most in a title, n-grams least in a body; a title holding the whole question wins. */
private fun HelpQueryProfile.score(article: HelpArticleDto): Int {
    val title = compactHelpText(article.displayTitle)
    val body = compactHelpText(article.displayContent)
    var score = if (title.isNotEmpty() && compactQuestion.length >= 2 &&
        (title.contains(compactQuestion) || compactQuestion.contains(title))
    ) 20 else 0
    terms.forEach { score += if (title.contains(it)) 6 else if (body.contains(it)) 2 else 0 }
    ngrams.forEach { score += if (title.contains(it)) 2 else if (body.contains(it)) 1 else 0 }
    return score
}

/** The knowledge chat's answer, matched locally against the help articles already loaded. */
internal fun helpKnowledgeReply(question: String, articles: List<HelpArticleDto>): String {
    val profile = HelpQueryProfile.from(question)
    val scored = articles.map { it to profile.score(it) }
    val best = scored.maxByOrNull { it.second }
    return when {
        best == null || best.second == 0 -> appLocalized("资料库暂时没有可匹配的内容。你可以换个说法再试；如果涉及具体订单、退款或账号状态，可以再联系人工客服处理。")
        best.second < HELP_MATCH_MIN_SCORE -> appLocalized("暂时没有匹配到很准确的帮助内容，请换个说法再试。")
        else -> appLocalized("我从资料库匹配到这个问题：\n\n") + best.first.displayTitle + "\n\n" + best.first.displayContent
    }
}
