package com.caltero.app.ui.ads

class AdsCenterItemTypeLambda(
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Indexing throws for an out-of-range index; every item reports a null content type.
        items[index]
        return null
    }
}
