/*
 * Holds the current display language as Compose snapshot state, restores it at startup from shared
 * preferences or the device locale list, and turns Chinese source strings into text for that
 * language through a fixed lookup table. Callers invoke initialize once with a Context before the
 * first lookup; until then the language stays at the Zh default. setLanguage changes the state and
 * writes the tag back to the same preference file that initialize reads. Every lookup helper reads
 * that state on each call, so composables calling them are subscribed and redraw when the language
 * changes. The table is keyed by Chinese text, with one string per AppLanguage.
 */
package cn.lormenia.datarecovery.core.language

import android.content.Context
import android.os.Build
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.os.LocaleListCompat
import java.util.Locale

/**
 * Lists the languages the app can switch between; the table's inner maps are keyed by these
 * constants. tag is the value written to and compared with the saved preference, and label holds
 * each language's own name for itself, for example 中文 for Zh. Adding a constant needs three
 * things: a branch in locale, a tag check in loadLanguage so a saved choice can be restored, and
 * strings in the table. Without the table strings, localized returns the key, and resolve returns
 * its zh argument, because resolve picks en only for En.
 */
enum class AppLanguage(
    val tag: String,
    val label: String
) {
    /**
     * The tag zh-CN is the exact string setLanguage persists and loadLanguage matches. If it
     * changes, an already saved zh-CN matches neither check there, and those users get whatever
     * the device locale list selects. Zh is also the starting value of the manager's state. Every
     * lookup uses it before initialize runs. loadLanguage also returns it when nothing is saved
     * and the device locale list starts with zh.
     */
    Zh("zh-CN", "中文"),
    /**
     * En stores the bare tag en. Besides a saved-preference match, En is the result for every
     * device locale list whose text does not start with zh. That includes an empty list and API
     * levels below KITKAT. So En is the broad detection fallback, while Zh is only the state's
     * starting value. resolve checks for En by identity, so for any other constant, an
     * untranslated string comes back as the zh argument.
     */
    En("en", "English");

    /**
     * Maps each constant to a java.util.Locale constant, computed on every read rather than
     * stored. Zh gives language zh with country CN, which lines up with its tag; En gives language
     * en with no country. The when has no else branch and compiles only because every constant is
     * listed. A new enum constant is a compile error here until it gets its own branch, which
     * keeps the mapping from silently missing a language.
     */
    val locale: Locale
        get() = when (this) {
            // Locale.SIMPLIFIED_CHINESE is the JDK constant for zh_CN; its toLanguageTag() is
            // zh-CN, the same text as the Zh tag, so the tag and the Locale describe the same
            // language and region.
            Zh -> Locale.SIMPLIFIED_CHINESE
            // Locale.ENGLISH carries only the language en and no country; its language tag is en,
            // the same text as the En tag.
            En -> Locale.ENGLISH
        }
}

/**
 * A process-wide singleton, so the language lives in one place and every screen and the top-level
 * helpers read the same value. The value is Compose snapshot state rather than a plain field, so a
 * change made on one screen reaches composables showing text on others. The object keeps no
 * Context. Each method that touches preferences takes one from the caller, uses it only to open
 * the file, and drops it.
 */
object AppLanguageManager {
    /**
     * Name of the SharedPreferences file. loadLanguage and setLanguage both open it with this name
     * in MODE_PRIVATE, so the two must stay equal. Renaming it makes the app forget the saved
     * choice, and the next start falls back to device-locale detection.
     */
    private const val PREFS = "app_config"
    /**
     * Key under which the selected tag string is stored in the preference file. setLanguage writes
     * only the tag of an AppLanguage here. loadLanguage ignores any value that is not exactly one
     * of the two tags, and it also ignores a missing value.
     */
    private const val KEY_LANGUAGE = "selected_language"
    /**
     * Backing state, delegated through mutableStateOf. Reading it inside a composition registers a
     * dependency, and writing a different value schedules recomposition of those readers. It
     * starts as Zh and stays Zh until initialize or setLanguage writes it, so text resolved before
     * initialize is Chinese even if English was saved. The setter is private, so only this object
     * can change it; outside code sees the read-only language property.
     */
    private var currentLanguage by mutableStateOf(AppLanguage.Zh)

    /**
     * Read-only view of the current language. The getter reads the state delegate on each access,
     * so a composable that reads language is recomposed after setLanguage changes it, just like
     * one that calls localized. Code outside this object cannot assign it. It has to call
     * setLanguage, which also persists the choice.
     */
    val language: AppLanguage
        get() = currentLanguage

    /**
     * Fills the state from loadLanguage at startup. It only reads preferences and the device
     * locale and never writes. A language detected from the system is therefore not saved: each
     * start detects it again and follows the device language, until setLanguage stores an explicit
     * choice. Calling it again later reloads the saved tag. After a setLanguage that is the same
     * value, because apply updates the in-memory preferences at once.
     */
    fun initialize(context: Context) {
        // Assigns without comparing. If the loaded value differs from the current one, every
        // reader of the state recomposes once. If it is equal, the default structural equality
        // policy of mutableStateOf treats the write as no change, so nothing is invalidated.
        currentLanguage = loadLanguage(context)
    }

    /**
     * Switches the language and remembers it across restarts. The context is used only to open the
     * preference file, so any Context works and no reference to it is kept. The state is written
     * before the preference, so composables can show the new language before the disk write
     * finishes. Readers of language or localized pick up the change on their next recomposition.
     */
    fun setLanguage(context: Context, language: AppLanguage) {
        // Returns early when the choice is unchanged. That skips both the state write and the
        // preference edit, so a repeated call with the same language does no disk work and
        // triggers no recomposition.
        if (currentLanguage == language) return
        // Setting the state before persisting means readers see the new language right away. If
        // the process ends before the background write reaches disk, the next start restores the
        // previously saved tag, or the device default if none was saved.
        currentLanguage = language
        // Stores language.tag rather than the enum name, so the file holds zh-CN or en, the exact
        // strings loadLanguage compares against. apply() updates the in-memory preferences at once
        // and writes to disk in the background without returning a result, so a failed disk write
        // is not reported to the caller.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_LANGUAGE, language.tag)
            .apply()
    }

    // Looks the key up in the translation table; unknown keys are shown as they are.
    fun localized(key: String): String {
        // translations[key] is null for an unknown key, and .get(currentLanguage) is null when an
        // entry has no string for the current language; either null reaches the elvis and the key
        // is returned. Example: 取消 gives Cancel in En and 取消 in Zh. The Zh result is the stored
        // value, not the key itself, so in Zh 会员类型 gives 服务套餐 and 开通时间 gives 购买时间. The state is
        // read on every call, which ties a calling composable to language changes.
        return translations[key]?.get(currentLanguage) ?: key
    }

    /**
     * The returned text comes from the table entry for zh. A zh with no entry comes back as zh in
     * Chinese and as en in English.
     */
    fun resolve(zh: String, en: String): String =
        translations[zh]?.get(currentLanguage) ?: if (currentLanguage == AppLanguage.En) en else zh

    /**
     * Decides the starting language by priority: an exact match of the saved tag wins, and only
     * when there is none does it look at the device locale list. Example: a saved en gives En even
     * on a Chinese device. A saved EN or zh matches neither tag, so the device locale list
     * decides. The method returns a value without writing it anywhere.
     */
    private fun loadLanguage(context: Context): AppLanguage {
        // getString with a null default returns null when the key is absent from the file. Null
        // matches neither tag check below and leads to the device-locale branch.
        val saved = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getString(KEY_LANGUAGE, null)
        // String == compares content exactly and case-sensitively: en selects En, while EN or
        // en-US does not and falls through to the next check.
        if (saved == AppLanguage.En.tag) return AppLanguage.En
        // Same exact check for zh-CN. A stored zh, zh-TW or zh-Hans does not match, and the device
        // locale list decides instead.
        if (saved == AppLanguage.Zh.tag) return AppLanguage.Zh

        // On API levels below KITKAT the takeIf yields null and orEmpty turns it into "", which
        // selects En. The tags come from the device's locale list.
        val systemTag = Build.VERSION.SDK_INT
            .takeIf { it >= Build.VERSION_CODES.KITKAT }
            ?.let { LocaleListCompat.getAdjustedDefault().toLanguageTags() }
            .orEmpty()
        // toLanguageTags joins the locales with commas in preference order, and startsWith tests
        // only the start of that joined string, so only the first locale counts. Examples:
        // zh-Hans-CN,en-US gives Zh; zh-TW gives Zh too, since any zh script or region qualifies;
        // en-US,zh-CN gives En; an empty string gives En. The comparison is case-sensitive, which
        // fits the lowercase language subtags that language tags use.
        return if (systemTag.startsWith("zh")) AppLanguage.Zh else AppLanguage.En
    }
}

/**
 * Top-level shortcut so call sites can translate without naming the object. It behaves exactly
 * like AppLanguageManager.localized: it returns the key when no entry exists, and it subscribes a
 * calling composable to language changes because it reads the state.
 */
fun appLocalized(key: String): String = AppLanguageManager.localized(key)

/**
 * This extension and appLocalized(key) above would both compile to a static method named
 * appLocalized taking one String in the same file class, which the JVM rejects as a clash. JvmName
 * gives this one the JVM name appLocalizedText. Kotlin callers still write text.appLocalized();
 * the new name shows only to Java callers or reflection. Example: 保存.appLocalized() gives Save in
 * English and 保存 in Chinese.
 */
@JvmName("appLocalizedText")
fun String.appLocalized(): String = AppLanguageManager.localized(this)

/**
 * Translation table: each key is the Chinese text a call site passes in, and each value maps an
 * AppLanguage to its display string. Keys match by exact String equality, so punctuation,
 * full-width colons, trailing ellipses and a leading \n belong to the key. Example: 订单编号 finds
 * Order No. while 订单编号： finds a separate entry. Some En values end in a space, such as Price: ,
 * leaving room for appended text. mapOf builds a read-only map once; if a key appeared twice, the
 * last pair would win.
 */
