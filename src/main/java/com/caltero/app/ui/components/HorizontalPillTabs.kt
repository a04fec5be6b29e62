package com.caltero.app.ui.components

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView

import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.Theme

/**
 * A scrollable row of pill tabs laid out right to left; the first one starts selected. A tap
 * selects its pill and reports its index; [select] only moves the highlight.
 */
class HorizontalPillTabs(
    context: Context,
    items: List<String>,
    private val onSelect: (Int) -> Unit
) : HorizontalScrollView(context) {

    private val pills = ArrayList<TextView>()

    init {
        isHorizontalScrollBarEnabled = false
        layoutDirection = View.LAYOUT_DIRECTION_RTL
        val row = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            setPadding(AndroidUtilities.dp(14f), AndroidUtilities.dp(8f), AndroidUtilities.dp(14f), AndroidUtilities.dp(8f))
        }
        items.forEachIndexed { index, label ->
            val pill = TextView(context).apply {
                text = label
                typeface = AndroidUtilities.fontMedium
                textSize = 13f
                gravity = Gravity.CENTER
                setPadding(AndroidUtilities.dp(16f), 0, AndroidUtilities.dp(16f), 0)
                setOnClickListener {
                    AndroidUtilities.hapticClick(this)
                    select(index)
                    onSelect(index)
                }
            }
            pills.add(pill)
            row.addView(pill, LinearLayout.LayoutParams(-2, AndroidUtilities.dp(36f)).apply { marginEnd = AndroidUtilities.dp(8f) })
        }
        addView(row)
        select(0)
    }

    fun select(index: Int) {
        pills.forEachIndexed { i, pill ->
            val on = i == index
            pill.background = GradientDrawable().apply {
                cornerRadius = AndroidUtilities.dpf(18f)
                setColor(if (on) Theme.colorAccent else Theme.colorSurface)
                if (!on) setStroke(AndroidUtilities.dp(1f), Theme.colorBorder)
            }
            pill.setTextColor(if (on) 0xFFFFFFFF.toInt() else Theme.colorTextPrimary)
        }
    }
}
