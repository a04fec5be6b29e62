package com.caltero.app.ui.ads

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Link
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

/**
 * Holds the four ad draft fields as shared MutableState, so edits made in the form are read back
 * by whoever owns the same state objects.
 */
private class AdFormItems(
    private val title: MutableState<String>,
    private val caption: MutableState<String>,
    private val ctaText: MutableState<String>,
    private val link: MutableState<String>,
) {
    @Composable
    fun LazyItemScope.Content() {
        Column(Modifier.padding(horizontal = 14.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // Each field writes straight into its state on every keystroke; no trimming or
            // validation happens here.
            AdField(title.value, { title.value = it }, "عنوان تبلیغ", "مثلاً: مانتو مجلسی دست‌دوز")
            Spacer(Modifier.height(9.dp))
            // Caption is the only multi-line field; the rest stay single-line.
            AdField(caption.value, { caption.value = it }, "متن تبلیغ", "جزئیات کوتاه و جذاب...", singleLine = false)
            Spacer(Modifier.height(9.dp))
            // Button text and link share the row equally through weight(1f), each taking half the
            // width after the 9.dp gap.
            Row(horizontalArrangement = Arrangement.spacedBy(9.dp), verticalAlignment = Alignment.Top) {
                AdField(ctaText.value, { ctaText.value = it }, "متن دکمه", "مشاهده", Modifier.weight(1f))
                // The Uri keyboard only changes the input layout and does not check that the text
                // is a valid link.
                AdField(link.value, { link.value = it }, "لینک مقصد", "https://...", Modifier.weight(1f), keyboardType = KeyboardType.Uri, icon = Icons.Filled.Link)
            }
        }
    }
}
