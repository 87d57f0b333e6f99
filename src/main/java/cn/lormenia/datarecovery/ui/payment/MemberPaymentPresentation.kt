/*
 * Pairs a payment method's label key with its accent colour.
 */
package cn.lormenia.datarecovery.ui.payment

import androidx.compose.ui.graphics.Color

internal data class MemberPaymentPresentation(
    val label: String,
    val color: Color
)
