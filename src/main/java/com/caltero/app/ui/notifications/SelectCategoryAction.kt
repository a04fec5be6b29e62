package com.caltero.app.ui.notifications

/**
 * Binds one category key so the row can pass a no-argument click handler without capturing a
 * lambda.
 */
internal class SelectCategoryAction(
    private val onSelect: (String) -> Unit,
    private val key: String,
) : () -> Unit {
    override fun invoke() = onSelect(key)
}
