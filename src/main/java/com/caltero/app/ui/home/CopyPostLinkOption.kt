package com.caltero.app.ui.home

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.caltero.app.models.Post

/**
 * Copies the post's share link to the clipboard and confirms with a short toast.
 */
internal class CopyPostLinkOption(
    private val context: Context,
    private val activePost: Post,
    private val selectedPostForOptions: MutableState<Post?>,
) : () -> Unit {
    override fun invoke() {
        // Closing the sheet first means the toast shows without the sheet over it.
        selectedPostForOptions.value = null
        val clip = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clip.setPrimaryClip(
            ClipData.newPlainText(
                "Post Link",
                "https://share.example/p/${activePost.slug.ifBlank { activePost.id.toString() }}",
            ),
        )
        Toast.makeText(
            context,
            "لینک پست در حافظه کپی شد",
            Toast.LENGTH_SHORT,
        ).show()
    }
}
