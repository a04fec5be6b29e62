package com.caltero.app.ui.order

class WorkbenchItemContentType(
    private val contentType: (WorkbenchListItem) -> Any?,
    private val items: List<WorkbenchListItem>
) : (Int) -> Any? {
    /**
     * Same adaptation for content type; a null result is passed through unchanged.
     */
    override fun invoke(idx: Int): Any? = contentType(items[idx])
}
