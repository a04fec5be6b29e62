package com.caltero.app.ui.profile

import com.caltero.app.models.Post

/**
 * Index-to-post content type adapter like ContentTypeLambda, with deprecation warnings suppressed.
 */
@Suppress("Deprecation", "DEPRECATION")
class ContentTypeLambdaAlt(
    private val contentType: (Post) -> Any?,
    private val items: List<Post>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
