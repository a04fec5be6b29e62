package com.caltero.app.ui.components

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RenderEffect
import android.graphics.Shader
import android.os.Build
import android.view.View

import com.caltero.app.core.Theme

class BlurShaderView(context: Context, private val isTopFade: Boolean = false) : View(context) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var lastHeight = -1
    private var lastDark = Theme.isDark()

    init {
        // RenderEffect exists only on API 31 and later; older devices get the gradient fade
        // without blur.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Blur effect on this view (Android 12+)
            setRenderEffect(RenderEffect.createBlurEffect(22f, 22f, android.graphics.Shader.TileMode.CLAMP))
        }
    }

    override fun onDraw(canvas: Canvas) {
        // A zero height would build a degenerate gradient, so nothing is drawn until laid out.
        if (height <= 0) return
        
        // Rebuild the gradient shader when the height or dark/light theme changes
        if (height != lastHeight || lastDark != Theme.isDark()) {
            lastHeight = height
            lastDark = Theme.isDark()
            val bg = Theme.colorBg
            // Fading to the same colour with zero alpha, not to plain transparent black, avoids a
            // grey band mid-gradient.
            val transparentBg = bg and 0x00FFFFFF // Same color with zero alpha

            paint.shader = if (isTopFade) {
                // Faded from solid top to invisible bottom
                LinearGradient(0f, 0f, 0f, height.toFloat(),
                    bg, transparentBg, android.graphics.Shader.TileMode.CLAMP)
            } else {
                // Invisible top to solid bottom
                LinearGradient(0f, 0f, 0f, height.toFloat(),
                    transparentBg, bg, android.graphics.Shader.TileMode.CLAMP)
            }
        }
        
        // Draw the fade layer
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
    }
}
