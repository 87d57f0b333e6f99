/*
 * Carries the two project lists of a home content response; either may be absent.
 */
package cn.lormenia.datarecovery.data.home

data class HomeContentResponseDto(
    val restoreProjects: List<HomeContentProjectDto>? = null,
    val selfServiceProjects: List<HomeContentProjectDto>? = null,
)
