/*
 * Sorts posts by id in descending order, highest id first.
 */
package com.caltero.app.storage

import com.caltero.app.core.PostDto

internal class PostsByIdDescending : Comparator<PostDto> {
    override fun compare(a: PostDto, b: PostDto): Int = compareValues(b.id, a.id)
}
