package com.caltero.app.ui.utils

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.caltero.app.ui.navigation.AppNavigator
import java.util.regex.Pattern

object MentionTextHelper {

    // Regex matching usernames prefixed with '@'
    // Username length: 3-30 chars, supporting English letters, numbers, underscores
    private val MENTION_PATTERN = Pattern.compile("(?<![a-zA-Z0-9_])@([a-zA-Z0-9_]{3,30})")

    /**
     * Replaces all @mentions in the input text with styled clickable spans
     * that pass the mentioned username to onMentionClick.
     */
    fun formatMentions(
        context: Context,
        text: String,
        onMentionClick: (String) -> Unit
    ): SpannableString {
        val spannable = SpannableString(text)
        val matcher = MENTION_PATTERN.matcher(text)

        while (matcher.find()) {
            // Group 1 always takes part in a match; the elvis only satisfies the nullable type.
            val username = matcher.group(1) ?: continue
            // Span covers the '@' too, so "@alice" at index 4 spans 4 to 10.
            val start = matcher.start()
            val end = matcher.end()

            // Configure clickable span
            val clickableSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    UiFeedbackUtils.vibrateHaptic(context, 20)
                    onMentionClick(username)
                }

                override fun updateDrawState(ds: TextPaint) {
                    // Super sets link colour and underline first; the lines below override them.
                    super.updateDrawState(ds)
                    // Purple accent, bold, without underline
                    ds.color = Color.parseColor("#c084fc")
                    ds.isUnderlineText = false
                    ds.typeface = Typeface.DEFAULT_BOLD
                }
            }

            // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the link.
            spannable.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        return spannable
    }

    /**
     * Binds the mention formatting directly to any TextView and attaches the click action.
     * Default navigation routes to profile using context's AppNavigator.
     */
    fun applyToTextView(
        textView: TextView,
        text: String,
        onMentionClick: ((String) -> Unit)? = null
    ) {
        val context = textView.context
        // Default navigation works only when the view's context implements AppNavigator; otherwise
        // taps do nothing.
        val clickHandler = onMentionClick ?: { targetUsername ->
            navigateToProfile(context, targetUsername)
        }

        textView.text = formatMentions(context, text, clickHandler)
        // Without LinkMovementMethod, ClickableSpan taps are not delivered.
        textView.movementMethod = LinkMovementMethod.getInstance()
        // Hides the selection tint drawn behind a tapped span.
        textView.highlightColor = Color.TRANSPARENT
    }

    /**
     * Helper to directly wrap a single user profile link click
     */
    fun makeUserClickable(view: View, username: String) {
        if (username.isBlank()) return
        view.isClickable = true
        view.setOnClickListener {
            UiFeedbackUtils.vibrateHaptic(view.context, 20)
            navigateToProfile(view.context, username)
        }
    }

    /**
     * Standard profile nav router
     */
    fun navigateToProfile(context: Context, username: String) {
        // Accepts both "@name" and "name"; with a wrapped context such as a ContextWrapper the
        // type check fails and nothing opens.
        val cleanUsername = username.removePrefix("@").trim()
        if (context is AppNavigator) {
            context.openProfile(cleanUsername)
        }
    }
}
