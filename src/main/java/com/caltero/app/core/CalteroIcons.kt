package com.caltero.app.core

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import androidx.core.graphics.PathParser

/**
 * Canvas icon drawer for the fragment screens. Icons are SVG path data on a 24-unit square
 * (the *Path objects in this package hold some of them) drawn centred on (cx, cy) at the given
 * size: outlines with a 1.5-unit stroke, filled variants as solid shapes.
 */
object CalteroIcons {
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val matrix = Matrix()
    private val scaled = Path()

    private val heart by lazy { HeartPath() }
    private val heartSolid by lazy { HeartSolidPath() }
    private val play by lazy { PlayPath() }
    private val playSolid by lazy { PlaySolidPath() }
    private val pause by lazy { PausePath() }
    private val pauseSolid by lazy { PauseSolidPath() }
    private val plus by lazy { PlusPath() }
    private val arrow by lazy { parse("M4 12h16m-6-6l6 6l-6 6") }
    private val chevronLeft by lazy { parse("M15 6l-6 6l6 6") }
    private val bag by lazy { parse("M4.5 8h15l-1.3 12.1a1 1 0 0 1-1 .9H6.8a1 1 0 0 1-1-.9Zm4-0V6.5a3.5 3.5 0 0 1 7 0V8") }
    private val userBag by lazy { parse("M3 8h18v11a1 1 0 0 1-1 1H4a1 1 0 0 1-1-1Zm5 0V5a1 1 0 0 1 1-1h6a1 1 0 0 1 1 1v3m-4 5a2 2 0 1 0 0-.01M8.5 17.5c.7-1.3 2-2 3.5-2s2.8.7 3.5 2") }
    private val threads by lazy { parse("M6 3h12M6 21h12M8 3v18m8-18v18M8 8l8 3M8 12l8 3M8 16l8 3") }
    private val bell by lazy { parse("M6 17v-6.5a6 6 0 0 1 12 0V17l1.5 1.5h-15Zm4 3.5h4") }
    private val chatBubble by lazy { parse("M12 3.5c4.7 0 8.5 3.3 8.5 7.5s-3.8 7.5-8.5 7.5c-1.2 0-2.4-.2-3.4-.6L3.5 20l1.3-4.1C4 14.5 3.5 12.8 3.5 11c0-4.2 3.8-7.5 8.5-7.5Z") }
    private val bookmark by lazy { parse("M6 3.5h12v17l-6-4.5l-6 4.5Z") }
    private val clock by lazy { parse("M12 2.5a9.5 9.5 0 1 0 0 19a9.5 9.5 0 1 0 0-19ZM12 7v5l3.5 2") }
    private val ribbon by lazy { parse("M12 3a5 5 0 1 0 0 10a5 5 0 1 0 0-10Zm-3 9.2L6.5 21l3-1.3L12 22l2.5-2.3l3 1.3L15 12.2") }
    private val check by lazy { parse("M7.5 12.5l3 3l6-6.5") }

    /** Parses SVG path data ("M12 2a10 10 0 1 0 …") into a Path in its own units. */
    fun parse(svgPathData: String): Path = PathParser.createPathFromPathData(svgPathData)

    private fun draw(canvas: Canvas, path: Path, cx: Float, cy: Float, size: Float, color: Int, filled: Boolean, mirror: Boolean = false) {
        val s = size / 24f
        matrix.setScale(if (mirror) -s else s, s, 12f, 12f)
        matrix.postTranslate(cx - 12f, cy - 12f)
        path.transform(matrix, scaled)
        val paint = if (filled) fillPaint else strokePaint.apply { strokeWidth = 1.5f * s }
        paint.color = color
        canvas.drawPath(scaled, paint)
    }

    /** Back arrow: points right in RTL (the back direction there), left otherwise. */
    fun drawArrow(canvas: Canvas, cx: Float, cy: Float, size: Float, color: Int, rtl: Boolean) =
        draw(canvas, arrow, cx, cy, size, color, false, mirror = !rtl)

    fun drawChevronLeft(canvas: Canvas, cx: Float, cy: Float, size: Float, color: Int) =
        draw(canvas, chevronLeft, cx, cy, size, color, false)

    fun drawPlus(canvas: Canvas, cx: Float, cy: Float, size: Float, color: Int) =
        draw(canvas, plus, cx, cy, size, color, false)

    fun drawBag(canvas: Canvas, cx: Float, cy: Float, size: Float, color: Int) =
        draw(canvas, bag, cx, cy, size, color, false)

    fun drawUserBag(canvas: Canvas, cx: Float, cy: Float, size: Float, color: Int) =
        draw(canvas, userBag, cx, cy, size, color, false)

    fun drawThreads(canvas: Canvas, cx: Float, cy: Float, size: Float, color: Int) =
        draw(canvas, threads, cx, cy, size, color, false)

    fun drawCalteroRibbon(canvas: Canvas, cx: Float, cy: Float, size: Float, color: Int) =
        draw(canvas, ribbon, cx, cy, size, color, false)

    fun drawClock(canvas: Canvas, cx: Float, cy: Float, size: Float, color: Int) =
        draw(canvas, clock, cx, cy, size, color, false)

    fun drawHeart(canvas: Canvas, cx: Float, cy: Float, size: Float, color: Int, filled: Boolean = false) =
        draw(canvas, if (filled) heartSolid else heart, cx, cy, size, color, filled)

    fun drawBookmark(canvas: Canvas, cx: Float, cy: Float, size: Float, color: Int, filled: Boolean = false) =
        draw(canvas, bookmark, cx, cy, size, color, filled)

    fun drawBell(canvas: Canvas, cx: Float, cy: Float, size: Float, color: Int, isFilled: Boolean = false) =
        draw(canvas, bell, cx, cy, size, color, isFilled)

    fun drawChatBubble(canvas: Canvas, cx: Float, cy: Float, size: Float, color: Int, isFilled: Boolean = false) =
        draw(canvas, chatBubble, cx, cy, size, color, isFilled)

    fun drawPlay(canvas: Canvas, cx: Float, cy: Float, size: Float, color: Int, filled: Boolean = false) =
        draw(canvas, if (filled) playSolid else play, cx, cy, size, color, filled)

    fun drawPause(canvas: Canvas, cx: Float, cy: Float, size: Float, color: Int, filled: Boolean = false) =
        draw(canvas, if (filled) pauseSolid else pause, cx, cy, size, color, filled)

    /** Accent disc of the given radius with a white tick. */
    fun drawVerifiedBadge(canvas: Canvas, cx: Float, cy: Float, radius: Float) {
        fillPaint.color = Theme.colorAccent
        canvas.drawCircle(cx, cy, radius, fillPaint)
        draw(canvas, check, cx, cy, radius * 2f, 0xFFFFFFFF.toInt(), false)
    }
}
