package com.caltero.app.ui.viewmodel

/**
 * Timeline event type
 */
enum class TimelineType {
    /**
     * Declaration order sets each value's ordinal. Reordering changes ordinal and compareTo
     * results.
     */
    CREATED,
    TAILOR_ACCEPTED,
    TAILOR_DECLINED,
    OFFER_SENT,
    OFFER_ACCEPTED,
    PAYMENT_INITIATED,
    PAYMENT_COMPLETED,
    WORK_STARTED,
    PROGRESS_REPORT,
    READY_FOR_SHIPPING,
    SHIPPED,
    DELIVERED,
    CONFIRMED,
    REVISION_REQUESTED,
    DISPUTED
}
