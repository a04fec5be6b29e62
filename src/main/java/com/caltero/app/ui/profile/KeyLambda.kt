package com.caltero.app.ui.profile

import com.caltero.app.models.Post

/**
 * Maps a grid index to its post's key; index must be valid.
 */
@Suppress("Deprecation", "DEPRECATION")
class KeyLambda(
    private val key: (Post) -> Any,
    private val items: List<Post>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
