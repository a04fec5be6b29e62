package com.caltero.app.ui.home

import android.content.Context
import android.widget.Toast

/**
 * Result callback for a post delete: toasts only on success, so a failure and its message are
 * shown nowhere.
 */
internal class DeletePostResultToast(
    private val context: Context,
) : (Boolean, String?) -> Unit {
    override fun invoke(success: Boolean, message: String?) {
        if (success) {
            Toast.makeText(
                context,
                "پست با موفقیت حذف شد",
                Toast.LENGTH_SHORT,
            ).show()
        }
    }
}
