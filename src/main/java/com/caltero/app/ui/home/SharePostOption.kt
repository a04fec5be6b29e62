package com.caltero.app.ui.home

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.MutableState
import com.caltero.app.models.Post

/**
 * Closes the options sheet, then opens the system share chooser with the post's link; subject is
 * the first 40 characters of the caption.
 */
internal class SharePostOption(
    private val context: Context,
    private val selectedPostForOptions: MutableState<Post?>,
    private val activePost: Post,
) : () -> Unit {
    override fun invoke() {
        selectedPostForOptions.value = null
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(
            Intent.EXTRA_SUBJECT,
            activePost.caption.take(40),
        )
        intent.putExtra(
            Intent.EXTRA_TEXT,
            "مشاهده اثر در نژوا:\nhttps://share.example/p/${activePost.slug.ifBlank { activePost.id.toString() }}",
        )
        context.startActivity(Intent.createChooser(intent, "اشتراک\u200cگذاری پست"))
    }
}
