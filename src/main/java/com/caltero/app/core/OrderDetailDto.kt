/*
 * Groups an order with its related lists into one immutable detail record; every field except
 * order has a default, so only order must be passed.
 */
package com.caltero.app.core

data class OrderDetailDto(
    val order: OrderDto,
    val addressText: String = "",
    val timeline: List<OrderTimelineDto> = emptyList(),
    val progressReports: List<OrderProgressDto> = emptyList(),
    val approvals: List<OrderApprovalDto> = emptyList(),
    val revisions: List<OrderRevisionDto> = emptyList(),
    val shipments: List<OrderShipmentDto> = emptyList(),
    val payments: List<OrderPaymentDto> = emptyList(),
    val dispute: OrderDisputeDto? = null,
    val changeRequests: List<OrderChangeRequestDto> = emptyList(),
    val ratingScore: Int = 0,
    val ratingComment: String = "",
)
