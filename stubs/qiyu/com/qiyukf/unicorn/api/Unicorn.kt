// Stand-in for the Qiyu customer-service chat SDK, which no registry serves: it keeps what the app hands
// to the chat (visitor info, order cards) and shows no chat of its own.
package com.qiyukf.unicorn.api

import android.content.Context

object Unicorn {
    var imageLoader: UnicornImageLoader? = null
        private set

    /** The chat's "pick an order" button: the app says what it opens. */
    var orderPicker: ((Context) -> Unit)? = null
        private set

    var userId: String? = null
        private set

    /** The visitor's info as the JSON text the app sent. */
    var userInfo: String? = null
        private set

    var openChatCount = 0
        private set

    val sentCards = mutableListOf<String>()

    fun init(context: Context, imageLoader: UnicornImageLoader, orderPicker: (Context) -> Unit): Boolean {
        this.imageLoader = imageLoader
        this.orderPicker = orderPicker
        return true
    }

    fun isInit(): Boolean = imageLoader != null

    fun setUserInfo(userId: String, data: String): Boolean {
        if (!isInit() || userId.isBlank()) return false
        this.userId = userId
        userInfo = data
        return true
    }

    /**
     * This stub ignores the context and title and only counts the call. The Qiyu SDK's
     * `openServiceActivity` opens its chat screen under that title.
     */
    fun openServiceActivity(context: Context, title: String): Boolean {
        if (!isInit()) return false
        openChatCount++
        return true
    }

    fun sendCard(card: String): Boolean {
        if (!isInit() || userId == null) return false
        sentCards += card
        return true
    }

    fun logout() {
        userId = null
        userInfo = null
    }
}
