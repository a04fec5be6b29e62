package com.caltero.app.ui.tailors

class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Looks up the item at this index and passes it to the key function. An index outside the list
     * throws.
     */
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
