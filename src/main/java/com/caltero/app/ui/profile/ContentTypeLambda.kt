package com.caltero.app.ui.profile

import com.caltero.app.models.Post

/**
 * Maps a grid index to its post's content type; index must be valid.
 */
class ContentTypeLambda(
    private val contentType: (Post) -> Any?,
    private val items: List<Post>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
