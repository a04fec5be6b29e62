package com.caltero.app.ui.home

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.caltero.app.models.Post

/**
 * Closes the options sheet and shows a report confirmation toast; it sends nothing itself.
 */
internal class ReportSubmittedToast(
    private val context: Context,
    private val selectedPostForOptions: MutableState<Post?>,
) : () -> Unit {
    override fun invoke() {
        selectedPostForOptions.value = null
        Toast.makeText(
            context,
            "گزارش شما ثبت شد و به پشتیبانی ارجاع گردید",
            Toast.LENGTH_SHORT,
        ).show()
    }
}
