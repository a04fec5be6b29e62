package com.caltero.app.ui.order

/**
 * Opens the timeline entry's image by passing its URL to the handler.
 */
private class OpenTimelineImageAction(
    private val onImageClick: (String) -> Unit,
    private val mUrl: String
) : () -> Unit {
    override fun invoke() {
        onImageClick(mUrl)
    }
}
