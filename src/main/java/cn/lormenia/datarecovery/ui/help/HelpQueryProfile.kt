package cn.lormenia.datarecovery.ui.help

private data class HelpQueryProfile(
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
