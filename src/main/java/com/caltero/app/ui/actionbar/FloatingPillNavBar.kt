/*
 * Draws a four-slot rounded navigation bar with slot 0 on the right, and animates a highlighted
 * pill between slots. The pill follows animatedTabPos, which a spring moves toward the selected
 * index and which may be fractional. Icon and label colours switch to the new tab at once, while
 * the pill catches up. A release inside the bar is turned into a slot index, which goes through
 * selectTab and then to the onTabSelected callback. onTouchEvent reuses outerRect as onDraw last
 * set it, so hit testing matches the drawn geometry.
 */
package com.caltero.app.ui.actionbar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.TextPaint
import android.view.MotionEvent
import android.view.View
import androidx.dynamicanimation.animation.FloatPropertyCompat
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce
import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.CalteroIcons
import com.caltero.app.core.Theme

/**
 * 4-tab pill navigation (خانه / میزکار / اعلانات / پیام ها), laid out right to left, spring-driven.
 */
class FloatingPillNavBar(
    context: Context,
    private val onTabSelected: (Int) -> Unit
) : View(context) {

    /**
     * Changes only through selectTab, which clamps it to 0..3.
     */
    var selectedTab: Int = 0
        private set

    private val labels = arrayOf("خانه", "میزکار", "اعلانات", "پیام ها")
    private val outerRect = RectF()
    private val activePillRect = RectF()
    private val labelPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
    }
    private val shadowPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    var workspaceBadgeCount: Int = 0
        set(value) {
            field = value
            invalidate()
        }

    var messagesBadgeCount: Int = 0
        set(value) {
            field = value
            invalidate()
        }

    var notificationsBadgeCount: Int = 0
        set(value) {
            field = value
            invalidate()
        }

    /**
     * Holds the pill position in slot units. It stays between 0 and 3 except during spring
     * overshoot.
     */
    internal var animatedTabPos = 0f
    private val tabPosProperty = object : FloatPropertyCompat<FloatingPillNavBar>("tabPos") {
        override fun getValue(v: FloatingPillNavBar) = v.animatedTabPos
        // Calling invalidate here redraws the view on every animation frame.
        override fun setValue(v: FloatingPillNavBar, value: Float) {
            v.animatedTabPos = value
            v.invalidate()
        }
    }
    /**
     * A damping ratio below 1 lets the pill overshoot the target slightly before it settles.
     */
    private val springAnim = SpringAnimation(this, tabPosProperty, 0f).apply {
        spring = SpringForce(0f).apply {
            stiffness = 520f
            dampingRatio = 0.78f
        }
    }

    init {
        isClickable = true
        // On older platform releases, setShadowLayer on shapes draws only with software rendering,
        // so the background shadow depends on this layer type.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    fun selectTab(index: Int, animate: Boolean = true) {
        // Out-of-range input is clamped, so 7 becomes 3 and -1 becomes 0.
        val clampedIndex = index.coerceIn(0, 3)
        selectedTab = clampedIndex
        if (animate) {
            // This starts the spring if it is idle, or retargets it if it is already moving.
            springAnim.animateToFinalPosition(clampedIndex.toFloat())
        } else {
            animatedTabPos = clampedIndex.toFloat()
            invalidate()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // The height is fixed whatever the height spec says, and the width takes the full spec
        // size.
        val height = AndroidUtilities.dp(78f) - 4
        setMeasuredDimension(width, height)
    }

    override fun onDraw(canvas: Canvas) {
        val side = AndroidUtilities.dpf(18f)
        val topOffset = AndroidUtilities.dpf(7f)
        outerRect.set(side + 2f, topOffset, width - (side + 2f), height - topOffset)

        // A radius of half the height makes both ends semicircular.
        val radius = outerRect.height() * 0.5f

        // Background surface with drop shadow
        shadowPaint.color = Theme.colorSurfaceTranslucent
        shadowPaint.setShadowLayer(AndroidUtilities.dpf(14f), 0f, AndroidUtilities.dpf(4f), Theme.colorShadow)
        canvas.drawRoundRect(outerRect, radius, radius, shadowPaint)

        canvas.drawRoundRect(outerRect, radius, radius, Theme.borderPaint)

        val innerPadding = AndroidUtilities.dpf(5f)
        val tabWidth = (outerRect.width() - innerPadding * 2f) / 4f

        // Mirroring gives right-to-left order: position 0 puts the pill 3 slot widths from the
        // inner left edge, so it sits in the rightmost slot. Position 1.5 puts it halfway between
        // slots 1 and 2.
        val pillLeft = outerRect.left + innerPadding + (3f - animatedTabPos) * tabWidth
        activePillRect.set(pillLeft, outerRect.top + innerPadding, pillLeft + tabWidth, outerRect.bottom - innerPadding)
        canvas.drawRoundRect(activePillRect, activePillRect.height() * 0.5f, activePillRect.height() * 0.5f, Theme.accentPillPaint)

        val iconSize = AndroidUtilities.dpf(22f)
        val iconCenterY = outerRect.top + outerRect.height() * 0.37f
        val labelCenterY = outerRect.bottom - AndroidUtilities.dpf(12.5f)
        labelPaint.textSize = AndroidUtilities.dpf(11.5f)

        for (i in 0 until 4) {
            // With tabWidth 80, slot 0 is centred 280 px from the inner left edge and slot 3 is
            // centred 40 px from it.
            val cx = outerRect.left + innerPadding + (3f - i.toFloat() + 0.5f) * tabWidth
            val isActive = i == selectedTab
            val iconColor = if (isActive) Theme.colorAccent else Theme.colorTextPrimary

            when (i) {
                0 -> CalteroIcons.drawThreads(canvas, cx, iconCenterY, iconSize, iconColor)
                1 -> CalteroIcons.drawUserBag(canvas, cx, iconCenterY, iconSize, iconColor)
                2 -> CalteroIcons.drawBell(canvas, cx, iconCenterY, iconSize, iconColor, isFilled = isActive)
                3 -> CalteroIcons.drawChatBubble(canvas, cx, iconCenterY, iconSize, iconColor, isFilled = isActive)
            }

            // Draw badge dot at the icon's top-right corner
            val showBadge = when (i) {
                // Slot 0 never shows a badge, and no badge shows on the active slot.
                1 -> workspaceBadgeCount > 0 && !isActive
                2 -> notificationsBadgeCount > 0 && !isActive
                3 -> messagesBadgeCount > 0 && !isActive
                else -> false
            }
            if (showBadge) {
                val badgeX = cx + iconSize * 0.44f
                val badgeY = iconCenterY - iconSize * 0.34f
                canvas.drawCircle(badgeX, badgeY, AndroidUtilities.dpf(3.6f), Theme.dangerPaint)
            }

            // Draw label
            labelPaint.color = if (isActive) Theme.colorAccent else Theme.colorTextSecondary
            labelPaint.typeface = if (isActive) AndroidUtilities.fontBold else AndroidUtilities.fontMedium
            canvas.drawText(labels[i], cx, labelCenterY, labelPaint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            val side = AndroidUtilities.dpf(18f)
            // Releases inside the side margins fall through to the default handling.
            if (event.x < side || event.x > width - side) {
                return super.onTouchEvent(event)
            }
            val innerPadding = AndroidUtilities.dpf(5f)
            val tabWidth = (outerRect.width() - innerPadding * 2f) / 4f
            
            // RTL index correction: x from left edge -> i = 3 - floor((x - left - padding) / tabWidth)
            val index = 3 - ((event.x - (outerRect.left + innerPadding)) / tabWidth).toInt().coerceIn(0, 3)
            AndroidUtilities.hapticClick(this)
            selectTab(index, animate = true)
            onTabSelected(index)
            return true
        }
        // Returning true on ACTION_DOWN keeps this view as the touch target, so the later
        // ACTION_UP reaches it.
        return event.action == MotionEvent.ACTION_DOWN || super.onTouchEvent(event)
    }
}
