/*
 * Builds the order usage guide shown to users. fallback assembles a localized title with steps and
 * notes parsed from built-in newline-separated text. parseSteps turns each non-blank trimmed line
 * into a numbered step. It takes the first URL-like token in the step's detail as copyText.
 */
package cn.lormenia.datarecovery.ui.orders

import cn.lormenia.datarecovery.core.language.appLocalized

internal data class OrderUsageGuideContent(
    val title: String,
    val steps: List<Step>,
    val notes: List<String>,
) {
    data class Step(
        val id: Int,
        val title: String,
        val detail: String,
        val copyText: String?,
    )

    companion object {
        /**
         * Optional http or https scheme, dot-terminated labels and a letters-only ending of two or
         * more, then an optional path that stops at whitespace or a full-width comma, period,
         * exclamation or question mark.
         */
        private val UrlRegex =
            Regex(
                pattern =
                    "(?:https?://)?" +
                        "(?:[A-Za-z0-9-]+\\.)+[A-Za-z]{2,}" +
                        "(?:/[^\\s，。！？]*)?",
            )

        fun fallback(): OrderUsageGuideContent {
            return OrderUsageGuideContent(
                title = appLocalized("软件使用教程"),
                steps = parseSteps(defaultStepsText()),
                notes = parseLines(defaultNotesText()),
            )
        }

        fun defaultStepsText(): String {
            return listOf(
                "访问官方网站|打开电脑端浏览器，输入并访问网址：www.recovery-tool.example",
                "下载并安装PC版软件|在官网主页找到【PC版下载】入口，下载软件安装包，下载完成后按照提示完成软件安装。",
                "登录软件|安装完成后打开软件，使用下单时预留的手机号进行登录，该手机号已自动开通会员权限，无需额外激活。",
                "按照教程完成数据恢复|严格按照官网教程操作：选择数据恢复型号 → 连接手机 → 扫描恢复，即可完成数据恢复操作！",
            ).joinToString("\n")
        }

        fun defaultNotesText(): String {
            return listOf(
                "恢复准备物品：手机、windows 10/11系统电脑、手机数据线",
                "操作过程中如遇问题，请查看官网帮助中心或联系客服咨询",
            ).joinToString("\n")
        }

        fun parseLines(text: String): List<String> {
            return text.lines()
                .map { it.trim() }
                .filter { it.isNotEmpty() }
        }

        fun parseSteps(text: String): List<Step> {
            return parseLines(text)
                .mapIndexed { index, line ->
                    val (title, detail) = line
                        .split('|', '｜', limit = 2)
                        .map { it.trim() }
                        .let { parts ->
                            parts.first() to parts.getOrElse(1) { "" }
                        }
                    Step(
                        id = index + 1,
                        title = title,
                        detail = detail,
                        copyText = detectCopyText(detail),
                    )
                }
        }

        fun detectCopyText(text: String): String? {
            if (text.isEmpty()) {
                return null
            }
            return UrlRegex.find(text)?.value
        }
    }
}
