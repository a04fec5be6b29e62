package com.caltero.app.ui.navigation

import android.content.Context
import android.graphics.PorterDuff
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.Theme
import com.caltero.app.ui.components.AtomicHeaderBar

/**
 * Header of the View screens: the [AtomicHeaderBar] (back button, title, subtitle) with an optional
 * icon action at its left end in place of the header's text pill.
 */
class TopBarComponent(
    context: Context,
    title: String,
    subtitle: String,
    onBack: () -> Unit,
    iconRes: Int? = null,
    onAction: (() -> Unit)? = null,
) : FrameLayout(context) {

    /** Form with the back action as a trailing lambda. */
    constructor(context: Context, title: String, subtitle: String, onBack: () -> Unit) : this(context, title, subtitle, onBack, null, null)

    init {
        addView(AtomicHeaderBar(context, title, subtitle, onBackClick = onBack))
        if (iconRes != null && onAction != null) {
            val size = AndroidUtilities.dp(40f)
            addView(ImageView(context).apply {
                setImageResource(iconRes)
                setColorFilter(Theme.colorTextPrimary, PorterDuff.Mode.SRC_IN)
                setPadding(AndroidUtilities.dp(9f), AndroidUtilities.dp(9f), AndroidUtilities.dp(9f), AndroidUtilities.dp(9f))
                setOnClickListener {
                    AndroidUtilities.hapticClick(it)
                    onAction()
                }
            }, LayoutParams(size, size, Gravity.LEFT or Gravity.TOP).apply {
                leftMargin = AndroidUtilities.dp(14f)
                topMargin = AndroidUtilities.statusBarHeight + AndroidUtilities.dp(9f)
            })
        }
    }
}
