package com.caltero.app.ui.order

/**
 * Writes the title field unchanged; no trimming or length limit.
 */
internal class PrTitleSetter(
    private val prTitle: androidx.compose.runtime.MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(text: String) {
        prTitle.value = text
    }

}
