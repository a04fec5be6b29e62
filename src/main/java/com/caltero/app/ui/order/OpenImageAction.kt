package com.caltero.app.ui.order

/**
 * Opens this order image by passing its URL to the click handler.
 */
private class OpenImageAction(
    private val onImageClick: (String) -> Unit,
    private val imgUrl: String
) : () -> Unit {
    override fun invoke() {
        onImageClick(imgUrl)
    }
}
