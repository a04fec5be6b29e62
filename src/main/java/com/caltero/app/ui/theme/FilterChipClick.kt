package com.caltero.app.ui.theme

/** Click handler that selects the given filter chip item. */
internal class FilterChipClick(
    private val onSelect: (String) -> Unit,
    private val item: String,
) : () -> Unit {
    /**
     * Forwards the chip text captured at construction, not a value read at click time.
     */
    override fun invoke(): Unit = onSelect(item)
}
