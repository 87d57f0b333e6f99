package cn.lormenia.datarecovery.ui.complaint

/**
 * 图片列表默认的 contentType：对任意元素都返回 null。
 */
internal val ComplaintRefundImageNullType = { _: ComplaintRefundUploadedImage? -> null }