private val translations: Map<String, Map<AppLanguage, String>> = mapOf(
    "提示" to mapOf(AppLanguage.Zh to "提示", AppLanguage.En to "Notice"),
    "取消" to mapOf(AppLanguage.Zh to "取消", AppLanguage.En to "Cancel"),
    "确定" to mapOf(AppLanguage.Zh to "确定", AppLanguage.En to "Confirm"),
    "关闭" to mapOf(AppLanguage.Zh to "关闭", AppLanguage.En to "Close"),
    "正在验证登录状态" to mapOf(AppLanguage.Zh to "正在验证登录状态", AppLanguage.En to "Verifying login status"),
    "首页" to mapOf(AppLanguage.Zh to "首页", AppLanguage.En to "Home"),
    "首页内容加载失败" to mapOf(AppLanguage.Zh to "首页内容加载失败", AppLanguage.En to "Failed to load home content"),
    "订单" to mapOf(AppLanguage.Zh to "订单", AppLanguage.En to "Orders"),
    "帮助" to mapOf(AppLanguage.Zh to "帮助", AppLanguage.En to "Help"),
    "客服" to mapOf(AppLanguage.Zh to "客服", AppLanguage.En to "Support"),
    "我的" to mapOf(AppLanguage.Zh to "我的", AppLanguage.En to "Me"),
    "消息中心" to mapOf(AppLanguage.Zh to "消息中心", AppLanguage.En to "Message Center"),
    "消息通知" to mapOf(AppLanguage.Zh to "消息通知", AppLanguage.En to "Messages"),
    "消息详情" to mapOf(AppLanguage.Zh to "消息详情", AppLanguage.En to "Message Details"),
    "暂无消息通知" to mapOf(AppLanguage.Zh to "暂无消息通知", AppLanguage.En to "No messages yet"),
    "客服回复、投诉/退款处理结果会显示在这里" to mapOf(
        AppLanguage.Zh to "客服回复、投诉/退款处理结果会显示在这里",
        AppLanguage.En to "Support replies and complaint/refund results will appear here."
    ),
    "消息加载失败" to mapOf(AppLanguage.Zh to "消息加载失败", AppLanguage.En to "Failed to load messages"),
    "消息通知加载失败" to mapOf(AppLanguage.Zh to "消息通知加载失败", AppLanguage.En to "Failed to load messages"),
    "消息已读更新失败" to mapOf(AppLanguage.Zh to "消息已读更新失败", AppLanguage.En to "Failed to mark message as read"),
    "消息记录不存在" to mapOf(AppLanguage.Zh to "消息记录不存在", AppLanguage.En to "Message record not found"),
    "无权操作" to mapOf(AppLanguage.Zh to "无权操作", AppLanguage.En to "No permission for this action"),
    "请先登录后查看消息通知" to mapOf(AppLanguage.Zh to "请先登录后查看消息通知", AppLanguage.En to "Please log in to view messages"),
    "未读" to mapOf(AppLanguage.Zh to "未读", AppLanguage.En to "Unread"),
    "已读" to mapOf(AppLanguage.Zh to "已读", AppLanguage.En to "Read"),
    "编辑" to mapOf(AppLanguage.Zh to "编辑", AppLanguage.En to "Edit"),
    "欢迎使用极风数据" to mapOf(AppLanguage.Zh to "欢迎使用极风数据", AppLanguage.En to "Welcome to Jifeng Data"),
    "专业的数据恢复服务" to mapOf(AppLanguage.Zh to "专业的数据恢复服务", AppLanguage.En to "Professional data recovery service"),
    "开始使用" to mapOf(AppLanguage.Zh to "开始使用", AppLanguage.En to "Start"),
    "极风数据恢复" to mapOf(AppLanguage.Zh to "极风数据恢复", AppLanguage.En to "Jifeng Data Recovery"),
    "工程师一对一处理，订单进度全程可查" to mapOf(
        AppLanguage.Zh to "工程师一对一处理，订单进度全程可查",
        AppLanguage.En to "Engineer one-on-one service with order progress tracking"
    ),
    "已用空间" to mapOf(AppLanguage.Zh to "已用空间", AppLanguage.En to "Used Space"),
    "手机空间" to mapOf(AppLanguage.Zh to "手机空间", AppLanguage.En to "Phone Storage"),
    "微信恢复" to mapOf(AppLanguage.Zh to "微信恢复", AppLanguage.En to "WeChat Recovery"),
    "QQ恢复" to mapOf(AppLanguage.Zh to "QQ恢复", AppLanguage.En to "QQ Recovery"),
    "照片恢复" to mapOf(AppLanguage.Zh to "照片恢复", AppLanguage.En to "Photo Recovery"),
    "短信恢复" to mapOf(AppLanguage.Zh to "短信恢复", AppLanguage.En to "SMS Recovery"),
    "好友恢复" to mapOf(AppLanguage.Zh to "好友恢复", AppLanguage.En to "Friend Recovery"),
    "id加好友" to mapOf(AppLanguage.Zh to "id加好友", AppLanguage.En to "Add by ID"),
    "备忘录" to mapOf(AppLanguage.Zh to "备忘录", AppLanguage.En to "Notes"),
    "通话记录" to mapOf(AppLanguage.Zh to "通话记录", AppLanguage.En to "Call History"),
    "彻底删除" to mapOf(AppLanguage.Zh to "彻底删除", AppLanguage.En to "Permanent Deletion"),
    "一键找回数据" to mapOf(AppLanguage.Zh to "一键找回数据", AppLanguage.En to "Recover data quickly"),
    "数据一键复原" to mapOf(AppLanguage.Zh to "数据一键复原", AppLanguage.En to "Restore data quickly"),
    "其他恢复" to mapOf(AppLanguage.Zh to "其他恢复", AppLanguage.En to "Other Recovery"),
    "恢复服务" to mapOf(AppLanguage.Zh to "恢复服务", AppLanguage.En to "Recovery Service"),
    "服务详情" to mapOf(AppLanguage.Zh to "服务详情", AppLanguage.En to "Service Details"),
    "工程师一对一 高效恢复" to mapOf(AppLanguage.Zh to "工程师一对一 高效恢复", AppLanguage.En to "Engineer one-on-one efficient recovery"),
    "隐私保护 避免数据泄露" to mapOf(AppLanguage.Zh to "隐私保护 避免数据泄露", AppLanguage.En to "Privacy protection to prevent data leakage"),
    "7*16小时在线 5分钟之内响应" to mapOf(
        AppLanguage.Zh to "7*16小时在线 5分钟之内响应",
        AppLanguage.En to "Online 7*16 hours, response within 5 minutes"
    ),
    "正规企业 资质齐全" to mapOf(AppLanguage.Zh to "正规企业 资质齐全", AppLanguage.En to "Licensed company with complete qualifications"),
    "未登录" to mapOf(AppLanguage.Zh to "未登录", AppLanguage.En to "Not Logged In"),
    "点击登录" to mapOf(AppLanguage.Zh to "点击登录", AppLanguage.En to "Tap to Login"),
    "手机号登录" to mapOf(AppLanguage.Zh to "手机号登录", AppLanguage.En to "Phone Login"),
    "微信登录" to mapOf(AppLanguage.Zh to "微信登录", AppLanguage.En to "WeChat Login"),
    "已登录" to mapOf(AppLanguage.Zh to "已登录", AppLanguage.En to "Logged In"),
    "登录后查看会员权益" to mapOf(AppLanguage.Zh to "登录后查看会员权益", AppLanguage.En to "Login to view service packages"),
    "开通后享受全站权益" to mapOf(AppLanguage.Zh to "开通后享受全站权益", AppLanguage.En to "Purchase for engineer remote service"),
    "会员有效时间：" to mapOf(AppLanguage.Zh to "会员有效时间：", AppLanguage.En to "Service valid until: "),
    "数据恢复" to mapOf(AppLanguage.Zh to "数据恢复", AppLanguage.En to "Data Recovery"),
    "VIP" to mapOf(AppLanguage.Zh to "VIP", AppLanguage.En to "VIP"),
    "已获得全部权益" to mapOf(AppLanguage.Zh to "已获得全部权益", AppLanguage.En to "Premium Service Purchased"),
    "升级高级" to mapOf(AppLanguage.Zh to "升级高级", AppLanguage.En to "Upgrade Service"),
    "立即开通" to mapOf(AppLanguage.Zh to "立即开通", AppLanguage.En to "Buy Now"),
    "高级远程服务套餐" to mapOf(AppLanguage.Zh to "高级远程服务套餐", AppLanguage.En to "Premium Remote Service Package"),
    "标准远程服务套餐" to mapOf(AppLanguage.Zh to "标准远程服务套餐", AppLanguage.En to "Standard Remote Service Package"),
    "全部订单" to mapOf(AppLanguage.Zh to "全部订单", AppLanguage.En to "All Orders"),
    "全部" to mapOf(AppLanguage.Zh to "全部", AppLanguage.En to "All"),
    "待付款" to mapOf(AppLanguage.Zh to "待付款", AppLanguage.En to "Pending"),
    "已完成" to mapOf(AppLanguage.Zh to "已完成", AppLanguage.En to "Completed"),
    "售后" to mapOf(AppLanguage.Zh to "售后", AppLanguage.En to "After-sales"),
    "暂无" to mapOf(AppLanguage.Zh to "暂无", AppLanguage.En to "No "),
    "已取消" to mapOf(AppLanguage.Zh to "已取消", AppLanguage.En to "Cancelled"),
    "退款中" to mapOf(AppLanguage.Zh to "退款中", AppLanguage.En to "Refunding"),
    "项目名称：" to mapOf(AppLanguage.Zh to "项目名称：", AppLanguage.En to "Project: "),
    "种类：" to mapOf(AppLanguage.Zh to "种类：", AppLanguage.En to "Type: "),
    "价格：" to mapOf(AppLanguage.Zh to "价格：", AppLanguage.En to "Price: "),
    "订单编号：" to mapOf(AppLanguage.Zh to "订单编号：", AppLanguage.En to "Order No: "),
    "下单时间：" to mapOf(AppLanguage.Zh to "下单时间：", AppLanguage.En to "Order Time: "),
    "付款时间：" to mapOf(AppLanguage.Zh to "付款时间：", AppLanguage.En to "Payment Time: "),
    "申请售后" to mapOf(AppLanguage.Zh to "申请售后", AppLanguage.En to "After-Sales"),
    "取消订单" to mapOf(AppLanguage.Zh to "取消订单", AppLanguage.En to "Cancel Order"),
    "查看详情" to mapOf(AppLanguage.Zh to "查看详情", AppLanguage.En to "Details"),
    "如何使用" to mapOf(AppLanguage.Zh to "如何使用", AppLanguage.En to "How to Use"),
    "使用说明加载中..." to mapOf(AppLanguage.Zh to "使用说明加载中...", AppLanguage.En to "Loading guide..."),
    "知道了" to mapOf(AppLanguage.Zh to "知道了", AppLanguage.En to "Got it"),
    "删除" to mapOf(AppLanguage.Zh to "删除", AppLanguage.En to "Delete"),
    "删除中..." to mapOf(AppLanguage.Zh to "删除中...", AppLanguage.En to "Deleting..."),
    "联系客服" to mapOf(AppLanguage.Zh to "联系客服", AppLanguage.En to "Contact Support"),
    "确认删除订单？" to mapOf(AppLanguage.Zh to "确认删除订单？", AppLanguage.En to "Delete this order?"),
    "删除后该订单将不再显示，确定继续吗？" to mapOf(
        AppLanguage.Zh to "删除后该订单将不再显示，确定继续吗？",
        AppLanguage.En to "After deletion, this order will no longer be shown. Continue?"
    ),
    "订单删除失败" to mapOf(AppLanguage.Zh to "订单删除失败", AppLanguage.En to "Failed to delete order"),
    "取消订单失败" to mapOf(AppLanguage.Zh to "取消订单失败", AppLanguage.En to "Failed to cancel order"),
    "订单列表加载失败" to mapOf(AppLanguage.Zh to "订单列表加载失败", AppLanguage.En to "Failed to load orders"),
    "订单不存在" to mapOf(AppLanguage.Zh to "订单不存在", AppLanguage.En to "Order not found"),
    "仅已取消订单可以删除" to mapOf(AppLanguage.Zh to "仅已取消订单可以删除", AppLanguage.En to "Only cancelled orders can be deleted"),
    "订单状态已变化，请刷新后重试" to mapOf(
        AppLanguage.Zh to "订单状态已变化，请刷新后重试",
        AppLanguage.En to "Order status changed. Refresh and try again."
    ),
    "订单访问凭证已失效，请重新进入订单页" to mapOf(
        AppLanguage.Zh to "订单访问凭证已失效，请重新进入订单页",
        AppLanguage.En to "Order access has expired. Reopen the order page."
    ),
    "加载订单失败" to mapOf(AppLanguage.Zh to "加载订单失败", AppLanguage.En to "Failed to load orders"),
    "加载订单中..." to mapOf(AppLanguage.Zh to "加载订单中...", AppLanguage.En to "Loading orders..."),
    "暂无订单" to mapOf(AppLanguage.Zh to "暂无订单", AppLanguage.En to "No orders"),
    "请先登录后再发送订单" to mapOf(AppLanguage.Zh to "请先登录后再发送订单", AppLanguage.En to "Please log in before sending an order"),
    "未登录游客订单信息缺失" to mapOf(AppLanguage.Zh to "未登录游客订单信息缺失", AppLanguage.En to "Guest order information is missing"),
    "请先登录后查看订单" to mapOf(AppLanguage.Zh to "请先登录后查看订单", AppLanguage.En to "Please log in to view orders"),
    "请先登录后查看订单详情" to mapOf(AppLanguage.Zh to "请先登录后查看订单详情", AppLanguage.En to "Please log in to view order details"),
    "订单信息缺失，无法取消" to mapOf(AppLanguage.Zh to "订单信息缺失，无法取消", AppLanguage.En to "Order info missing. Cannot cancel."),
    "订单已取消" to mapOf(AppLanguage.Zh to "订单已取消", AppLanguage.En to "Order cancelled"),
    "订单信息缺失，无法删除" to mapOf(AppLanguage.Zh to "订单信息缺失，无法删除", AppLanguage.En to "Order info missing. Cannot delete."),
    "订单已删除" to mapOf(AppLanguage.Zh to "订单已删除", AppLanguage.En to "Order deleted"),
    "订单信息缺失，无法查看详情" to mapOf(AppLanguage.Zh to "订单信息缺失，无法查看详情", AppLanguage.En to "Order info missing. Cannot view details."),
    "当前订单不可支付" to mapOf(AppLanguage.Zh to "当前订单不可支付", AppLanguage.En to "This order cannot be paid"),
    "订单卡片发送失败" to mapOf(AppLanguage.Zh to "订单卡片发送失败", AppLanguage.En to "Failed to send order card"),
    "订单信息缺失，无法发送" to mapOf(AppLanguage.Zh to "订单信息缺失，无法发送", AppLanguage.En to "Order info missing. Cannot send."),
    "订单信息同步失败" to mapOf(AppLanguage.Zh to "订单信息同步失败", AppLanguage.En to "Failed to sync order info"),
    "客服打开失败，请稍后重试" to mapOf(AppLanguage.Zh to "客服打开失败，请稍后重试", AppLanguage.En to "Failed to open support. Try again later."),
    "客服初始化失败，请稍后重试" to mapOf(AppLanguage.Zh to "客服初始化失败，请稍后重试", AppLanguage.En to "Support failed to initialize. Please try again later."),
    "客服服务暂不可用，请稍后重试" to mapOf(AppLanguage.Zh to "客服服务暂不可用，请稍后重试", AppLanguage.En to "Support is unavailable. Please try again later."),
    "客服说明加载失败" to mapOf(AppLanguage.Zh to "客服说明加载失败", AppLanguage.En to "Failed to load support information"),
    "系统配置加载失败" to mapOf(AppLanguage.Zh to "系统配置加载失败", AppLanguage.En to "Failed to load system settings"),
    "无法获取当前页面，无法调起支付宝支付" to mapOf(
        AppLanguage.Zh to "无法获取当前页面，无法调起支付宝支付",
        AppLanguage.En to "Cannot access the current page to launch Alipay."
    ),
    "常用工具" to mapOf(AppLanguage.Zh to "常用工具", AppLanguage.En to "Common Tools"),
    "绑定手机号" to mapOf(AppLanguage.Zh to "绑定手机号", AppLanguage.En to "Bind Phone"),
    "修改手机号" to mapOf(AppLanguage.Zh to "修改手机号", AppLanguage.En to "Change Phone"),
    "请输入当前账号绑定的手机号进行验证" to mapOf(
        AppLanguage.Zh to "请输入当前账号绑定的手机号进行验证",
        AppLanguage.En to "Enter the phone number currently bound to this account"
    ),
    "旧手机号" to mapOf(AppLanguage.Zh to "旧手机号", AppLanguage.En to "Current Phone"),
    "请输入旧手机号" to mapOf(AppLanguage.Zh to "请输入旧手机号", AppLanguage.En to "Enter current phone"),
    "下一步" to mapOf(AppLanguage.Zh to "下一步", AppLanguage.En to "Next"),
    "请输入新的手机号并获取验证码" to mapOf(
        AppLanguage.Zh to "请输入新的手机号并获取验证码",
        AppLanguage.En to "Enter a new phone number and get a code"
    ),
    "新手机号" to mapOf(AppLanguage.Zh to "新手机号", AppLanguage.En to "New Phone"),
    "确认修改" to mapOf(AppLanguage.Zh to "确认修改", AppLanguage.En to "Confirm Change"),
    "输入的手机号与当前账号绑定的手机号不一致" to mapOf(
        AppLanguage.Zh to "输入的手机号与当前账号绑定的手机号不一致",
        AppLanguage.En to "The phone number does not match the one bound to this account"
    ),
    "请输入正确的新手机号" to mapOf(
        AppLanguage.Zh to "请输入正确的新手机号",
        AppLanguage.En to "Please enter a valid new phone number"
    ),
    "手机号绑定成功" to mapOf(AppLanguage.Zh to "手机号绑定成功", AppLanguage.En to "Phone bound successfully"),
    "手机号修改成功，请重新登录" to mapOf(
        AppLanguage.Zh to "手机号修改成功，请重新登录",
        AppLanguage.En to "Phone changed successfully. Please log in again"
    ),
    "此账号已使用" to mapOf(AppLanguage.Zh to "此账号已使用", AppLanguage.En to "Account already in use"),
    "此账号已使用，请重试" to mapOf(
        AppLanguage.Zh to "此账号已使用，请重试",
        AppLanguage.En to "Account already in use. Retry."
    ),
    "已被其他账号" to mapOf(AppLanguage.Zh to "已被其他账号", AppLanguage.En to "used by another account"),
    "旧手机号输入错误" to mapOf(AppLanguage.Zh to "旧手机号输入错误", AppLanguage.En to "Current phone is incorrect"),
    "意见反馈" to mapOf(AppLanguage.Zh to "意见反馈", AppLanguage.En to "Feedback"),
    "功能建议" to mapOf(AppLanguage.Zh to "功能建议", AppLanguage.En to "Feature Suggestion"),
    "意见和建议" to mapOf(AppLanguage.Zh to "意见和建议", AppLanguage.En to "Suggestions"),
    "其他反馈" to mapOf(AppLanguage.Zh to "其他反馈", AppLanguage.En to "Other Feedback"),
    "我的反馈" to mapOf(AppLanguage.Zh to "我的反馈", AppLanguage.En to "My Feedback"),
    "添加图片" to mapOf(AppLanguage.Zh to "添加图片", AppLanguage.En to "Add Image"),
    "删除图片" to mapOf(AppLanguage.Zh to "删除图片", AppLanguage.En to "Remove Image"),
    "问题类型" to mapOf(AppLanguage.Zh to "问题类型", AppLanguage.En to "Issue Type"),
    "请选择" to mapOf(AppLanguage.Zh to "请选择", AppLanguage.En to "Select"),
    "请选择反馈类型" to mapOf(AppLanguage.Zh to "请选择反馈类型", AppLanguage.En to "Please select a feedback type"),
    "功能异常" to mapOf(AppLanguage.Zh to "功能异常", AppLanguage.En to "Feature Issue"),
    "界面优化" to mapOf(AppLanguage.Zh to "界面优化", AppLanguage.En to "UI Improvement"),
    "性能问题" to mapOf(AppLanguage.Zh to "性能问题", AppLanguage.En to "Performance Issue"),
    "其他问题" to mapOf(AppLanguage.Zh to "其他问题", AppLanguage.En to "Other"),
    "联系方式" to mapOf(AppLanguage.Zh to "联系方式", AppLanguage.En to "Contact"),
    "注：手机号/微信号/QQ" to mapOf(AppLanguage.Zh to "注：手机号/微信号/QQ", AppLanguage.En to "Note: phone/WeChat/QQ"),
    "请留下任意一个联系方式" to mapOf(AppLanguage.Zh to "请留下任意一个联系方式", AppLanguage.En to "Leave any contact method"),
    "图片上传中..." to mapOf(AppLanguage.Zh to "图片上传中...", AppLanguage.En to "Uploading image..."),
    "提交中..." to mapOf(AppLanguage.Zh to "提交中...", AppLanguage.En to "Submitting..."),
    "提交" to mapOf(AppLanguage.Zh to "提交", AppLanguage.En to "Submit"),
    "选择问题类型" to mapOf(AppLanguage.Zh to "选择问题类型", AppLanguage.En to "Select Issue Type"),
    "请填写反馈内容" to mapOf(AppLanguage.Zh to "请填写反馈内容", AppLanguage.En to "Please enter feedback"),
    "反馈内容不能为空" to mapOf(AppLanguage.Zh to "反馈内容不能为空", AppLanguage.En to "Feedback content cannot be empty"),
    "反馈内容 1-2000 字" to mapOf(AppLanguage.Zh to "反馈内容 1-2000 字", AppLanguage.En to "Feedback must be 1-2000 characters"),
    "反馈提交成功，感谢您的反馈！" to mapOf(AppLanguage.Zh to "反馈提交成功，感谢您的反馈！", AppLanguage.En to "Feedback submitted. Thank you."),
    "提交失败：" to mapOf(AppLanguage.Zh to "提交失败：", AppLanguage.En to "Submit failed: "),
    "反馈提交失败" to mapOf(AppLanguage.Zh to "反馈提交失败", AppLanguage.En to "Feedback submission failed"),
    "请先登录后再上传图片" to mapOf(AppLanguage.Zh to "请先登录后再上传图片", AppLanguage.En to "Please log in before uploading images"),
    "请先登录后再提交反馈" to mapOf(AppLanguage.Zh to "请先登录后再提交反馈", AppLanguage.En to "Please log in before submitting feedback"),
    "最多添加 3 张图片" to mapOf(AppLanguage.Zh to "最多添加 3 张图片", AppLanguage.En to "Add up to 3 images"),
    "图片读取失败" to mapOf(AppLanguage.Zh to "图片读取失败", AppLanguage.En to "Failed to read image"),
    "请选择要上传的图片" to mapOf(AppLanguage.Zh to "请选择要上传的图片", AppLanguage.En to "Please select an image to upload"),
    "图片上传返回地址为空" to mapOf(AppLanguage.Zh to "图片上传返回地址为空", AppLanguage.En to "Uploaded image URL is empty"),
    "图片上传失败" to mapOf(AppLanguage.Zh to "图片上传失败", AppLanguage.En to "Image upload failed"),
    "图片上传失败：" to mapOf(AppLanguage.Zh to "图片上传失败：", AppLanguage.En to "Image upload failed: "),
    "我的客服" to mapOf(AppLanguage.Zh to "我的客服", AppLanguage.En to "My Agent"),
    "售后记录" to mapOf(AppLanguage.Zh to "售后记录", AppLanguage.En to "After-sales Records"),
    "投诉与退款" to mapOf(AppLanguage.Zh to "投诉与退款", AppLanguage.En to "Complaints & Refunds"),
    "退出登录" to mapOf(AppLanguage.Zh to "退出登录", AppLanguage.En to "Log Out"),
    "注销账号" to mapOf(AppLanguage.Zh to "注销账号", AppLanguage.En to "Delete Account"),
    "其他" to mapOf(AppLanguage.Zh to "其他", AppLanguage.En to "Others"),
    "用户协议" to mapOf(AppLanguage.Zh to "用户协议", AppLanguage.En to "User Agreement"),
    "隐私协议" to mapOf(AppLanguage.Zh to "隐私协议", AppLanguage.En to "Privacy Policy"),
    "数据恢复协议" to mapOf(AppLanguage.Zh to "数据恢复协议", AppLanguage.En to "Data Recovery Agreement"),
    "恢复协议" to mapOf(AppLanguage.Zh to "恢复协议", AppLanguage.En to "Recovery Agreement"),
    "关于我们" to mapOf(AppLanguage.Zh to "关于我们", AppLanguage.En to "About Us"),
    "语言设置" to mapOf(AppLanguage.Zh to "语言设置", AppLanguage.En to "Language Settings"),
    "检查更新" to mapOf(AppLanguage.Zh to "检查更新", AppLanguage.En to "Check for Updates"),
    "编辑资料" to mapOf(AppLanguage.Zh to "编辑资料", AppLanguage.En to "Edit Profile"),
    "头像上传中" to mapOf(AppLanguage.Zh to "头像上传中", AppLanguage.En to "Uploading avatar"),
    "点击修改头像" to mapOf(AppLanguage.Zh to "点击修改头像", AppLanguage.En to "Tap to change avatar"),
    "昵称" to mapOf(AppLanguage.Zh to "昵称", AppLanguage.En to "Nickname"),
    "请输入昵称" to mapOf(AppLanguage.Zh to "请输入昵称", AppLanguage.En to "Enter nickname"),
    "保存" to mapOf(AppLanguage.Zh to "保存", AppLanguage.En to "Save"),
    "保存中" to mapOf(AppLanguage.Zh to "保存中", AppLanguage.En to "Saving"),
    "保存失败：" to mapOf(AppLanguage.Zh to "保存失败：", AppLanguage.En to "Save failed: "),
    "资料修改失败" to mapOf(AppLanguage.Zh to "资料修改失败", AppLanguage.En to "Failed to update profile"),
    "请先登录后再上传头像" to mapOf(AppLanguage.Zh to "请先登录后再上传头像", AppLanguage.En to "Please log in before uploading an avatar"),
    "请先登录后再编辑资料" to mapOf(AppLanguage.Zh to "请先登录后再编辑资料", AppLanguage.En to "Please log in before editing your profile"),
    "头像上传返回地址为空" to mapOf(AppLanguage.Zh to "头像上传返回地址为空", AppLanguage.En to "Uploaded avatar URL is empty"),
    "头像地址过长" to mapOf(AppLanguage.Zh to "头像地址过长", AppLanguage.En to "Avatar URL is too long"),
    "头像上传失败：" to mapOf(AppLanguage.Zh to "头像上传失败：", AppLanguage.En to "Avatar upload failed: "),
    "请稍后重试" to mapOf(AppLanguage.Zh to "请稍后重试", AppLanguage.En to "Please try again later"),
    "昵称不能超过30个字符" to mapOf(AppLanguage.Zh to "昵称不能超过30个字符", AppLanguage.En to "Nickname must be 30 characters or fewer"),
    "已获得全部会员权益" to mapOf(AppLanguage.Zh to "已获得全部会员权益", AppLanguage.En to "You already have all membership benefits"),
    "软件使用教程" to mapOf(AppLanguage.Zh to "软件使用教程", AppLanguage.En to "Software Tutorial"),
    "请按照以下步骤操作，帮助您顺利完成恢复" to mapOf(
        AppLanguage.Zh to "请按照以下步骤操作，帮助您顺利完成恢复",
        AppLanguage.En to "Follow the steps below to complete your recovery"
    ),
    "已复制" to mapOf(AppLanguage.Zh to "已复制", AppLanguage.En to "Copied"),
    "会员权益已生效" to mapOf(AppLanguage.Zh to "会员权益已生效", AppLanguage.En to "Member benefit active"),
    "会员权益已包含，本单免支付" to mapOf(AppLanguage.Zh to "会员权益已包含，本单免支付", AppLanguage.En to "Included in membership, no payment needed"),
    "请先登录后再绑定手机号" to mapOf(AppLanguage.Zh to "请先登录后再绑定手机号", AppLanguage.En to "Please log in before binding a phone number"),
    "请先登录后再申请售后" to mapOf(AppLanguage.Zh to "请先登录后再申请售后", AppLanguage.En to "Please log in before requesting after-sales service"),
    "请先登录后再查看售后记录" to mapOf(AppLanguage.Zh to "请先登录后再查看售后记录", AppLanguage.En to "Please log in before viewing after-sales records"),
    "订单信息缺失，无法申请售后" to mapOf(AppLanguage.Zh to "订单信息缺失，无法申请售后", AppLanguage.En to "Order information is missing. Cannot request after-sales service."),
    "售后申请" to mapOf(AppLanguage.Zh to "售后申请", AppLanguage.En to "After-Sales Request"),
    "申请售后说明" to mapOf(AppLanguage.Zh to "填写问题、关联订单并上传凭证，客服会在工单内持续跟进处理。", AppLanguage.En to "Describe the issue, link an order, and upload proof. Support will follow up in the ticket."),
    "客服在线 9:00-24:00" to mapOf(AppLanguage.Zh to "客服在线 9:00-24:00", AppLanguage.En to "Support online 9:00-24:00"),
    "申请类型" to mapOf(AppLanguage.Zh to "申请类型", AppLanguage.En to "Request Type"),
    "我要投诉" to mapOf(AppLanguage.Zh to "我要投诉", AppLanguage.En to "Complaint"),
    "我要退款" to mapOf(AppLanguage.Zh to "我要退款", AppLanguage.En to "Refund"),
    "关联订单" to mapOf(AppLanguage.Zh to "关联订单", AppLanguage.En to "Linked Order"),
    "请选择关联订单" to mapOf(AppLanguage.Zh to "请选择关联订单", AppLanguage.En to "Select an order"),
    "选填" to mapOf(AppLanguage.Zh to "选填", AppLanguage.En to "Optional"),
    "手机号 / 微信号 / QQ" to mapOf(AppLanguage.Zh to "手机号 / 微信号 / QQ", AppLanguage.En to "Phone / WeChat / QQ"),
    "问题说明与凭证" to mapOf(AppLanguage.Zh to "问题说明与凭证", AppLanguage.En to "Issue Details and Proof"),
    "请描述遇到的问题、期望处理方式或已尝试的操作" to mapOf(
        AppLanguage.Zh to "请描述遇到的问题、期望处理方式或已尝试的操作",
        AppLanguage.En to "Describe the issue, expected handling, or steps already tried"
    ),
    "查看投诉、退款申请处理进度" to mapOf(
        AppLanguage.Zh to "查看投诉、退款申请处理进度",
        AppLanguage.En to "View complaint and refund progress"
    ),
    "暂无售后记录" to mapOf(AppLanguage.Zh to "暂无售后记录", AppLanguage.En to "No after-sales records"),
    "售后记录加载失败" to mapOf(AppLanguage.Zh to "售后记录加载失败", AppLanguage.En to "Failed to load after-sales records"),
    "支付金额" to mapOf(AppLanguage.Zh to "支付金额", AppLanguage.En to "Paid Amount"),
    "处理结果" to mapOf(AppLanguage.Zh to "处理结果", AppLanguage.En to "Result"),
    "提交退款申请" to mapOf(AppLanguage.Zh to "提交退款申请", AppLanguage.En to "Submit Refund Request"),
    "提交投诉申请" to mapOf(AppLanguage.Zh to "提交投诉申请", AppLanguage.En to "Submit Complaint"),
    "选择订单" to mapOf(AppLanguage.Zh to "选择订单", AppLanguage.En to "Select Order"),
    "暂无可选择订单" to mapOf(AppLanguage.Zh to "暂无可选择订单", AppLanguage.En to "No selectable orders"),
    "关闭预览" to mapOf(AppLanguage.Zh to "关闭预览", AppLanguage.En to "Close Preview"),
    "请填写描述内容" to mapOf(AppLanguage.Zh to "请填写描述内容", AppLanguage.En to "Please enter details"),
    "退款申请已提交，我们会尽快处理！" to mapOf(
        AppLanguage.Zh to "退款申请已提交，我们会尽快处理！",
        AppLanguage.En to "Refund request submitted. We will process it as soon as possible."
    ),
    "投诉提交成功，我们会尽快处理！" to mapOf(
        AppLanguage.Zh to "投诉提交成功，我们会尽快处理！",
        AppLanguage.En to "Complaint submitted. We will process it as soon as possible."
    ),
    "提交失败" to mapOf(AppLanguage.Zh to "提交失败", AppLanguage.En to "Submit failed"),
    "售后申请提交失败" to mapOf(AppLanguage.Zh to "售后申请提交失败", AppLanguage.En to "After-sales request submission failed"),
    "该订单状态不允许申请退款" to mapOf(AppLanguage.Zh to "该订单状态不允许申请退款", AppLanguage.En to "This order status does not allow refund requests"),
    "该订单状态不支持申请售后" to mapOf(AppLanguage.Zh to "该订单状态不支持申请售后", AppLanguage.En to "This order status does not support after-sales requests"),
    "该订单已有处理中的退款申请，请勿重复提交" to mapOf(
        AppLanguage.Zh to "该订单已有处理中的退款申请，请勿重复提交",
        AppLanguage.En to "This order already has a refund request in progress. Do not submit again."
    ),
    "该订单已有处理中申请，请勿重复提交" to mapOf(
        AppLanguage.Zh to "该订单已有处理中申请，请勿重复提交",
        AppLanguage.En to "This order already has a request in progress. Do not submit again."
    ),
    "当前已是最新版本" to mapOf(AppLanguage.Zh to "当前已是最新版本", AppLanguage.En to "Already the latest version"),
    "当前版本：" to mapOf(AppLanguage.Zh to "当前版本：", AppLanguage.En to "Current version: "),
    "确定要退出当前账号吗？" to mapOf(
        AppLanguage.Zh to "确定要退出当前账号吗？",
        AppLanguage.En to "Are you sure you want to log out?"
    ),
    "留在当前页" to mapOf(AppLanguage.Zh to "留在当前页", AppLanguage.En to "Stay Here"),
    "查看订单" to mapOf(AppLanguage.Zh to "查看订单", AppLanguage.En to "View Orders"),
    "清除登录状态" to mapOf(AppLanguage.Zh to "清除登录状态", AppLanguage.En to "Clear Login State"),
    "注销失败" to mapOf(AppLanguage.Zh to "注销失败", AppLanguage.En to "Account Deletion Failed"),
    "用户不存在" to mapOf(AppLanguage.Zh to "用户不存在", AppLanguage.En to "User not found"),
    "账号已被封禁，请联系客服处理" to mapOf(
        AppLanguage.Zh to "账号已被封禁，请联系客服处理",
        AppLanguage.En to "This account has been banned. Please contact support."
    ),
    "账号已被注销，请重新登录" to mapOf(
        AppLanguage.Zh to "账号已被注销，请重新登录",
        AppLanguage.En to "This account has been deleted. Please log in again."
    ),
    "请先登录后再注销账号" to mapOf(
        AppLanguage.Zh to "请先登录后再注销账号",
        AppLanguage.En to "Please log in before deleting your account."
    ),
    "请先勾选注销免责协议" to mapOf(
        AppLanguage.Zh to "请先勾选注销免责协议",
        AppLanguage.En to "Please agree to the deletion disclaimer first."
    ),
    "开通会员" to mapOf(AppLanguage.Zh to "开通会员", AppLanguage.En to "Buy Service Package"),
    "重新加载" to mapOf(AppLanguage.Zh to "重新加载", AppLanguage.En to "Reload"),
    "一对一处理" to mapOf(AppLanguage.Zh to "一对一处理", AppLanguage.En to "One-on-one Service"),
    "订单进度可查" to mapOf(AppLanguage.Zh to "订单进度可查", AppLanguage.En to "Trackable Order Progress"),
    "选择恢复方案" to mapOf(AppLanguage.Zh to "选择恢复方案", AppLanguage.En to "Select Recovery Plan"),
    "暂无可选方案" to mapOf(AppLanguage.Zh to "暂无可选方案", AppLanguage.En to "No plans available"),
    "暂无可选方案，请联系客服确认" to mapOf(
        AppLanguage.Zh to "暂无可选方案，请联系客服确认",
        AppLanguage.En to "No plans available. Contact support to confirm."
    ),
    "推荐" to mapOf(AppLanguage.Zh to "推荐", AppLanguage.En to "Recommended"),
    "元" to mapOf(AppLanguage.Zh to "元", AppLanguage.En to "CNY"),
    "支付方式" to mapOf(AppLanguage.Zh to "支付方式", AppLanguage.En to "Payment Method"),
    "订单支付" to mapOf(AppLanguage.Zh to "订单支付", AppLanguage.En to "Order Payment"),
    "待支付金额" to mapOf(AppLanguage.Zh to "待支付金额", AppLanguage.En to "Amount Due"),
    "订单号" to mapOf(AppLanguage.Zh to "订单号", AppLanguage.En to "Order No."),
    "订单编号" to mapOf(AppLanguage.Zh to "订单编号", AppLanguage.En to "Order No."),
    "订单详情" to mapOf(AppLanguage.Zh to "订单详情", AppLanguage.En to "Order Details"),
    "订单详情加载失败" to mapOf(AppLanguage.Zh to "订单详情加载失败", AppLanguage.En to "Failed to load order details"),
    "正在刷新订单详情" to mapOf(AppLanguage.Zh to "正在刷新订单详情", AppLanguage.En to "Refreshing order details"),
    "订单信息" to mapOf(AppLanguage.Zh to "订单信息", AppLanguage.En to "Order Info"),
    "项目" to mapOf(AppLanguage.Zh to "项目", AppLanguage.En to "Project"),
    "类型" to mapOf(AppLanguage.Zh to "类型", AppLanguage.En to "Type"),
    "创建时间" to mapOf(AppLanguage.Zh to "创建时间", AppLanguage.En to "Created"),
    "支付时间" to mapOf(AppLanguage.Zh to "支付时间", AppLanguage.En to "Paid"),
    "完成时间" to mapOf(AppLanguage.Zh to "完成时间", AppLanguage.En to "Completed"),
    "恢复信息" to mapOf(AppLanguage.Zh to "恢复信息", AppLanguage.En to "Recovery Info"),
    "恢复项目" to mapOf(AppLanguage.Zh to "恢复项目", AppLanguage.En to "Recovery Project"),
    "恢复套餐" to mapOf(AppLanguage.Zh to "恢复套餐", AppLanguage.En to "Recovery Plan"),
    "丢失时间" to mapOf(AppLanguage.Zh to "丢失时间", AppLanguage.En to "Loss Time"),
    "是否使用" to mapOf(AppLanguage.Zh to "是否使用", AppLanguage.En to "Used After Loss"),
    "来源" to mapOf(AppLanguage.Zh to "来源", AppLanguage.En to "Source"),
    "联系电话" to mapOf(AppLanguage.Zh to "联系电话", AppLanguage.En to "Contact Phone"),
    "会员类型" to mapOf(AppLanguage.Zh to "服务套餐", AppLanguage.En to "Service Package"),
    "开通时间" to mapOf(AppLanguage.Zh to "购买时间", AppLanguage.En to "Purchased"),
    "感谢您的购买，祝您使用愉快" to mapOf(
        AppLanguage.Zh to "感谢您的购买，祝您使用愉快",
        AppLanguage.En to "Thank you for your purchase"
    ),
    "请联系客服开始数据恢复服务" to mapOf(
        AppLanguage.Zh to "请联系客服开始数据恢复服务",
        AppLanguage.En to "Contact service to start recovery"
    ),
    "高级会员" to mapOf(AppLanguage.Zh to "高级会员", AppLanguage.En to "Premium Service"),
    "普通会员" to mapOf(AppLanguage.Zh to "普通会员", AppLanguage.En to "Standard Service"),
    "退款信息" to mapOf(AppLanguage.Zh to "退款信息", AppLanguage.En to "Refund Info"),
    "退款金额" to mapOf(AppLanguage.Zh to "退款金额", AppLanguage.En to "Refund Amount"),
    "退款方式" to mapOf(AppLanguage.Zh to "退款方式", AppLanguage.En to "Refund Method"),
    "原路退回" to mapOf(AppLanguage.Zh to "原路退回", AppLanguage.En to "Original Channel"),
    "手动退款" to mapOf(AppLanguage.Zh to "手动退款", AppLanguage.En to "Manual Refund"),
    "退款流水号" to mapOf(AppLanguage.Zh to "退款流水号", AppLanguage.En to "Refund ID"),
    "退款完成时间" to mapOf(AppLanguage.Zh to "退款完成时间", AppLanguage.En to "Refund Completed"),
    "驳回原因" to mapOf(AppLanguage.Zh to "驳回原因", AppLanguage.En to "Reject Reason"),
    "回复" to mapOf(AppLanguage.Zh to "回复", AppLanguage.En to "Reply"),
    "备注" to mapOf(AppLanguage.Zh to "备注", AppLanguage.En to "Remark"),
    "退款处理中，预计1-3个工作日到账" to mapOf(
        AppLanguage.Zh to "退款处理中，预计1-3个工作日到账",
        AppLanguage.En to "Processing, 1-3 business days"
    ),
    "退款申请已驳回" to mapOf(AppLanguage.Zh to "退款申请已驳回", AppLanguage.En to "Refund request rejected"),
    "退款申请已驳回，暂不会到账" to mapOf(
        AppLanguage.Zh to "退款申请已驳回，暂不会到账",
        AppLanguage.En to "Refund request rejected; no refund will be issued"
    ),
    "退款申请待审核，请等待客服处理" to mapOf(
        AppLanguage.Zh to "退款申请待审核，请等待客服处理",
        AppLanguage.En to "Refund request under review, please wait for support"
    ),
    "退款失败，请联系客服处理" to mapOf(
        AppLanguage.Zh to "退款失败，请联系客服处理",
        AppLanguage.En to "Refund failed, please contact support"
    ),
    "退款已完成" to mapOf(AppLanguage.Zh to "退款已完成", AppLanguage.En to "Refund completed"),
    "退款" to mapOf(AppLanguage.Zh to "退款", AppLanguage.En to "Refund"),
    "退款申请" to mapOf(AppLanguage.Zh to "退款申请", AppLanguage.En to "Refund Request"),
    "投诉" to mapOf(AppLanguage.Zh to "投诉", AppLanguage.En to "Complaint"),
    "反馈" to mapOf(AppLanguage.Zh to "反馈", AppLanguage.En to "Feedback"),
    "待处理" to mapOf(AppLanguage.Zh to "待处理", AppLanguage.En to "Pending"),
    "处理中" to mapOf(AppLanguage.Zh to "处理中", AppLanguage.En to "Processing"),
    "已解决" to mapOf(AppLanguage.Zh to "已解决", AppLanguage.En to "Resolved"),
    "已驳回" to mapOf(AppLanguage.Zh to "已驳回", AppLanguage.En to "Rejected"),
    "已退款" to mapOf(AppLanguage.Zh to "已退款", AppLanguage.En to "Refunded"),
    "已付款" to mapOf(AppLanguage.Zh to "已付款", AppLanguage.En to "Paid"),
    "重试" to mapOf(AppLanguage.Zh to "重试", AppLanguage.En to "Retry"),
    "立即支付" to mapOf(AppLanguage.Zh to "立即支付", AppLanguage.En to "Pay Now"),
    "选择支付方式" to mapOf(AppLanguage.Zh to "选择支付方式", AppLanguage.En to "Select Payment"),
    "正在加载支付方式" to mapOf(AppLanguage.Zh to "正在加载支付方式", AppLanguage.En to "Loading payment methods..."),
    "支付方式加载中，请稍后再试" to mapOf(
        AppLanguage.Zh to "支付方式加载中，请稍后再试",
        AppLanguage.En to "Loading payment methods, please wait"
    ),
    "支付方式加载失败" to mapOf(AppLanguage.Zh to "支付方式加载失败", AppLanguage.En to "Failed to load payment methods"),
    "暂无可用支付方式，请联系管理员" to mapOf(
        AppLanguage.Zh to "暂无可用支付方式，请联系管理员",
        AppLanguage.En to "No payment methods. Contact admin."
    ),
    "微信扫码" to mapOf(AppLanguage.Zh to "微信扫码", AppLanguage.En to "WeChat QR Pay"),
    "微信支付" to mapOf(AppLanguage.Zh to "微信支付", AppLanguage.En to "WeChat Pay"),
    "支付宝支付" to mapOf(AppLanguage.Zh to "支付宝支付", AppLanguage.En to "Alipay"),
    "支付宝扫码" to mapOf(AppLanguage.Zh to "支付宝扫码", AppLanguage.En to "Alipay QR Pay"),
    "扫码支付" to mapOf(AppLanguage.Zh to "扫码支付", AppLanguage.En to "Scan to Pay"),
    "完成支付" to mapOf(AppLanguage.Zh to "完成支付", AppLanguage.En to "Payment Done"),
    "请使用" to mapOf(AppLanguage.Zh to "请使用", AppLanguage.En to "Use "),
    "支付宝或微信" to mapOf(AppLanguage.Zh to "支付宝或微信", AppLanguage.En to "Alipay or WeChat"),
    "\n扫描下方二维码完成支付" to mapOf(
        AppLanguage.Zh to "\n扫描下方二维码完成支付",
        AppLanguage.En to "\nto scan the QR code below and complete payment"
    ),
    "支付二维码" to mapOf(AppLanguage.Zh to "支付二维码", AppLanguage.En to "Payment QR code"),
    "跳转微信完成支付" to mapOf(
        AppLanguage.Zh to "跳转微信完成支付",
        AppLanguage.En to "Open WeChat to complete payment"
    ),
    "生成微信支付二维码" to mapOf(
        AppLanguage.Zh to "生成微信支付二维码",
        AppLanguage.En to "Generate WeChat payment QR code"
    ),
    "跳转支付宝完成支付" to mapOf(
        AppLanguage.Zh to "跳转支付宝完成支付",
        AppLanguage.En to "Open Alipay to complete payment"
    ),
    "生成支付宝支付二维码" to mapOf(
        AppLanguage.Zh to "生成支付宝支付二维码",
        AppLanguage.En to "Generate Alipay payment QR code"
    ),
    "当前设备" to mapOf(AppLanguage.Zh to "当前设备", AppLanguage.En to "Current Device"),
    "设备型号" to mapOf(AppLanguage.Zh to "设备型号", AppLanguage.En to "Device Model"),
    "系统版本" to mapOf(AppLanguage.Zh to "系统版本", AppLanguage.En to "System Version"),
    "服务说明" to mapOf(AppLanguage.Zh to "服务说明", AppLanguage.En to "Service Info"),
    "连接中" to mapOf(AppLanguage.Zh to "连接中", AppLanguage.En to "Connecting"),
    "专业级数据恢复引擎" to mapOf(AppLanguage.Zh to "专业级数据恢复引擎", AppLanguage.En to "Professional Recovery Engine"),
    "恢复说明" to mapOf(AppLanguage.Zh to "恢复说明", AppLanguage.En to "Recovery Guide"),
    "恢复成功率依赖数据物理存在" to mapOf(
        AppLanguage.Zh to "恢复成功率依赖数据物理存在",
        AppLanguage.En to "Recovery depends on existing data"
    ),
    "数据物理存在，成功率较高。" to mapOf(AppLanguage.Zh to "数据物理存在，成功率较高。", AppLanguage.En to "Data physically exists. High success rate."),
    "立即停用防覆盖，速求专业恢复" to mapOf(
        AppLanguage.Zh to "立即停用防覆盖，速求专业恢复",
        AppLanguage.En to "Stop usage, seek professional recovery"
    ),
    "丢失后请减少使用，尽快寻求专业恢复，避免数据覆盖。" to mapOf(
        AppLanguage.Zh to "丢失后请减少使用，尽快寻求专业恢复，避免数据覆盖。",
        AppLanguage.En to "Reduce usage after data loss. Seek recovery before overwrite."
    ),
    "仅限本人合法设备" to mapOf(AppLanguage.Zh to "仅限本人合法设备", AppLanguage.En to "Personal device only"),
    "请确保设备为本人合法所有，非法用途禁用。" to mapOf(
        AppLanguage.Zh to "请确保设备为本人合法所有，非法用途禁用。",
        AppLanguage.En to "Ensure the device is your legal property. Illegal use prohibited."
    ),
    "部分恢复需Windows电脑" to mapOf(
        AppLanguage.Zh to "部分恢复需Windows电脑",
        AppLanguage.En to "Some recovery requires Windows"
    ),
    "部分恢复操作需在Windows电脑配合下完成。" to mapOf(
        AppLanguage.Zh to "部分恢复操作需在Windows电脑配合下完成。",
        AppLanguage.En to "Some operations require a Windows PC."
    ),
    "工程师接入后服务不退" to mapOf(
        AppLanguage.Zh to "工程师接入后服务不退",
        AppLanguage.En to "No refund after engineer assigned"
    ),
    "订单接入工程师咨询即启动服务，恕不退费。" to mapOf(
        AppLanguage.Zh to "订单接入工程师咨询即启动服务，恕不退费。",
        AppLanguage.En to "Service starts once engineer is assigned. No refund."
    ),
    "详情介绍" to mapOf(AppLanguage.Zh to "详情介绍", AppLanguage.En to "Details"),
    "提交订单" to mapOf(AppLanguage.Zh to "提交订单", AppLanguage.En to "Submit Order"),
    "派单成功" to mapOf(AppLanguage.Zh to "派单成功", AppLanguage.En to "Assigned"),
    "开始检测" to mapOf(AppLanguage.Zh to "开始检测", AppLanguage.En to "Scanning"),
    "开始恢复" to mapOf(AppLanguage.Zh to "开始恢复", AppLanguage.En to "Recovering"),
    "服务完成" to mapOf(AppLanguage.Zh to "服务完成", AppLanguage.En to "Completed"),
    "公司资质" to mapOf(AppLanguage.Zh to "公司资质", AppLanguage.En to "Qualifications"),
    "正规数据恢复公司" to mapOf(AppLanguage.Zh to "正规数据恢复公司", AppLanguage.En to "Certified Recovery Company"),
    "客服在线时间周一到周日早9:00-晚24:00" to mapOf(
        AppLanguage.Zh to "客服在线时间周一到周日早9:00-晚24:00",
        AppLanguage.En to "Online Mon-Sun 9:00-24:00"
    ),
    "内容" to mapOf(AppLanguage.Zh to "内容", AppLanguage.En to "Content"),
    "图片" to mapOf(AppLanguage.Zh to "图片", AppLanguage.En to "Image"),
    "确认订单" to mapOf(AppLanguage.Zh to "确认订单", AppLanguage.En to "Confirm Order"),
    "已获得" to mapOf(AppLanguage.Zh to "已获得", AppLanguage.En to "Obtained"),
    "会员权益校验中，请稍后" to mapOf(
        AppLanguage.Zh to "会员权益校验中，请稍后",
        AppLanguage.En to "Checking member benefits. Please wait."
    ),
    "会员权益校验失败，请稍后重试" to mapOf(
        AppLanguage.Zh to "会员权益校验失败，请稍后重试",
        AppLanguage.En to "Failed to check member benefits. Please try again later."
    ),
    "您已拥有该会员权益，无需重复下单" to mapOf(
        AppLanguage.Zh to "您已拥有该会员权益，无需重复下单",
        AppLanguage.En to "You already have this member benefit. No need to order again."
    ),
    "去绑定" to mapOf(AppLanguage.Zh to "去绑定", AppLanguage.En to "Bind Now"),
    "支付成功" to mapOf(AppLanguage.Zh to "支付成功", AppLanguage.En to "Payment Successful"),
    "支付已完成，建议绑定手机号，方便工程师联系您处理订单。" to mapOf(
        AppLanguage.Zh to "支付已完成，建议绑定手机号，方便工程师联系您处理订单。",
        AppLanguage.En to "Payment is complete. Bind a phone number so the engineer can contact you."
    ),
    "支付已完成，建议绑定账号手机号，方便工程师联系您处理订单。" to mapOf(
        AppLanguage.Zh to "支付已完成，建议绑定账号手机号，方便工程师联系您处理订单。",
        AppLanguage.En to "Payment is complete. Bind your account phone so the engineer can contact you."
    ),
    "请绑定手机号，方便工程师联系您处理订单" to mapOf(
        AppLanguage.Zh to "请绑定手机号，方便工程师联系您处理订单",
        AppLanguage.En to "Bind a phone number so the engineer can contact you"
    ),
    "手机号" to mapOf(AppLanguage.Zh to "手机号", AppLanguage.En to "Phone"),
    "账号信息" to mapOf(AppLanguage.Zh to "账号信息", AppLanguage.En to "Account"),
    "微信" to mapOf(AppLanguage.Zh to "微信", AppLanguage.En to "WeChat"),
    "已绑定" to mapOf(AppLanguage.Zh to "已绑定", AppLanguage.En to "Bound"),
    "未绑定" to mapOf(AppLanguage.Zh to "未绑定", AppLanguage.En to "Not bound"),
    "账号绑定" to mapOf(AppLanguage.Zh to "账号绑定", AppLanguage.En to "Account Binding"),
    "微信绑定成功" to mapOf(AppLanguage.Zh to "微信绑定成功", AppLanguage.En to "WeChat bound successfully"),
    "微信绑定失败" to mapOf(AppLanguage.Zh to "微信绑定失败", AppLanguage.En to "Failed to bind WeChat"),
    "请填写手机号" to mapOf(AppLanguage.Zh to "请填写手机号", AppLanguage.En to "Enter phone number"),
    "验证码" to mapOf(AppLanguage.Zh to "验证码", AppLanguage.En to "Code"),
    "秒后重新发送" to mapOf(AppLanguage.Zh to "秒后重新发送", AppLanguage.En to "s to resend"),
    "确认绑定" to mapOf(AppLanguage.Zh to "确认绑定", AppLanguage.En to "Confirm Binding"),
    "绑定后会自动登录并继承当前游客订单" to mapOf(
        AppLanguage.Zh to "绑定后会自动登录并继承当前游客订单",
        AppLanguage.En to "After binding, you will be logged in and keep this guest order"
    ),
    "绑定后账号资料会同步更新" to mapOf(
        AppLanguage.Zh to "绑定后账号资料会同步更新",
        AppLanguage.En to "Account profile will update after binding"
    ),
    "请选择支付方式" to mapOf(AppLanguage.Zh to "请选择支付方式", AppLanguage.En to "Please select a payment method"),
    "游客身份生成失败，请稍后重试" to mapOf(
        AppLanguage.Zh to "游客身份生成失败，请稍后重试",
        AppLanguage.En to "Failed to create guest identity. Please try again later."
    ),
    "项目或套餐信息缺失，无法下单" to mapOf(
        AppLanguage.Zh to "项目或套餐信息缺失，无法下单",
        AppLanguage.En to "Project or plan information is missing. Cannot place order."
    ),
    "会员套餐信息缺失" to mapOf(
        AppLanguage.Zh to "会员套餐信息缺失",
        AppLanguage.En to "Service package information is missing"
    ),
    "订单已创建，但缺少游客支付凭证，请到订单页稍后处理" to mapOf(
        AppLanguage.Zh to "订单已创建，但缺少游客支付凭证，请到订单页稍后处理",
        AppLanguage.En to "Order created, but guest payment credential is missing. Handle it later from Orders."
    ),
    "会员订单已创建，但缺少游客支付凭证，请到订单页稍后处理" to mapOf(
        AppLanguage.Zh to "会员订单已创建，但缺少游客支付凭证，请到订单页稍后处理",
        AppLanguage.En to "Service package order created, but guest payment credential is missing. Handle it later from Orders."
    ),
    "订单创建失败" to mapOf(AppLanguage.Zh to "订单创建失败", AppLanguage.En to "Failed to create order"),
    "恢复项目不存在" to mapOf(AppLanguage.Zh to "恢复项目不存在", AppLanguage.En to "Recovery project not found"),
    "恢复套餐不存在" to mapOf(AppLanguage.Zh to "恢复套餐不存在", AppLanguage.En to "Recovery plan not found"),
    "缺少恢复项目或套餐" to mapOf(AppLanguage.Zh to "缺少恢复项目或套餐", AppLanguage.En to "Recovery project or plan is missing"),
    "无效的服务套餐类型" to mapOf(AppLanguage.Zh to "无效的服务套餐类型", AppLanguage.En to "Invalid service plan type"),
    "会员订单创建失败" to mapOf(AppLanguage.Zh to "会员订单创建失败", AppLanguage.En to "Failed to create service package order"),
    "订单信息缺失，无法发起支付" to mapOf(AppLanguage.Zh to "订单信息缺失，无法发起支付", AppLanguage.En to "Order information is missing. Cannot start payment."),
    "支付宝下单失败" to mapOf(AppLanguage.Zh to "支付宝下单失败", AppLanguage.En to "Failed to create Alipay order"),
    "支付宝支付调起失败" to mapOf(AppLanguage.Zh to "支付宝支付调起失败", AppLanguage.En to "Failed to launch Alipay"),
    "已取消支付宝支付，订单仍为待付款，可稍后继续支付或手动取消" to mapOf(
        AppLanguage.Zh to "已取消支付宝支付，订单仍为待付款，可稍后继续支付或手动取消",
        AppLanguage.En to "Alipay was cancelled. The order remains unpaid and can be paid or cancelled later."
    ),
    "微信下单失败" to mapOf(AppLanguage.Zh to "微信下单失败", AppLanguage.En to "Failed to create WeChat Pay order"),
    "微信支付超时，请稍后刷新订单状态" to mapOf(
        AppLanguage.Zh to "微信支付超时，请稍后刷新订单状态",
        AppLanguage.En to "WeChat Pay timed out. Refresh order status later."
    ),
    "微信支付调起失败" to mapOf(AppLanguage.Zh to "微信支付调起失败", AppLanguage.En to "Failed to launch WeChat Pay"),
    "已取消微信支付，订单仍为待付款，可稍后继续支付或手动取消" to mapOf(
        AppLanguage.Zh to "已取消微信支付，订单仍为待付款，可稍后继续支付或手动取消",
        AppLanguage.En to "WeChat Pay was cancelled. The order remains unpaid and can be paid or cancelled later."
    ),
    "暂不支持该扫码支付方式" to mapOf(
        AppLanguage.Zh to "暂不支持该扫码支付方式",
        AppLanguage.En to "This QR payment method is not supported yet"
    ),
    "该支付方式暂未启用，请选择其他支付方式" to mapOf(
        AppLanguage.Zh to "该支付方式暂未启用，请选择其他支付方式",
        AppLanguage.En to "This payment method is not enabled. Choose another method."
    ),
    "该支付方式暂不可用，请选择其他支付方式" to mapOf(
        AppLanguage.Zh to "该支付方式暂不可用，请选择其他支付方式",
        AppLanguage.En to "This payment method is unavailable. Choose another method."
    ),
    "支付服务配置异常，请联系客服处理" to mapOf(
        AppLanguage.Zh to "支付服务配置异常，请联系客服处理",
        AppLanguage.En to "Payment service configuration is unavailable. Contact support."
    ),
    "当前套餐不支持该支付方式" to mapOf(
        AppLanguage.Zh to "当前套餐不支持该支付方式",
        AppLanguage.En to "This plan does not support the selected payment method."
    ),
    "支付二维码生成失败" to mapOf(
        AppLanguage.Zh to "支付二维码生成失败",
        AppLanguage.En to "Failed to generate payment QR code"
    ),
    "订单信息缺失，无法确认支付" to mapOf(
        AppLanguage.Zh to "订单信息缺失，无法确认支付",
        AppLanguage.En to "Order information is missing. Cannot confirm payment."
    ),
    "支付成功，请联系客服开始恢复" to mapOf(
        AppLanguage.Zh to "支付成功，请联系客服开始恢复",
        AppLanguage.En to "Payment successful. Contact support to start recovery."
    ),
    "支付成功！" to mapOf(AppLanguage.Zh to "支付成功！", AppLanguage.En to "Payment successful!"),
    "未检测到支付成功，请稍后在订单列表刷新" to mapOf(
        AppLanguage.Zh to "未检测到支付成功，请稍后在订单列表刷新",
        AppLanguage.En to "Payment was not detected. Refresh the Orders list later."
    ),
    "支付处理中，请稍后刷新订单状态" to mapOf(
        AppLanguage.Zh to "支付处理中，请稍后刷新订单状态",
        AppLanguage.En to "Payment is processing. Refresh order status later."
    ),
    "支付处理中，请稍后刷新会员状态" to mapOf(
        AppLanguage.Zh to "支付处理中，请稍后刷新会员状态",
        AppLanguage.En to "Payment is processing. Refresh service package status later."
    ),
    "支付宝已返回成功，订单状态稍后自动更新" to mapOf(
        AppLanguage.Zh to "支付宝已返回成功，订单状态稍后自动更新",
        AppLanguage.En to "Alipay returned success. Order status will update shortly."
    ),
    "微信已返回成功，订单状态稍后自动更新" to mapOf(
        AppLanguage.Zh to "微信已返回成功，订单状态稍后自动更新",
        AppLanguage.En to "WeChat returned success. Order status will update shortly."
    ),
    "支付宝已返回成功，会员状态稍后自动更新" to mapOf(
        AppLanguage.Zh to "支付宝已返回成功，会员状态稍后自动更新",
        AppLanguage.En to "Alipay returned success. Service package status will update shortly."
    ),
    "微信已返回成功，会员状态稍后自动更新" to mapOf(
        AppLanguage.Zh to "微信已返回成功，会员状态稍后自动更新",
        AppLanguage.En to "WeChat returned success. Service package status will update shortly."
    ),
    "订单信息缺失，无法绑定手机号" to mapOf(
        AppLanguage.Zh to "订单信息缺失，无法绑定手机号",
        AppLanguage.En to "Order information is missing. Cannot bind phone."
    ),
    "游客订单访问凭证缺失，请稍后重试" to mapOf(
        AppLanguage.Zh to "游客订单访问凭证缺失，请稍后重试",
        AppLanguage.En to "Guest order credential is missing. Please try again later."
    ),
    "手机号绑定成功，请联系客服开始恢复" to mapOf(
        AppLanguage.Zh to "手机号绑定成功，请联系客服开始恢复",
        AppLanguage.En to "Phone bound successfully. Contact support to start recovery."
    ),
    "登录状态失效，请重新登录后绑定手机号" to mapOf(
        AppLanguage.Zh to "登录状态失效，请重新登录后绑定手机号",
        AppLanguage.En to "Login expired. Please log in again before binding a phone number."
    ),
    "手机号已绑定，但自动登录信息未返回，请使用手机号登录" to mapOf(
        AppLanguage.Zh to "手机号已绑定，但自动登录信息未返回，请使用手机号登录",
        AppLanguage.En to "Phone bound, but auto-login info was not returned. Please log in with phone."
    ),
    "验证码错误或已过期" to mapOf(AppLanguage.Zh to "验证码错误或已过期", AppLanguage.En to "Code is invalid or expired"),
    "此账号已被使用，请重试" to mapOf(
        AppLanguage.Zh to "此账号已被使用，请重试",
        AppLanguage.En to "This account is already used. Please try again."
    ),
    "网络连接失败，请检查网络" to mapOf(
        AppLanguage.Zh to "网络连接失败，请检查网络",
        AppLanguage.En to "Network failed. Check your connection."
    ),
    "服务异常，请稍后重试" to mapOf(
        AppLanguage.Zh to "服务异常，请稍后重试",
        AppLanguage.En to "Service is unavailable. Please try again later."
    ),
    "操作失败，请重试" to mapOf(AppLanguage.Zh to "操作失败，请重试", AppLanguage.En to "Operation failed. Please try again."),
    "登录状态失效，请重新登录" to mapOf(
        AppLanguage.Zh to "登录状态失效，请重新登录",
        AppLanguage.En to "Login expired. Please log in again."
    ),
    "用户资料加载失败" to mapOf(AppLanguage.Zh to "用户资料加载失败", AppLanguage.En to "Failed to load profile"),
    "会员套餐加载失败" to mapOf(AppLanguage.Zh to "会员套餐加载失败", AppLanguage.En to "Failed to load service packages"),
    "会员内容加载失败" to mapOf(AppLanguage.Zh to "会员内容加载失败", AppLanguage.En to "Failed to load service package content"),
    "会员套餐加载中" to mapOf(AppLanguage.Zh to "会员套餐加载中", AppLanguage.En to "Loading packages"),
    "暂无可购买会员套餐" to mapOf(AppLanguage.Zh to "暂无可购买会员套餐", AppLanguage.En to "No packages available"),
    "开通" to mapOf(AppLanguage.Zh to "开通", AppLanguage.En to "Buy"),
    "注销后，您的账号资料、订单记录、服务套餐及相关服务数据将被删除或不可恢复。请确认您已理解并自愿承担注销账号产生的影响。" to mapOf(
        AppLanguage.Zh to "注销后，您的账号资料、订单记录、服务套餐及相关服务数据将被删除或不可恢复。请确认您已理解并自愿承担注销账号产生的影响。",
        AppLanguage.En to "After deletion, your account profile, orders, service packages, and related service data will be deleted or unrecoverable. Please confirm you understand the impact."
    ),
    "我已阅读并同意注销免责说明" to mapOf(
        AppLanguage.Zh to "我已阅读并同意注销免责说明",
        AppLanguage.En to "I have read and agree to the deletion disclaimer"
    ),
    "秒后可确认注销" to mapOf(
        AppLanguage.Zh to "秒后可确认注销",
        AppLanguage.En to "s until deletion can be confirmed"
    ),
    "暂不注销" to mapOf(AppLanguage.Zh to "暂不注销", AppLanguage.En to "Not Now"),
    "注销中" to mapOf(AppLanguage.Zh to "注销中", AppLanguage.En to "Deleting"),
    "确认注销" to mapOf(AppLanguage.Zh to "确认注销", AppLanguage.En to "Confirm Delete"),
    "欢迎来到极风数据恢复" to mapOf(
        AppLanguage.Zh to "欢迎来到极风数据恢复",
        AppLanguage.En to "Welcome to Jifeng Data Recovery"
    ),
    "请输入手机号" to mapOf(AppLanguage.Zh to "请输入手机号", AppLanguage.En to "Phone number"),
    "请输入验证码" to mapOf(AppLanguage.Zh to "请输入验证码", AppLanguage.En to "Verification code"),
    "获取验证码" to mapOf(AppLanguage.Zh to "获取验证码", AppLanguage.En to "Get Code"),
    "立即登录" to mapOf(AppLanguage.Zh to "立即登录", AppLanguage.En to "Log In"),
    "极风" to mapOf(AppLanguage.Zh to "极风", AppLanguage.En to "Jifeng"),
    "全能恢复，安全护航" to mapOf(
        AppLanguage.Zh to "全能恢复，安全护航",
        AppLanguage.En to "All-in-one recovery, safer support"
    ),
    "极速数据恢复：快扫快取，失而复得！" to mapOf(
        AppLanguage.Zh to "极速数据恢复：快扫快取，失而复得！",
        AppLanguage.En to "Fast data recovery: scan quickly, recover quickly"
    ),
    "其它登录方式" to mapOf(AppLanguage.Zh to "其它登录方式", AppLanguage.En to "Other login methods"),
    "我已阅读并同意" to mapOf(AppLanguage.Zh to "我已阅读并同意", AppLanguage.En to "I have read and agree to"),
    "、" to mapOf(AppLanguage.Zh to "、", AppLanguage.En to ","),
    "和" to mapOf(AppLanguage.Zh to "和", AppLanguage.En to "and"),
    "以及" to mapOf(AppLanguage.Zh to "以及", AppLanguage.En to "and"),
    "《用户协议》" to mapOf(AppLanguage.Zh to "《用户协议》", AppLanguage.En to "User Agreement"),
    "《隐私协议》" to mapOf(AppLanguage.Zh to "《隐私协议》", AppLanguage.En to "Privacy Policy"),
    "《数据恢复协议》" to mapOf(AppLanguage.Zh to "《数据恢复协议》", AppLanguage.En to "Data Recovery Agreement"),
    "请先阅读并同意相关协议" to mapOf(AppLanguage.Zh to "请先阅读并同意相关协议", AppLanguage.En to "Please read and agree to the agreements first"),
    "请先阅读并同意《用户协议》《隐私协议》《数据恢复协议》" to mapOf(
        AppLanguage.Zh to "请先阅读并同意《用户协议》《隐私协议》《数据恢复协议》",
        AppLanguage.En to "Please read and agree to the User Agreement, Privacy Policy, and Data Recovery Agreement"
    ),
    "请输入正确的手机号码" to mapOf(
        AppLanguage.Zh to "请输入正确的手机号码",
        AppLanguage.En to "Please enter a valid phone number"
    ),
    "请输入正确的验证码" to mapOf(
        AppLanguage.Zh to "请输入正确的验证码",
        AppLanguage.En to "Please enter a valid verification code"
    ),
    "请输入4-6位数字验证码" to mapOf(
        AppLanguage.Zh to "请输入4-6位数字验证码",
        AppLanguage.En to "Please enter a 4-6 digit code"
    ),
    "验证码已发送：" to mapOf(AppLanguage.Zh to "验证码已发送：", AppLanguage.En to "Code sent: "),
    "验证码已发送，请查收短信" to mapOf(
        AppLanguage.Zh to "验证码已发送，请查收短信",
        AppLanguage.En to "Code sent. Please check your messages"
    ),
    "验证码发送失败" to mapOf(AppLanguage.Zh to "验证码发送失败", AppLanguage.En to "Failed to send code"),
    "发送频繁，请稍后再试" to mapOf(
        AppLanguage.Zh to "发送频繁，请稍后再试",
        AppLanguage.En to "Code requested too often. Please try again later"
    ),
    "登录失败，请稍后重试" to mapOf(
        AppLanguage.Zh to "登录失败，请稍后重试",
        AppLanguage.En to "Login failed. Please try again later"
    ),
    "微信登录失败，请稍后重试" to mapOf(
        AppLanguage.Zh to "微信登录失败，请稍后重试",
        AppLanguage.En to "WeChat login failed. Please try again later"
    ),
    "微信登录超时，请重新登录" to mapOf(
        AppLanguage.Zh to "微信登录超时，请重新登录",
        AppLanguage.En to "WeChat login timed out. Please try again"
    ),
    "请先安装微信后再使用微信登录" to mapOf(
        AppLanguage.Zh to "请先安装微信后再使用微信登录",
        AppLanguage.En to "Install WeChat before using WeChat Login"
    ),
    "微信登录正在处理中，请稍后" to mapOf(
        AppLanguage.Zh to "微信登录正在处理中，请稍后",
        AppLanguage.En to "WeChat login is in progress. Please wait"
    ),
    "当前无法打开微信登录，请稍后再试" to mapOf(
        AppLanguage.Zh to "当前无法打开微信登录，请稍后再试",
        AppLanguage.En to "Unable to open WeChat login now. Try again later"
    ),
    "已取消微信登录" to mapOf(
        AppLanguage.Zh to "已取消微信登录",
        AppLanguage.En to "WeChat login cancelled"
    ),
    "微信授权失败，请重新授权" to mapOf(
        AppLanguage.Zh to "微信授权失败，请重新授权",
        AppLanguage.En to "WeChat authorization failed. Try again"
    ),
    "当前微信版本不支持登录，请升级微信后重试" to mapOf(
        AppLanguage.Zh to "当前微信版本不支持登录，请升级微信后重试",
        AppLanguage.En to "This WeChat version does not support login. Please update WeChat"
    ),
    "微信登录响应无效" to mapOf(
        AppLanguage.Zh to "微信登录响应无效",
        AppLanguage.En to "Invalid WeChat login response"
    ),
    "微信登录校验失败，请重新登录" to mapOf(
        AppLanguage.Zh to "微信登录校验失败，请重新登录",
        AppLanguage.En to "WeChat login verification failed. Log in again"
    ),
    "微信未返回授权码，请重新登录" to mapOf(
        AppLanguage.Zh to "微信未返回授权码，请重新登录",
        AppLanguage.En to "WeChat did not return an auth code. Log in again"
    ),
    "微信未返回用户标识，请重新登录" to mapOf(
        AppLanguage.Zh to "微信未返回用户标识，请重新登录",
        AppLanguage.En to "WeChat did not return a user identity. Log in again"
    ),
    "三方登录暂未开放，请使用手机号登录" to mapOf(
        AppLanguage.Zh to "三方登录暂未开放，请使用手机号登录",
        AppLanguage.En to "Third-party login is unavailable. Please use phone login"
    ),
    "微信登录服务暂不可用，请联系客服处理" to mapOf(
        AppLanguage.Zh to "微信登录服务暂不可用，请联系客服处理",
        AppLanguage.En to "WeChat login is unavailable. Please contact support"
    ),
    "协议内容加载失败" to mapOf(AppLanguage.Zh to "协议内容加载失败", AppLanguage.En to "Failed to load agreement"),
    "协议内容加载失败，请稍后重试" to mapOf(
        AppLanguage.Zh to "协议内容加载失败，请稍后重试",
        AppLanguage.En to "Failed to load agreement. Please try again."
    ),
    "协议提示" to mapOf(AppLanguage.Zh to "协议提示", AppLanguage.En to "Agreement Notice"),
    "登录视为您已同意" to mapOf(AppLanguage.Zh to "登录视为您已同意", AppLanguage.En to "By logging in, you agree to"),
    "不同意" to mapOf(AppLanguage.Zh to "不同意", AppLanguage.En to "Disagree"),
    "同意并继续" to mapOf(AppLanguage.Zh to "同意并继续", AppLanguage.En to "Agree and Continue"),
    "权限使用说明" to mapOf(AppLanguage.Zh to "权限使用说明", AppLanguage.En to "Permission Usage Notice"),
    "权限使用说明正文" to mapOf(
        AppLanguage.Zh to "为正常使用客服咨询、问题反馈、登录支付功能，本应用需获取以下权限：\n相册权限：反馈问题上传图片截图\n存储权限：读取存储空间信息，协助排查设备问题\n麦克风权限：发送语音消息与客服沟通\n网络权限：账号登录、在线支付、客服聊天、加载教程\n所有权限仅用于本 APP 相关业务，您可前往系统设置随时关闭对应权限。",
        AppLanguage.En to "To use customer support, feedback, login, and payment features normally, this app may need the following permissions:\nPhotos: upload screenshots or images when submitting feedback.\nStorage: read storage information to help troubleshoot device issues.\nMicrophone: send voice messages to customer support.\nNetwork: account login, online payment, support chat, and loading guides.\nAll permissions are used only for this app's related services. You can disable them in system settings at any time."
    ),
    "我知道了" to mapOf(AppLanguage.Zh to "我知道了", AppLanguage.En to "Got it"),
    "正在加载协议内容" to mapOf(AppLanguage.Zh to "正在加载协议内容", AppLanguage.En to "Loading agreement"),
    "暂无协议内容" to mapOf(AppLanguage.Zh to "暂无协议内容", AppLanguage.En to "No agreement content"),
    "加载中..." to mapOf(AppLanguage.Zh to "加载中...", AppLanguage.En to "Loading..."),
    "暂无内容" to mapOf(AppLanguage.Zh to "暂无内容", AppLanguage.En to "No content"),
    "返回" to mapOf(AppLanguage.Zh to "返回", AppLanguage.En to "Back"),
    "继续恢复" to mapOf(AppLanguage.Zh to "继续恢复", AppLanguage.En to "Continue Recovery"),
    "仍要退出" to mapOf(AppLanguage.Zh to "仍要退出", AppLanguage.En to "Exit Anyway"),
    "如果旧数据被覆盖，数据将永久丢失。建议您在数据完全丢失前尽快采取行动，以增加数据恢复成功的可能性。" to mapOf(
        AppLanguage.Zh to "如果旧数据被覆盖，数据将永久丢失。建议您在数据完全丢失前尽快采取行动，以增加数据恢复成功的可能性。",
        AppLanguage.En to "If old data is overwritten, it will be permanently lost. Act as soon as possible before the data is fully lost to improve the chance of successful recovery."
    ),
    "刷新" to mapOf(AppLanguage.Zh to "刷新", AppLanguage.En to "Refresh"),
    "发送" to mapOf(AppLanguage.Zh to "发送", AppLanguage.En to "Send"),
    "帮助中心" to mapOf(AppLanguage.Zh to "帮助中心", AppLanguage.En to "Help Center"),
    "帮助详情" to mapOf(AppLanguage.Zh to "帮助详情", AppLanguage.En to "Help Details"),
    "帮助内容加载失败" to mapOf(AppLanguage.Zh to "帮助内容加载失败", AppLanguage.En to "Failed to load help content"),
    "猜你想问" to mapOf(AppLanguage.Zh to "猜你想问", AppLanguage.En to "You May Ask"),
    "换一换" to mapOf(AppLanguage.Zh to "换一换", AppLanguage.En to "Refresh"),
    "资料库" to mapOf(AppLanguage.Zh to "资料库", AppLanguage.En to "Knowledge Base"),
    "点击问题或输入关键词，自动匹配资料库回复" to mapOf(
        AppLanguage.Zh to "点击问题或输入关键词，自动匹配资料库回复",
        AppLanguage.En to "Tap a question or enter keywords to match answers"
    ),
    "输入问题，快速匹配帮助内容" to mapOf(
        AppLanguage.Zh to "输入问题，快速匹配帮助内容",
        AppLanguage.En to "Enter a question to find help quickly"
    ),
    "请描述您想查询的问题..." to mapOf(
        AppLanguage.Zh to "请描述您想查询的问题...",
        AppLanguage.En to "Describe your question..."
    ),
    "智能匹配" to mapOf(AppLanguage.Zh to "智能匹配", AppLanguage.En to "Smart Match"),
    "您好，这里是资料库。我会根据帮助内容为您匹配相关说明，欢迎向我提问！" to mapOf(
        AppLanguage.Zh to "您好，这里是资料库。我会根据帮助内容为您匹配相关说明，欢迎向我提问！",
        AppLanguage.En to "Hi, this is the knowledge base. Ask me a question and I will match relevant help content."
    ),
    "资料库暂时没有可匹配的内容。你可以换个说法再试；如果涉及具体订单、退款或账号状态，可以再联系人工客服处理。" to mapOf(
        AppLanguage.Zh to "资料库暂时没有可匹配的内容。你可以换个说法再试；如果涉及具体订单、退款或账号状态，可以再联系人工客服处理。",
        AppLanguage.En to "No matching knowledge-base content yet. Try another wording. For order, refund, or account issues, contact support."
    ),
    "暂时没有匹配到很准确的帮助内容，请换个说法再试。" to mapOf(
        AppLanguage.Zh to "暂时没有匹配到很准确的帮助内容，请换个说法再试。",
        AppLanguage.En to "No accurate match found. Try another wording."
    ),
    "我从资料库匹配到这个问题：\n\n" to mapOf(
        AppLanguage.Zh to "我从资料库匹配到这个问题：\n\n",
        AppLanguage.En to "I found this answer:\n\n"
    )
)
