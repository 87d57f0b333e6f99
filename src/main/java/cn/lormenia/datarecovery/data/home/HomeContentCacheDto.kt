/*
 * Gson-facing mirror of HomeContent used by the cache. from copies the fields out for writing.
 * toHomeContent rebuilds HomeContent on reading and applies slot order to both project lists
 * again.
 */
package cn.lormenia.datarecovery.data.home

internal data class HomeContentCacheDto(
    val restoreProjects: List<HomeContentProjectDto> = emptyList(),
    val selfServiceProjects: List<HomeContentProjectDto> = emptyList(),
    val pageContent: HomePageContentDto = HomePageContentDto.defaultHome
) {
    /**
     * Sorting here keeps cached lists in slot order even if they were stored unsorted.
     */
    fun toHomeContent(): HomeContent = HomeContent(
        restoreProjects = restoreProjects.sortedBySlot(),
        selfServiceProjects = selfServiceProjects.sortedBySlot(),
        pageContent = pageContent
    )

    companion object {
        fun from(content: HomeContent): HomeContentCacheDto = HomeContentCacheDto(
            restoreProjects = content.restoreProjects,
            selfServiceProjects = content.selfServiceProjects,
            pageContent = content.pageContent
        )
    }
}
