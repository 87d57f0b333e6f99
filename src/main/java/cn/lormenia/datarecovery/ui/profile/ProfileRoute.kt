package cn.lormenia.datarecovery.ui.profile

/**
 * Each profile screen is one route; only Agreement carries data, its destination.
 */
private sealed interface ProfileRoute {
    object Main : ProfileRoute
    object Messages : ProfileRoute
    data class Agreement(val dest: ProfileAgreementDestination) : ProfileRoute
    object Language : ProfileRoute
    object Feedback : ProfileRoute
    object Complaints : ProfileRoute
    object ComplaintRefund : ProfileRoute
    object Membership : ProfileRoute
    object ChangePhone : ProfileRoute
    object Editor : ProfileRoute
}
