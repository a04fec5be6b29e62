package com.caltero.app.ui.home

import android.content.Context
import androidx.compose.runtime.MutableState
import com.caltero.app.models.Post
import com.caltero.app.repository.CalteroRepository

internal class DeletePostAction(
    private val activePost: Post,
    private val repo: CalteroRepository,
    private val selectedPostForOptions: MutableState<Post?>,
    private val allPosts: MutableState<List<Post>>,
    private val categoryServerPosts: MutableState<List<Post>>,
    private val context: Context,
) : () -> Unit {
    /**
     * Removes the post locally first, then asks the repository to delete it.
     */
    override fun invoke() {
        val postId = activePost.id
        selectedPostForOptions.value = null
        // Drop the post from the local lists before the server call completes
        allPosts.value = allPosts.value.filterNot { it.id == postId }
        categoryServerPosts.value = categoryServerPosts.value.filterNot { it.id == postId }
        repo.deletePost(
            postId,
            DeletePostResultToast(context),
        )
    }
}
