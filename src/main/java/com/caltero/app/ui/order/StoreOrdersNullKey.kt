package com.caltero.app.ui.order

// Content type used for store order items when none is given
object StoreOrdersNullKey : (com.caltero.app.models.StoreOrder) -> Any? {
    /**
     * Returning null gives every store order the same content type.
     */
    override fun invoke(p1: com.caltero.app.models.StoreOrder): Any? = null
}
