package com.caltero.app.ui.order

class StoreOrdersContentType(
    private val contentType: (com.caltero.app.models.StoreOrder) -> Any?,
    private val pendingSo: List<com.caltero.app.models.StoreOrder>
) : ((Int) -> Any?) {
    /**
     * Looks up the content type for the store order at this index in pendingSo.
     */
    override fun invoke(index: Int): Any? {
        return contentType(pendingSo[index])
    }
}
