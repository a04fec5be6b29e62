package com.caltero.app.glass.core

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.RuntimeShader
import android.graphics.Shader
import android.os.Build
import android.view.View
import com.caltero.app.glass.theme.LiquidGlassTheme
import java.io.InputStreamReader

/**
 * Layered rendering strategy with automatic fallback chain:
 * 1. AGSL RuntimeShader (API 33+) — per-pixel refraction
 * 2. API 31+ — backdrop bitmap with tint and specular rim
 * 3. Software fallback — the same backdrop bitmap drawing on older APIs
 * The backdrop is blurred by the config's radius on every path. The global knobs of
 * [LiquidGlassTheme] (intensity, blur factor, refraction, reduce transparency and motion, quality
 * tier OFF) apply on top of each config.
 */
class LiquidGlassRenderer(
    private val targetView: View,
    config: GlassConfig = GlassConfig(),
) {
    /** A new config rebuilds the outline and the rim gradient for the current size. */
    var config: GlassConfig = config
        set(value) {
            field = value
            onSizeChanged(boundsRectF.width().toInt(), boundsRectF.height().toInt())
        }

    private val context: Context = targetView.context
    private val highlightController = SpecularHighlightController.get(context)
    private val backdropManager = BackdropCaptureManager.get(targetView)

    // Reusable state to prevent allocation during frames
    private val boundsRectF = RectF()
    private val squirclePath = Path()
    private val backdropSourceRect = Rect()
    private val backdropDestRect = RectF()
    private val blurDestRect = Rect()
    private var blurredBackdrop: Bitmap? = null

    // Pre-allocated paints
    private val surfacePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rimPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val tintPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }

    // AGSL shader — loaded once
    private var agslShader: Any? = null // RuntimeShader on API 33+
    private var isAgslSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU

    private var baseRimShader: LinearGradient? = null // Reusable base gradient
    private val shaderMatrix = Matrix() // Maps the backdrop into view coordinates
    private val rimMatrix = Matrix() // Rotates the rim gradient
    private var lastRimWidth = 0f
    private var lastRimHeight = 0f

    // Reusable state for gradient to avoid allocations in onDraw
    private val rimColors = IntArray(3)
    private val rimPositions = floatArrayOf(0f, 0.5f, 1f)
    private var cachedBitmapShader: android.graphics.BitmapShader? = null
    private var lastBackdropRef: java.lang.ref.WeakReference<Bitmap>? = null

    init {
        if (isAgslSupported) {
            initAgslShader()
        }
    }

    private fun initAgslShader() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                val shaderCode = context.assets.open("shaders/liquid_glass.agsl").use { stream ->
                    InputStreamReader(stream, Charsets.UTF_8).readText()
                }
                agslShader = RuntimeShader(shaderCode)
            }
        } catch (_: Throwable) {
            // Any failure to read or compile the shader asset turns AGSL off for this renderer's
            // lifetime, so draw falls through to the API 31+ or software path.
            isAgslSupported = false
        }
    }

    /**
     * Updates the rendering bounds. Called on size change.
     */
    fun onSizeChanged(w: Int, h: Int) {
        boundsRectF.set(0f, 0f, w.toFloat(), h.toFloat())
        updateSquirclePath()
        // Rim colours are read from config here, on each size change and each new config.
        recreateBaseRimShader(w.toFloat(), h.toFloat())
    }

    /**
     * Builds the surface outline as a rounded rectangle whose corner radius is
     * clamped to half the width and height.
     */
    private fun updateSquirclePath() {
        squirclePath.reset()
        // Use a base corner radius, but ensure it doesn't exceed height/2 for a pill look
        val radius = config.cornerRadius
            .coerceAtMost(boundsRectF.height() / 2f)
            .coerceAtMost(boundsRectF.width() / 2f)
        squirclePath.addRoundRect(boundsRectF, radius, radius, Path.Direction.CW)
    }

    private fun recreateBaseRimShader(w: Float, h: Float) {
        // A zero or negative size leaves the previous rim gradient in place, and no gradient
        // exists before the first positive size.
        if (w <= 0f || h <= 0f) return
        lastRimWidth = w
        lastRimHeight = h
        
        // The base gradient runs diagonally and is rotated later via Matrix
        val intensity = config.specularIntensity
        // Alphas are scaled by specularIntensity; at 1.0 they are 220, 60 and 120, and values
        // above about 1.16 push 220 past 255.
        rimColors[0] = Color.argb((220 * intensity).toInt(), 255, 255, 255) // bright top-left
        rimColors[1] = Color.argb((60 * intensity).toInt(), 255, 255, 255)  
        rimColors[2] = Color.argb((120 * intensity).toInt(), 255, 255, 255)
        rimPositions[1] = config.rimFlow.coerceIn(0f, 1f)

        val gradient = LinearGradient(
            0f, 0f, w, h,
            rimColors,
            rimPositions,
            Shader.TileMode.CLAMP,
        )
        baseRimShader = gradient
        rimPaint.shader = gradient
    }

    /**
     * Draws the liquid glass surface onto the provided Canvas.
     */
    fun draw(canvas: Canvas) {
        val w = targetView.width
        val h = targetView.height
        // Nothing is drawn until the view has been laid out with a positive size.
        if (w <= 0 || h <= 0) return

        // Reduce-transparency (or the OFF quality tier) skips backdrop capture entirely and paints
        // an opaque fill.
        if (config.reduceTransparency || LiquidGlassTheme.isReduceTransparency ||
            LiquidGlassTheme.qualityTier == LiquidGlassTheme.QualityTier.OFF
        ) {
            drawOpaqueFallback(canvas)
            return
        }

        // 1. Capture backdrop, then blur this view's part of it
        val bitmap = backdropManager.getBackdropForView(targetView, backdropSourceRect)
            ?.let { blurBackdrop(it, w) }

        // 2. Draw glass layer
        if (isAgslSupported && agslShader != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            drawWithAgsl(canvas, bitmap, w.toFloat(), h.toFloat())
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            drawWithRenderEffect(canvas, bitmap, w, h)
        } else {
            drawWithSoftwareFallback(canvas, bitmap, w, h)
        }
    }

    /**
     * Copies this view's part of the backdrop into a reused bitmap and blurs it with [blurRadius]
     * times the global blur factor, scaled down like the backdrop. backdropSourceRect then spans
     * the copy. A radius under one pixel leaves the backdrop as it is.
     */
    private fun blurBackdrop(backdrop: Bitmap, width: Int): Bitmap {
        val src = backdropSourceRect
        val radius = (config.blurRadius * LiquidGlassTheme.blurAmountFactor * src.width() / width).toInt()
        if (radius <= 0 || src.width() <= 0 || src.height() <= 0 || backdrop.isRecycled) return backdrop
        var out = blurredBackdrop
        if (out == null || out.width != src.width() || out.height != src.height()) {
            out?.recycle()
            out = Bitmap.createBitmap(src.width(), src.height(), Bitmap.Config.ARGB_8888)
            blurredBackdrop = out
        }
        out.eraseColor(Color.TRANSPARENT)
        blurDestRect.set(0, 0, out.width, out.height)
        Canvas(out).drawBitmap(backdrop, src, blurDestRect, null)
        NativeLiquidGlassBridge.stackBlur(out, radius)
        src.set(blurDestRect)
        return out
    }

    /** The config's intensity times the global one, within 0..1. */
    private fun intensity(): Float = (config.intensity * LiquidGlassTheme.glassIntensity).coerceIn(0f, 1f)

    /**
     * The tint, or the fill colour when no tint is set, its alpha scaled by fillOpacityScale and the
     * intensity.
     */
    private fun fillColor(): Int {
        val color = if (config.tintColor != 0) config.tintColor else config.fillColor
        val alpha = (Color.alpha(color) * config.fillOpacityScale * intensity()).toInt().coerceIn(0, 255)
        return (color and 0xFFFFFF) or (alpha shl 24)
    }

    /** Reduce motion holds the light at its resting north-west direction. */
    private val stillLight get() = config.reduceMotion || LiquidGlassTheme.isReduceMotion
    private fun lightX() = if (stillLight) -0.7071f else highlightController.lightVectorX
    private fun lightY() = if (stillLight) -0.7071f else highlightController.lightVectorY

    @Suppress("NewApi")
    private fun drawWithAgsl(canvas: Canvas, backdrop: Bitmap?, width: Float, height: Float) {
        val shader = agslShader as? android.graphics.RuntimeShader ?: return

        // Set uniforms
        shader.setFloatUniform("uResolution", width, height)
        shader.setFloatUniform("uCornerRadius", config.cornerRadius)
        shader.setFloatUniform("uRefractionStrength", if (LiquidGlassTheme.isRefractionEnabled) config.refractionStrength else 0f)
        shader.setFloatUniform("uDispersion", config.dispersion)
        shader.setFloatUniform("uLightDirection", lightX(), lightY())
        shader.setFloatUniform("uSpecularIntensity", config.specularIntensity)
        shader.setColorUniform("uInnerGlowColor", Color.valueOf(config.innerGlowColor))
        shader.setColorUniform("uTintColor", Color.valueOf(fillColor()))
        // Color grading parameters
        shader.setFloatUniform("uSaturationBoost", 1.25f)
        shader.setFloatUniform("uBrightnessLift", 1.08f)
        shader.setFloatUniform("uRimThickness", config.rimThickness)

        if (backdrop != null && !backdrop.isRecycled) {
            // The cached BitmapShader is rebuilt only when the backdrop is a different Bitmap
            // instance; the weak reference keeps this cache from holding a backdrop the capture
            // manager has dropped.
            if (cachedBitmapShader == null || lastBackdropRef?.get() != backdrop) {
                cachedBitmapShader = android.graphics.BitmapShader(
                    backdrop,
                    Shader.TileMode.CLAMP,
                    Shader.TileMode.CLAMP
                )
                lastBackdropRef = java.lang.ref.WeakReference(backdrop)
            }
            
            cachedBitmapShader?.let { bShader ->
                // Map backdrop to view coordinates
                val scaleX = width / backdropSourceRect.width().toFloat().coerceAtLeast(1f)
                val scaleY = height / backdropSourceRect.height().toFloat().coerceAtLeast(1f)
                
                shaderMatrix.reset()
                // Translate before scaling so the source rect's top-left lands at the view origin;
                // for example, left 40 with scale 2 maps source x 40 to 0 and x 90 to 100.
                shaderMatrix.postTranslate(-backdropSourceRect.left.toFloat(), -backdropSourceRect.top.toFloat())
                shaderMatrix.postScale(scaleX, scaleY)
                
                bShader.setLocalMatrix(shaderMatrix)
                // When the backdrop is null or recycled, uBackdrop keeps whatever input shader it
                // was last given.
                shader.setInputShader("uBackdrop", bShader)
            }
        }

        // The AGSL path uses the path only as a fill mask; corner rounding inside the shader comes
        // from uCornerRadius.
        surfacePaint.shader = shader
        canvas.drawPath(squirclePath, surfacePaint)
    }

    @Suppress("NewApi")
    private fun drawWithRenderEffect(canvas: Canvas, backdrop: Bitmap?, width: Int, height: Int) {
        canvas.save()
        canvas.clipPath(squirclePath)

        // Draw backdrop if available
        if (backdrop != null && !backdrop.isRecycled) {
            backdropDestRect.set(0f, 0f, width.toFloat(), height.toFloat())
            // Clearing the shader is needed because the AGSL path may have left a RuntimeShader on
            // surfacePaint.
            surfacePaint.shader = null
            canvas.drawBitmap(backdrop, backdropSourceRect, backdropDestRect, surfacePaint)
        }

        // Tint overlay
        val fill = fillColor()
        if (Color.alpha(fill) != 0) {
            tintPaint.color = fill
            canvas.drawRect(boundsRectF, tintPaint)
        }

        // The clip is restored before the rim so the stroke's outer half is not cut off at the
        // outline.
        canvas.restore()

        // Specular rim
        drawSpecularRim(canvas)
    }

    private fun drawWithSoftwareFallback(canvas: Canvas, backdrop: Bitmap?, width: Int, height: Int) {
        canvas.save()
        canvas.clipPath(squirclePath)

        // Draw backdrop scaled into the view bounds
        if (backdrop != null && !backdrop.isRecycled) {
            backdropDestRect.set(0f, 0f, width.toFloat(), height.toFloat())
            surfacePaint.shader = null
            canvas.drawBitmap(backdrop, backdropSourceRect, backdropDestRect, surfacePaint)
        }

        // Tint
        val fill = fillColor()
        if (Color.alpha(fill) != 0) {
            tintPaint.color = fill
            canvas.drawRect(boundsRectF, tintPaint)
        }

        canvas.restore()
        drawSpecularRim(canvas)
    }

    private fun drawSpecularRim(canvas: Canvas) {
        if (!config.enableSpecular) return
        rimPaint.strokeWidth = config.rimThickness
        rimPaint.alpha = (255 * intensity()).toInt()

        // Rotate the base rim gradient to follow the light vector
        val vx = lightX()
        val vy = lightY()
        
        baseRimShader?.let { baseShader ->
            rimMatrix.reset()
            // Calculate angle from light vector
            val angle = Math.toDegrees(Math.atan2(vy.toDouble(), vx.toDouble())).toFloat()
            // The base gradient already runs along the top-left to bottom-right diagonal, which is
            // 45 degrees; the extra 45 is added to the light angle, and the rotation pivots on the
            // view centre so the rim keeps its position.
            rimMatrix.postRotate(angle + 45f, boundsRectF.centerX(), boundsRectF.centerY())
            baseShader.setLocalMatrix(rimMatrix)
        }
        
        canvas.drawPath(squirclePath, rimPaint)
    }

    private fun drawOpaqueFallback(canvas: Canvas) {
        // A tint colour of 0 falls back to a fixed dark slate fill.
        tintPaint.color = if (config.tintColor != 0) config.tintColor else Color.rgb(30, 41, 59)
        canvas.drawPath(squirclePath, tintPaint)
        drawSpecularRim(canvas)
    }
}
