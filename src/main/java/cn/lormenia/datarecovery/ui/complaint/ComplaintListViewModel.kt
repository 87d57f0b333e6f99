/*
 * Loads after-sale records for the complaint list screen and exposes them as a read-only StateFlow
 * of ComplaintListUiState. Each refresh call launches a coroutine in viewModelScope. It marks the
 * state as loading, then fetches after-sale services and orders from the two repositories. It
 * merges them with mergeAfterSaleRecordsForDisplay and replaces the state with the result. A
 * failed fetch becomes an empty list, so the screen still shows whatever the other source
 * returned.
 */
package cn.lormenia.datarecovery.ui.complaint

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cn.lormenia.datarecovery.data.complaint.ComplaintRepository
import cn.lormenia.datarecovery.data.order.OrderItemDto
import cn.lormenia.datarecovery.data.order.OrderRepository
import cn.lormenia.datarecovery.data.order.ServiceRequestItemDto
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * 售后记录 ViewModel：
 * - refresh：仅刷新售后记录；
 * - 不负责投诉/退款提交与图片上传。
 */
class ComplaintListViewModel(
    private val complaintRepository: ComplaintRepository = ComplaintRepository(),
    private val orderRepository: OrderRepository = OrderRepository()
) : ViewModel() {

    /**
     * Only refresh writes this state; views collect the read-only uiState.
     */
    private val _uiState = MutableStateFlow(ComplaintListUiState())
    val uiState: StateFlow<ComplaintListUiState> = _uiState.asStateFlow()

    fun refresh(authorization: String?, guestId: String? = null) {
        // Blank strings are treated like null, so "" or "  " counts as not signed in.
        val tokenForHeader = authorization?.takeIf { it.isNotBlank() }
        val guest = guestId?.takeIf { it.isNotBlank() }
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, errorMessage = null) }
            // The services list needs a token; without one, no request is made and the list is
            // empty.
            val servicesResult = if (tokenForHeader != null) {
                complaintRepository.listAfterSaleServices(tokenForHeader)
            } else {
                Result.success(emptyList<ServiceRequestItemDto>())
            }
            // Orders load for a signed-in user or a guest; when a token exists the guest id is
            // dropped, so only one identity is sent.
            val ordersResult = if (tokenForHeader != null || guest != null) {
                orderRepository.loadOrders(
                    authorization = tokenForHeader,
                    guestId = if (tokenForHeader == null) guest else null
                )
            } else {
                Result.success(emptyList<OrderItemDto>())
            }
            // A failure here yields an empty list rather than aborting, so records from the other
            // source still show.
            val services = servicesResult.getOrElse { emptyList() }
            val orders = ordersResult.getOrElse { emptyList() }
            val records = mergeAfterSaleRecordsForDisplay(services, orders)
            // Errors are reported only for signed-in users; guest and anonymous failures leave
            // errorMessage null.
            val err = if (tokenForHeader != null) {
                friendlyAfterSaleRecordLoadError(
                    servicesResult.exceptionOrNull(),
                    ordersResult.exceptionOrNull()
                )
            } else {
                null
            }
            // The whole state is replaced, so any field not passed here returns to its
            // ComplaintListUiState default.
            _uiState.value = ComplaintListUiState(
                isLoading = false,
                records = records,
                errorMessage = err
            )
        }
    }
}
