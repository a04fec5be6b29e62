package com.caltero.app.ui.order

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableIntState

internal class ConfirmFabricCallback(
    private val context: Context,
    private val refreshTrigger: MutableIntState
) : (Boolean, String?) -> Unit {
    override fun invoke(ok: Boolean, errorMsg: String?) {
        if (ok) {
            Toast.makeText(context, "دریافت پارچه تایید و کار سوزن\u200cدوزی آغاز شد", Toast.LENGTH_SHORT).show()
            val current = refreshTrigger.value
            refreshTrigger.value = current + 1
        } else {
            Toast.makeText(context, errorMsg ?: "خطا در تایید دریافت پارچه", Toast.LENGTH_SHORT).show()
        }
    }
}
