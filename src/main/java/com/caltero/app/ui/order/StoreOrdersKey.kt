package com.caltero.app.ui.order

class StoreOrdersKey(
    private val key: (com.caltero.app.models.StoreOrder) -> Any,
    private val pendingSo: List<com.caltero.app.models.StoreOrder>
) : ((Int) -> Any) {
    /**
     * Maps a list index to the caller's key for that store order; index must be in range.
     */
    override fun invoke(index: Int): Any {
        return key(pendingSo[index])
    }
}
