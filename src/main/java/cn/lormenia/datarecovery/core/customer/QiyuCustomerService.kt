/*
 * Connects the Unicorn chat SDK to the app. init sets the SDK up once with the Coil loader and the
 * order picker. open pushes a JSON visitor profile and starts the chat screen. The order methods
 * build a card from an order and send it. open and syncOrderUserInfo need a finished init and turn
 * each false SDK return into a failed Result. The file also holds the bitmap sizing helper used by
 * the image loader.
 */
package cn.lormenia.datarecovery.core.customer

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import androidx.core.graphics.drawable.toBitmap
import cn.lormenia.datarecovery.data.auth.AuthUserDto
import cn.lormenia.datarecovery.data.order.OrderItemDto
import cn.lormenia.datarecovery.data.order.orderDateText
import cn.lormenia.datarecovery.data.order.orderPriceText
import com.google.gson.Gson
import com.qiyukf.unicorn.api.Unicorn

/**
 * The customer-service chat: the visitor's info goes with each chat, and the order picked from the
 * chat's order button comes back here as an order card.
 */
object QiyuCustomerService {
    private val gson = Gson()

    /** orderPicker is what the chat's order button opens. */
    fun init(context: Context, orderPicker: (Context) -> Unit): Boolean = Unicorn.isInit() ||
        Unicorn.init(context.applicationContext, CoilUnicornImageLoader(context), orderPicker)

    /**
     * The profile is stored under the given userId, and its whole JSON form becomes the SDK's user
     * info string.
     */
    fun open(context: Context, user: AuthUserDto?, userId: String, userPhone: String): Result<Unit> = runCatching {
        if (!Unicorn.isInit()) error("客服初始化失败")
        val profile = visitorProfile(user, userId, userPhone)
        if (!Unicorn.setUserInfo(profile.userId, gson.toJson(profile))) error("客服服务暂不可用")
        if (!Unicorn.openServiceActivity(context, "在线客服")) error("客服服务暂不可用")
    }

    fun logout() {
        Unicorn.logout()
    }

    /**
     * The card is built only to test it, so an order number that is blank after trimming makes the
     * order unsendable.
     */
    fun canSendOrderCard(order: OrderItemDto): Boolean = orderCard(order).isSendable

    /** The card goes to the visitor of the chat, so the order's user must be that visitor. */
    fun syncOrderUserInfo(order: OrderItemDto): Result<Unit> = runCatching {
        if (!Unicorn.isInit()) error("客服初始化失败")
        val userId = Unicorn.userId ?: error("客服服务暂不可用")
        // The registered user id takes priority over the guest id, and with neither the Result
        // fails.
        val orderUserId = order.userId ?: order.guestId ?: error("订单信息缺失")
        if (orderUserId != userId) {
            // Keeps the SDK's current user info string and swaps only the id, and a null info
            // string becomes empty.
            if (!Unicorn.setUserInfo(orderUserId, Unicorn.userInfo.orEmpty())) error("客服服务暂不可用")
        }
    }

    fun sendOrderCard(order: OrderItemDto) {
        // This does not check isSendable itself.
        Unicorn.sendCard(gson.toJson(orderCard(order)))
    }

    /**
     * orderStageType is 0 while paidAt is null or blank and 1 once it has a value. desc falls back
     * to displayType when there is no plan name.
     */
    private fun orderCard(order: OrderItemDto) = QiyuOrderCardData(
        title = order.displayTitle,
        orderNo = order.orderNo?.trim().orEmpty(),
        price = order.displayPrice.orderPriceText(),
        status = order.statusLabel,
        time = order.createdAt.orderDateText(),
        desc = order.recoveryPlanName ?: order.displayType,
        note = order.deviceModel.orEmpty(),
        info = order.lossTime.orEmpty(),
        orderStageType = if (order.paidAt.isNullOrBlank()) 0 else 1,
        iconUrl = order.recoveryProjectIcon,
        recoveryProjectId = order.recoveryProjectId,
    )

    /**
     * backendUserId and internalUserId both carry user.id. phone falls back to userPhone only when
     * userPhone is not blank. customerServiceOrderCount is always null.
     */
    private fun visitorProfile(user: AuthUserDto?, userId: String, userPhone: String) = QiyuVisitorProfile(
        userId = userId,
        legacyUserId = user?.legacyUserId?.toString(),
        backendUserId = user?.id,
        externalUserId = user?.externalUserId,
        internalUserId = user?.id,
        phone = user?.phone ?: userPhone.takeIf { it.isNotBlank() },
        email = user?.email,
        appleUserId = user?.appleUserId,
        displayName = user?.displayName ?: user?.nickname,
        avatar = user?.avatar,
        authProvider = user?.authProvider,
        registerDate = user?.createdAt,
        lastLoginAt = user?.lastLoginAt,
        loginCount = user?.loginCount,
        channelSource = user?.channelSource,
        accountStatus = user?.status,
        customerServiceAvailable = user?.canContactCustomerService,
        customerServiceOrderCount = null,
        membershipLevel = user?.membership?.level,
        membershipStatus = user?.membership?.status,
        membershipStartDate = user?.membership?.startDate,
        membershipEndDate = user?.membership?.endDate,
        latestDevice = user?.latestDevice,
    )
}

/**
 * For each side the code uses the requested size if it is positive, else the drawable's intrinsic
 * size if positive, else 1. For example, width 0 on a 200-wide drawable gives 200, and an
 * intrinsic width of -1 gives 1.
 */
internal fun Drawable.toRequestedBitmap(width: Int, height: Int): Bitmap {
    val targetWidth = width.takeIf { it > 0 } ?: intrinsicWidth.takeIf { it > 0 } ?: 1
    val targetHeight = height.takeIf { it > 0 } ?: intrinsicHeight.takeIf { it > 0 } ?: 1
    return toBitmap(targetWidth, targetHeight)
}
