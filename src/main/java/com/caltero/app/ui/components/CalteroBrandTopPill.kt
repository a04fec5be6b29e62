/*
 * Draws a 64dp-tall, full-width bar with a translucent, shadowed capsule. The logo and brand text
 * sit on the right, and two 36dp circles sit on the left: one showing the user's initial and one
 * showing a heart. Lifting a finger inside either circle calls the matching callback. The logo
 * bitmap is decoded from assets into a companion field shared by every instance, and a vector
 * ribbon is drawn while it is null. onDraw recomputes the circle rects on each pass, and
 * onTouchEvent hit-tests against them, so taps only register after the first draw.
 */
package com.caltero.app.ui.components

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.text.TextPaint
import android.view.MotionEvent
import android.view.View
import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.ApiClient
import com.caltero.app.core.CalteroIcons
import com.caltero.app.core.Theme

class CalteroBrandTopPill(
    context: Context,
    private val onProfileClick: () -> Unit,
    private val onSavedClick: () -> Unit,
    private val onStoryClick: ((Int) -> Unit)? = null,
    private val onPullDown: (() -> Unit)? = null,
    private val showStories: Boolean = false
) : View(context) {

    companion object {
        /**
         * Shared by every instance in the process; it stays null until a decode yields a bitmap,
         * so each new instance retries loading while it is null.
         */
        private var realLogoBitmap: Bitmap? = null
    }

    private var touchDownY = 0f
    private var isDraggingDown = false

    private val outerRect = RectF()
    private val avatarRect = RectF()
    private val heartRect = RectF()
    private val logoRect = RectF()

    private val avatarBgPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val shadowPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val bitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    private val brandPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        typeface = AndroidUtilities.fontBlack
        textSize = AndroidUtilities.dpf(20f)
        textAlign = Paint.Align.RIGHT
    }
    private val initialPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        typeface = AndroidUtilities.fontBold
        textSize = AndroidUtilities.dpf(17f)
        textAlign = Paint.Align.CENTER
    }

    init {
        isClickable = true
        // A software layer is used so the shadow layer on the rounded rect renders; before API 28,
        // hardware rendering applies shadow layers only to text.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
        loadRealLogo()
    }

    private fun loadRealLogo() {
        if (realLogoBitmap == null) {
            try {
                // The 256 px asset is tried first; any throwable from opening or decoding it falls
                // through to the full-size asset, and a second failure leaves the bitmap null.
                context.assets.open("images/caltero-logo-256.png").use { stream ->
                    realLogoBitmap = BitmapFactory.decodeStream(stream)
                }
            } catch (e: Throwable) {
                // Fall back to the full-size logo asset
                try {
                    context.assets.open("images/caltero-logo.png").use { stream ->
                        realLogoBitmap = BitmapFactory.decodeStream(stream)
                    }
                } catch (_: Throwable) {}
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val w = MeasureSpec.getSize(widthMeasureSpec)
        // Height is fixed at 64dp whatever the spec says; width takes the offered size, which is 0
        // under an UNSPECIFIED spec.
        setMeasuredDimension(w, AndroidUtilities.dp(64f))
    }

    override fun onDraw(canvas: Canvas) {
        val pillInset = AndroidUtilities.dpf(12f)
        val pillTopInset = AndroidUtilities.dpf(3f)
        // The 12dp side and 3dp top and bottom insets leave room for the shadow blur; on a 64dp
        // view the pill is 58dp tall, and with radius r = 29dp its ends are full semicircles.
        outerRect.set(pillInset, pillTopInset, width - pillInset, height - pillTopInset)
        val r = outerRect.height() * 0.5f

        // 1. Draw Main Translucent Glass Pill
        shadowPaint.color = Theme.colorSurfaceTranslucent
        shadowPaint.setShadowLayer(AndroidUtilities.dpf(12f), 0f, AndroidUtilities.dpf(4f), Theme.colorShadow)
        // Fill and shadow are drawn first, then the border is stroked over the same shape so the
        // border casts no shadow.
        canvas.drawRoundRect(outerRect, r, r, shadowPaint)
        canvas.drawRoundRect(outerRect, r, r, Theme.borderPaint)

        // 2. Right Side: Caltero Logo & Brand Text
        val centerY = outerRect.centerY()

        val logoSize = AndroidUtilities.dpf(34f)
        val logoBoxRight = outerRect.right - AndroidUtilities.dpf(10f)
        // The logo box is a 34dp square whose right edge sits 10dp inside the pill, centred
        // vertically.
        logoRect.set(logoBoxRight - logoSize, centerY - logoSize * 0.5f, logoBoxRight, centerY + logoSize * 0.5f)

        realLogoBitmap?.let {
            canvas.drawBitmap(it, null, logoRect, bitmapPaint)
        } ?: run {
            // Used only when no logo bitmap could be decoded.
            CalteroIcons.drawCalteroRibbon(canvas, logoRect.centerX(), centerY, AndroidUtilities.dpf(26f), Theme.colorAccent)
        }

        brandPaint.color = Theme.colorTextPrimary
        // Because brandPaint aligns RIGHT, x is the text's right end, 5dp left of the logo; the
        // 6.5dp baseline drop roughly centres the 20dp glyphs on centerY.
        canvas.drawText("نژوا", logoRect.left - AndroidUtilities.dpf(5f), centerY + AndroidUtilities.dpf(6.5f), brandPaint)

        val brandTextWidth = brandPaint.measureText("نژوا")

        // 3. Left Side: Profile Avatar and Saved Heart
        val toggleSize = AndroidUtilities.dpf(36f)
        val leftStart = outerRect.left + AndroidUtilities.dpf(10f)
        // The avatar circle starts 10dp inside the pill's left edge.
        avatarRect.set(leftStart, centerY - toggleSize * 0.5f, leftStart + toggleSize, centerY + toggleSize * 0.5f)
        avatarBgPaint.color = Theme.colorAvatarOlive
        canvas.drawCircle(avatarRect.centerX(), avatarRect.centerY(), toggleSize * 0.5f, avatarBgPaint)

        // Draw user initial character in the Avatar circle
        val defaultName = ApiClient.currentDisplayName.trim()
        // Takes the first char of the trimmed display name; an empty or all-blank name falls back
        // to the literal.
        val initial = defaultName.firstOrNull()?.toString() ?: "م"
        canvas.drawText(initial, avatarRect.centerX(), avatarRect.centerY() + AndroidUtilities.dpf(5.5f), initialPaint)

        // Right Sub-circle is the Heart/Saved button
        val heartStart = avatarRect.right + AndroidUtilities.dpf(8f)
        // The heart circle starts 8dp after the avatar, so its left edge is 10 + 36 + 8 = 54dp
        // from the pill's left.
        heartRect.set(heartStart, centerY - toggleSize * 0.5f, heartStart + toggleSize, centerY + toggleSize * 0.5f)
        canvas.drawCircle(heartRect.centerX(), heartRect.centerY(), toggleSize * 0.5f, Theme.surfacePaint)
        canvas.drawCircle(heartRect.centerX(), heartRect.centerY(), toggleSize * 0.5f, Theme.borderPaint)
        CalteroIcons.drawHeart(canvas, heartRect.centerX(), heartRect.centerY(), AndroidUtilities.dpf(19f), Theme.colorTextPrimary)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Only the point where the finger lifts is checked, not where it went down; the two rects
        // don't overlap, so at most one callback fires.
        if (event.action == MotionEvent.ACTION_UP) {
            if (avatarRect.contains(event.x, event.y)) {
                AndroidUtilities.hapticClick(this); onProfileClick(); return true
            }
            if (heartRect.contains(event.x, event.y)) {
                AndroidUtilities.hapticClick(this); onSavedClick(); return true
            }
        }
        // Returning true for ACTION_DOWN is what keeps the later ACTION_UP coming to this view;
        // other actions go to View's default handling.
        return event.action == MotionEvent.ACTION_DOWN || super.onTouchEvent(event)
    }
}
