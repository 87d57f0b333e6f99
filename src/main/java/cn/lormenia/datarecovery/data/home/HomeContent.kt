/*
 * Bundles the two home project lists with page content, which defaults to the built-in home
 * content.
 */
package cn.lormenia.datarecovery.data.home

data class HomeContent(
    val restoreProjects: List<HomeContentProjectDto>,
    val selfServiceProjects: List<HomeContentProjectDto>,
    val pageContent: HomePageContentDto = HomePageContentDto.defaultHome
)
