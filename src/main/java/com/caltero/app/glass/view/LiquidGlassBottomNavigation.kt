package com.caltero.app.glass.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.dynamicanimation.animation.FloatPropertyCompat
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce

import com.caltero.app.glass.core.GlassConfig
import com.caltero.app.glass.core.GlassLevel
import com.caltero.app.glass.core.GlassMaterial
import com.caltero.app.glass.core.LiquidGlassRenderer

/**
 * Bottom Navigation Bar with a floating liquid lens.
 * The lens slides beneath tabs when the selection changes.
 */
class LiquidGlassBottomNavigation @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    data class TabItem(val id: Int, val title: String, val iconRes: Int)

    private val tabItems = mutableListOf<TabItem>()
    /**
     * Starts at 0, so the first tab is selected after setItems without a selectTab call.
     */
    private var selectedIndex = 0

    private val renderer: LiquidGlassRenderer

    // Lens parameters
    private var lensX = 0f
    private var lensWidth = 0f

    private val lensPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.argb(60, 13, 148, 136)
        style = Paint.Style.FILL
    }
    private val lensRect = RectF()

    // Spring animations for sliding lens correctly
    private val lensXProperty = object : FloatPropertyCompat<LiquidGlassBottomNavigation>("lensX") {
        // Each setter invalidates so every spring step redraws the lens.
        override fun getValue(view: LiquidGlassBottomNavigation): Float = view.lensX
        override fun setValue(view: LiquidGlassBottomNavigation, value: Float) {
            view.lensX = value
            view.invalidate()
        }
    }

    private val lensWidthProperty = object : FloatPropertyCompat<LiquidGlassBottomNavigation>("lensWidth") {
        override fun getValue(view: LiquidGlassBottomNavigation): Float = view.lensWidth
        override fun setValue(view: LiquidGlassBottomNavigation, value: Float) {
            view.lensWidth = value
            view.invalidate()
        }
    }

    /**
     * The 0f final position is replaced by animateToFinalPosition before the spring ever runs.
     */
    private val springX = SpringAnimation(this, lensXProperty).apply {
        spring = SpringForce(0f).apply {
            stiffness = SpringForce.STIFFNESS_LOW
            dampingRatio = SpringForce.DAMPING_RATIO_MEDIUM_BOUNCY
        }
    }
    /**
     * Stiffer than springX, so the width settles before the slide finishes.
     */
    private val springWidth = SpringAnimation(this, lensWidthProperty).apply {
        spring = SpringForce(0f).apply {
            stiffness = SpringForce.STIFFNESS_MEDIUM
            dampingRatio = SpringForce.DAMPING_RATIO_MEDIUM_BOUNCY
        }
    }

    // Selection callback
    var onTabSelectedListener: ((TabItem) -> Unit)? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        // LinearLayout skips onDraw by default; this is needed for the glass and lens to be drawn.
        setWillNotDraw(false)
        val vPadding = (10 * resources.displayMetrics.density).toInt()
        val hPadding = (16 * resources.displayMetrics.density).toInt()
        setPadding(hPadding, vPadding, hPadding, vPadding)

        // Bottom Nav always floats, so it gets RegularMaterial + FloatingOpticalProperties
        val config = GlassConfig(
            material = GlassMaterial.REGULAR,
            level = GlassLevel.FLOATING,
            cornerRadius = 32 * resources.displayMetrics.density,
            rimWidth = 36 * resources.displayMetrics.density,
            rimFlow = 0.5f,
            fillOpacityScale = 0.8f,
            fillColor = Color.argb(22, 255, 255, 255)
        )
        renderer = LiquidGlassRenderer(this, config)
    }

    /**
     * Declares the standard icons and titles
     */
    fun setItems(items: List<TabItem>) {
        tabItems.clear()
        tabItems.addAll(items)

        // Children are rebuilt from scratch; selectedIndex is kept, so it can point past a shorter
        // new list.
        removeAllViews()
        items.forEachIndexed { index, item ->
            val itemLayout = LinearLayout(context).apply {
                orientation = VERTICAL
                gravity = Gravity.CENTER
                // Weight 1 with width 0 splits the width evenly across tabs.
                layoutParams = LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                isClickable = true
                isFocusable = true
            }

            val iconView = ImageView(context).apply {
                setImageResource(item.iconRes)
                layoutParams = LayoutParams(
                    (24 * resources.displayMetrics.density).toInt(),
                    (24 * resources.displayMetrics.density).toInt()
                )
            }

            val textView = TextView(context).apply {
                text = item.title
                textSize = 11f
                setTextColor(if (index == selectedIndex) Color.WHITE else Color.argb(160, 255, 255, 255))
            }

            itemLayout.addView(iconView)
            itemLayout.addView(textView)

            itemLayout.setOnClickListener {
                selectTab(index)
            }

            addView(itemLayout)
        }

        // Posted because children have no left or width until laid out.
        post {
            updateLensPosition(immediate = true)
        }
    }

    fun selectTab(index: Int) {
        // Out-of-range and already-selected indices are ignored, so the listener fires only on a
        // real change.
        if (index in tabItems.indices && index != selectedIndex) {
            selectedIndex = index
            updateTabStyles()
            updateLensPosition(immediate = false)
            onTabSelectedListener?.invoke(tabItems[index])
        }
    }

    private fun updateTabStyles() {
        for (i in 0 until childCount) {
            val itemLayout = getChildAt(i) as? LinearLayout ?: continue
            // Relies on setItems adding the TextView as the second child.
            val textView = itemLayout.getChildAt(1) as? TextView ?: continue
            textView.setTextColor(if (i == selectedIndex) Color.WHITE else Color.argb(160, 255, 255, 255))
        }
    }

    private fun updateLensPosition(immediate: Boolean) {
        // Returns quietly when selectedIndex has no child, e.g. before setItems or after a shorter
        // list.
        val target = getChildAt(selectedIndex) ?: return
        val targetX = target.left.toFloat()
        val targetWidth = target.width.toFloat()

        if (immediate) {
            lensX = targetX
            lensWidth = targetWidth
            invalidate()
        } else {
            // Springs lens to slide
            lensWidth = targetWidth + (target.width * 0.35f) // Stretch lens while moving
            springX.animateToFinalPosition(targetX)
            springWidth.animateToFinalPosition(targetWidth)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        renderer.onSizeChanged(w, h)
        // Posted so the lens reads the child bounds after the new layout pass.
        post { updateLensPosition(immediate = true) }
    }

    override fun onDraw(canvas: Canvas) {
        // Draw material outer border
        renderer.draw(canvas)

        // Draw lens inside
        val lensHeight = height.toFloat()
        val padding = 8 * resources.displayMetrics.density
        // Lens is inset 6px horizontally and 8dp vertically; the rect uses child-left coordinates,
        // which already include the horizontal padding.
        lensRect.set(lensX + 6f, padding, lensX + lensWidth - 6f, lensHeight - padding)
        // Half the height gives a fully rounded pill.
        val cornerRadius = lensRect.height() / 2f
        canvas.drawRoundRect(lensRect, cornerRadius, cornerRadius, lensPaint)

        // Called last so tab icons and text draw over the glass and lens.
        super.onDraw(canvas)
    }
}
