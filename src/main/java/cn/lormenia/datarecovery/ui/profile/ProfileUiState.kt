/*
 * Holds one immutable snapshot of the profile screen: loading and error flags, the user and
 * membership, the plans, order and payment progress, QR payment, phone binding, account
 * destruction, and member content. Every field has a default, so an empty instance starts with
 * only the two loading flags set to true. The getters at the end derive the membership tier from
 * `membership` and then use that tier to filter and order `plans`.
 */
package cn.lormenia.datarecovery.ui.profile

import cn.lormenia.datarecovery.core.session.AuthSession
import cn.lormenia.datarecovery.data.auth.AuthMembershipDto
import cn.lormenia.datarecovery.data.auth.AuthUserDto
import cn.lormenia.datarecovery.data.config.SystemConfigDto
import cn.lormenia.datarecovery.data.home.HomeContentProjectDto
import cn.lormenia.datarecovery.data.home.HomePageContentDto
import cn.lormenia.datarecovery.data.membership.MembershipPlanDto
import cn.lormenia.datarecovery.data.order.OrderItemDto
import cn.lormenia.datarecovery.data.payment.PaymentAction

/**
 * 个人中心展示所需状态。
 */
data class ProfileUiState(
    val isLoading: Boolean = true,
    val user: AuthUserDto? = null,
    val membership: AuthMembershipDto? = null,
    val plans: List<MembershipPlanDto> = emptyList(),
    val loadError: String? = null,
    val isCreatingOrder: Boolean = false,
    val isDestroyingAccount: Boolean = false,
    val isDestroySendingCode: Boolean = false,
    val destroyCodeMessage: String? = null,
    val createdOrder: OrderItemDto? = null,
    val actionMessage: String? = null,
    val isAccountDestroyed: Boolean = false,
    val paymentActions: List<PaymentAction> = emptyList(),
    val selectedPaymentAction: PaymentAction? = null,
    val isPaymentActionsLoading: Boolean = true,
    val paymentError: String? = null,
    val isPaymentSubmitting: Boolean = false,
    val pendingPaymentAction: PaymentAction? = null,
    /**
     * 会员购买的二维码支付弹层数据。
     */
    val qrPayment: MemberQRPaymentState? = null,
    /**
     * 二维码支付订单状态查询中的标记。
     */
    val isQrPolling: Boolean = false,
    val phoneBinding: MemberPhoneBindingState? = null,
    val isPhoneBindingSheetVisible: Boolean = false,
    val isPhoneBindingSendingCode: Boolean = false,
    val isPhoneBindingSubmitting: Boolean = false,
    val phoneBindingMessage: String? = null,
    val session: AuthSession? = null,
    val systemConfig: SystemConfigDto = SystemConfigDto(),
    val memberPageContent: HomePageContentDto = HomePageContentDto.defaultMember,
    /**
     * 服务器返回的会员内容页项目资料。
     */
    val membershipContentProjects: List<HomeContentProjectDto> = emptyList(),
    /**
     * 会员内容页项目资料正在刷新。
     */
    val isMemberContentLoading: Boolean = false,
    /**
     * 会员内容页项目资料刷新失败时展示的文案。
     */
    val memberContentError: String? = null,
) {
    /**
     * 当前会员等级，为空或空白时为 null。
     */
    val membershipLevel: String?
        get() = membership?.level?.takeIf { it.isNotBlank() }

    /**
     * 当前用户是否已经是有效高级会员。
     */
    val isPremium: Boolean
        get() = membership?.status == "active" && membershipLevel == "premium"

    /**
     * 当前用户是否已经是有效标准会员。
     */
    val isStandard: Boolean
        get() = membership?.status == "active" && membershipLevel == "standard"

    /**
     * 当前用户可购买或升级的套餐。
     *
     * 规则：
     * - 有效高级会员：没有可购买套餐。
     * - 有效标准会员：只保留 premium 套餐。
     * - 其他：全部套餐，premium 排在前面。
     */
    val purchasablePlans: List<MembershipPlanDto>
        get() = when {
            // A member counts as premium only when status is exactly "active" and the level is
            // exactly "premium". An inactive status with level "premium" falls through to the last
            // branch and sees every plan.
            isPremium -> emptyList()
            // Standard members see only premium plans. Otherwise `sortedBy` keeps the order of
            // equal keys, so premium plans move to the front and the rest keep the server's order;
            // for example [standard A, premium B, standard C] becomes [B, A, C].
            isStandard -> plans.filter { it.planType == "premium" }
            else -> plans.sortedBy { if (it.planType == "premium") 0 else 1 }
        }
}
