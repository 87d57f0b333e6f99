package cn.lormenia.datarecovery.ui.help

/** Chat bubble on the help screen; [fromUser] marks messages sent by the user. */
internal data class HelpChatMessageUi(
    val fromUser: Boolean,
    val text: String,
)
