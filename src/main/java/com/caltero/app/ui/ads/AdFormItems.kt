package com.caltero.app.ui.ads

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Link
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

/**
 * The four ad draft fields; each edit goes to its change callback, and the caller holds the
 * values.
 */
@Composable
fun AdsDetailsForm(
    title: String,
    caption: String,
    ctaText: String,
    redirectUrl: String,
    onTitleChange: (String) -> Unit,
    onCaptionChange: (String) -> Unit,
    onCtaChange: (String) -> Unit,
    onRedirectChange: (String) -> Unit,
) {
        Column(Modifier.padding(horizontal = 14.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // Each field reports every keystroke to its callback; no trimming or
            // validation happens here.
            AdField(title, onTitleChange, "عنوان تبلیغ", "مثلاً: مانتو مجلسی دست‌دوز")
            Spacer(Modifier.height(9.dp))
            // Caption is the only multi-line field; the rest stay single-line.
            AdField(caption, onCaptionChange, "متن تبلیغ", "جزئیات کوتاه و جذاب...", singleLine = false)
            Spacer(Modifier.height(9.dp))
            // Button text and link share the row equally through weight(1f), each taking half the
            // width after the 9.dp gap.
            Row(horizontalArrangement = Arrangement.spacedBy(9.dp), verticalAlignment = Alignment.Top) {
                AdField(ctaText, onCtaChange, "متن دکمه", "مشاهده", Modifier.weight(1f))
                // The Uri keyboard only changes the input layout and does not check that the text
                // is a valid link.
                AdField(redirectUrl, onRedirectChange, "لینک مقصد", "https://...", Modifier.weight(1f), keyboardType = KeyboardType.Uri, leadingIcon = Icons.Filled.Link)
            }
        }
}
