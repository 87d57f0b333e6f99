/*
 * A keyword and its aliases; any matching alias adds them all.
 */
package cn.lormenia.datarecovery.ui.help

internal data class HelpSemanticAliasGroup(
    val keyword: String,
    val aliases: List<String>,
)
