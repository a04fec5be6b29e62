package com.caltero.app.glass.view

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout

import com.caltero.app.glass.core.GlassConfig
import com.caltero.app.glass.core.GlassLevel
import com.caltero.app.glass.core.GlassMaterial
import com.caltero.app.glass.motion.GlassMorphTransition

/**
 * LiquidGlassDialog
 *
 * A modal dialog that renders its content inside a LiquidGlassLayout.
 * Integrates with GlassMorphTransition — optionally morphs from an origin
 * view (FAB tap → dialog expand).
 *
 * Can be used as:
 *   A) Full-screen overlay with glass background + centered glass card
 *   B) Bottom sheet style with a glass card anchored to the bottom
 *
 * Usage:
 *   LiquidGlassDialog(context, contentView, isBottomSheet = true, originView = fabView)
 *       .show()
 */
class LiquidGlassDialog(
    context: Context,
    private val contentView: View,
    private val isBottomSheet: Boolean = false,
    private val originView: View? = null
) : Dialog(context, com.caltero.app.R.style.Theme_LiquidGlass) {

    private lateinit var glassContainer: LiquidGlassLayout
    private var morphTransition: GlassMorphTransition? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before setContentView, which is called later in this method.
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        window?.apply {
            // The transparent window background and cleared dim let the scrim's own blur and tint
            // serve as the only backdrop.
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            // The window fills the screen so the scrim can catch taps anywhere outside the card.
            setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
            )
            if (isBottomSheet) {
                setGravity(Gravity.BOTTOM)
            } else {
                setGravity(Gravity.CENTER)
            }
        }

        val density = context.resources.displayMetrics.density

        // Full-screen scrim
        val scrim = LiquidGlassLayout(context)
        scrim.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        scrim.setConfig(
            GlassConfig(
                material = GlassMaterial.CLEAR,
                level = GlassLevel.OVERLAY,
                blurRadius = 54 * density,
                refractionStrength = 0f,
                tintColor = Color.argb(60, 10, 15, 25)
            )
        )
        // A tap outside the card dismisses the dialog with the same animation used for a
        // programmatic close.
        scrim.setOnClickListener { dismissWithAnimation() }

        // Glass card container
        val cardRadius = if (isBottomSheet) 32 * density else 28 * density
        val card = LiquidGlassLayout(context)
        val cardWidth = if (isBottomSheet) ViewGroup.LayoutParams.MATCH_PARENT
            else (340 * density).toInt()
        val cardParams = FrameLayout.LayoutParams(
            cardWidth,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).also {
            it.gravity = if (isBottomSheet) Gravity.BOTTOM else Gravity.CENTER
            if (!isBottomSheet) {
                val margin = (24 * density).toInt()
                it.setMargins(margin, margin, margin, margin)
            }
        }
        card.layoutParams = cardParams
        card.setConfig(
            GlassConfig(
                material = GlassMaterial.REGULAR,
                level = GlassLevel.OVERLAY,
                cornerRadius = cardRadius,
                blurRadius = 48 * density,
                refractionStrength = 0.55f,
                specularIntensity = 0.85f,
                tintColor = Color.argb(35, 255, 255, 255)
            )
        )
        // An empty listener consumes taps on the card so they do not fall through to the scrim's
        // dismiss listener.
        card.setOnClickListener { /* absorb — don't dismiss */ }
        card.addView(contentView)

        glassContainer = card
        scrim.addView(card)
        setContentView(scrim)

        // Wire morph transition
        if (originView != null) {
            // Built only once the card and scrim exist, since the transition animates between
            // originView and these views.
            morphTransition = GlassMorphTransition(originView, glassContainer, scrim)
        }
    }

    /**
     * onCreate runs during super.show(), so glassContainer and morphTransition are initialized
     * before they are used below.
     */
    override fun show() {
        super.show()
        if (morphTransition != null) {
            morphTransition!!.expand()
        } else {
            // Default open animation
            glassContainer.scaleX = 0.85f
            glassContainer.scaleY = 0.85f
            glassContainer.alpha = 0f
            glassContainer.animate()
                .scaleX(1f).scaleY(1f).alpha(1f)
                .setDuration(220).start()
        }
    }

    /**
     * dismiss runs only after the closing animation ends, so the dialog stays visible while it
     * plays.
     */
    fun dismissWithAnimation() {
        if (morphTransition != null) {
            morphTransition!!.collapse { dismiss() }
        } else {
            glassContainer.animate()
                .scaleX(0.85f).scaleY(0.85f).alpha(0f)
                .setDuration(180)
                .withEndAction { dismiss() }
                .start()
        }
    }
}
