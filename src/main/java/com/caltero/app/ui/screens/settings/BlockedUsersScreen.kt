/*
 * Builds a static right-to-left settings page that holds only a header bar and one centered, muted
 * notice. The header's back action closes the fragment. No user list or data source is loaded, and
 * the view tree is built afresh on each createView call.
 */
package com.caltero.app.ui.screens.settings

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.Theme
import com.caltero.app.ui.actionbar.BaseFragment
import com.caltero.app.ui.components.AtomicHeaderBar

class BlockedUsersScreen : BaseFragment() {
    override fun createView(context: Context): View {
        val layout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Theme.colorBg)
            // RTL direction mirrors the order of child views and the start/end padding to suit the
            // right-to-left labels.
            layoutDirection = View.LAYOUT_DIRECTION_RTL
        }

        layout.addView(AtomicHeaderBar(
            context,
            title = "کاربران مسدودشده",
            onBackClick = { finishFragment() }
        ))

        val tv = TextView(context).apply {
            text = "لیست کاربران مسدودشده خالی است.\nبرای گزارش یا مسدودسازی کاربران متخلف از گزینه «گزارش تخلف» در پروفایل یا پست استفاده کنید."
            typeface = AndroidUtilities.fontRegular
            textSize = 14f
            setTextColor(Theme.colorTextMuted)
            gravity = Gravity.CENTER
            // The large 60dp top padding pushes the notice well below the header, and dp converts
            // each value to pixels for the device density.
            setPadding(
                AndroidUtilities.dp(24f), AndroidUtilities.dp(60f),
                AndroidUtilities.dp(24f), AndroidUtilities.dp(24f)
            )
        }
        layout.addView(tv)

        return layout
    }
}
