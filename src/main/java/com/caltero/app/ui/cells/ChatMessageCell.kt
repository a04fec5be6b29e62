/*
 * Draws one chat message row on a canvas and picks one of four layouts from messageKind: voice,
 * image, escrow card, or a text bubble that also serves documents, videos and unknown kinds. bind
 * stores the message and the playing-voice id, gets image bitmaps from ImageCache and builds the
 * wrapped text layout. onMeasure takes the row height from that layout and the kind. onDraw places
 * the bubble and writes the hit rectangles (bubble, image, play circle, card button), which
 * onTouchEvent tests when a finger lifts in order to route taps to the Listener. Outgoing bubbles
 * sit at the right edge with a gradient, and incoming ones sit at the left with a flat color.
 */
package com.caltero.app.ui.cells

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.view.MotionEvent
import android.view.View
import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.ChatMessageDto
import com.caltero.app.core.CalteroIcons
import com.caltero.app.core.Theme
import com.caltero.app.storage.ImageCache
import kotlin.math.ceil
import kotlin.math.max

class ChatMessageCell(context: Context) : View(context) {

    /**
     * onTouchEvent calls each of these when a finger lifts, passing the message that is bound at
     * that moment. The three specific actions fire after a haptic click, and the menu callback
     * fires without one.
     */
    interface Listener {
        fun onVoicePlayClick(msg: ChatMessageDto)
        fun onMediaClick(msg: ChatMessageDto)
        fun onEscrowCardClick(msg: ChatMessageDto)
        fun onMessageMenuClick(msg: ChatMessageDto)
    }

    /**
     * When this is null, taps inside the hit areas are still consumed and return true, but nothing
     * happens.
     */
    var listener: Listener? = null

    /**
     * This is null until the first bind. Until then onDraw draws nothing, onTouchEvent consumes
     * nothing, and onMeasure falls back to the 64dp text height.
     */
    private var msg: ChatMessageDto? = null
    /**
     * 0 means no voice message is playing. drawVoiceBubble compares this value with the message
     * id.
     */
    private var playingVoiceId: Int = 0

    /**
     * This is null when there is nothing to wrap: voice and escrow rows, blank text, or a width
     * not yet known. onMeasure treats null as the signal to rebuild.
     */
    private var textLayout: StaticLayout? = null
    private var imageBitmap: Bitmap? = null

    /**
     * These rectangles are written only by the draw methods and read by onTouchEvent, so
     * hit-testing follows the last drawn frame.
     */
    private val bubbleRect = RectF()
    private val imageRect = RectF()
    private val playCircleRect = RectF()
    private val cardActionRect = RectF()

    private val outPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val inPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val escrowPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val replyBarPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0x33FFFFFF }
    /**
     * StaticLayout draws with this same paint object, so rebuildLayout sets its color before
     * building.
     */
    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xFFFFFFFF.toInt()
        typeface = AndroidUtilities.fontRegular
        textSize = AndroidUtilities.dpf(14.5f)
    }
    private val metaPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xCCFFFFFF.toInt()
        typeface = AndroidUtilities.fontRegular
        textSize = AndroidUtilities.dpf(10.5f)
        textAlign = Paint.Align.LEFT
    }
    private val quotePaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xEEFFFFFF.toInt()
        typeface = AndroidUtilities.fontMedium
        textSize = AndroidUtilities.dpf(11.5f)
        textAlign = Paint.Align.RIGHT
    }
    private val cardTitlePaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Theme.colorTextPrimary
        typeface = AndroidUtilities.fontBold
        textSize = AndroidUtilities.dpf(14f)
        textAlign = Paint.Align.RIGHT
    }
    private val cardSubPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Theme.colorTextSecondary
        typeface = AndroidUtilities.fontRegular
        textSize = AndroidUtilities.dpf(12.5f)
        textAlign = Paint.Align.RIGHT
    }
    private val waveBarPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        strokeWidth = AndroidUtilities.dpf(2.5f)
        strokeCap = Paint.Cap.ROUND
    }

    fun bind(message: ChatMessageDto, activePlayingId: Int = 0) {
        // A different id or media URL counts as a new message, so the old bitmap is dropped. For
        // image messages the cache lookup below then replaces it.
        val changed = msg?.id != message.id || msg?.mediaUrl != message.mediaUrl
        msg = message
        playingVoiceId = activePlayingId
        if (changed) {
            imageBitmap = null
        }
        if (message.messageKind == "image" && !message.mediaUrl.isNullOrBlank()) {
            // A memory hit is used at once. On a miss the async load below is started, and the
            // placeholder shows until it returns.
            imageBitmap = ImageCache.getMemoryCached(message.mediaUrl, false, 680)
            if (imageBitmap == null) {
                ImageCache.load(message.mediaUrl, false, 680) { bmp ->
                    if (msg?.id == message.id) {
                        imageBitmap = bmp
                        invalidate()
                    }
                }
            }
        }
        // measuredWidth is 0 before the first measure pass. In that case rebuildLayout clears the
        // layout, and onMeasure builds it again with the real width.
        rebuildLayout(measuredWidth)
        invalidate()
    }

    private fun rebuildLayout(totalW: Int) {
        val m = msg ?: return
        // Documents and videos get a labelled first line holding the file name, or a fallback name
        // when it is blank, followed by the caption on a second line if there is one.
        val safeText = when (m.messageKind) {
            "document" -> {
                val fn = if (m.fileName.isNullOrBlank()) "پیوست" else m.fileName!!
                "فایل: $fn" + if (!m.text.isNullOrBlank()) "\n${m.text}" else ""
            }
            "video" -> {
                val fn = if (m.fileName.isNullOrBlank()) "کلیپ" else m.fileName!!
                "ویدیو: $fn" + if (!m.text.isNullOrBlank()) "\n${m.text}" else ""
            }
            else -> m.text.orEmpty()
        }
        // With a null layout, text bubbles still measure 64dp but drawTextBubble draws nothing.
        if (totalW <= 0 || safeText.isBlank() || m.messageKind in listOf("voice", "escrow_card")) {
            textLayout = null
            return
        }
        // The text wraps at 72% of the row minus 28dp, the 14dp padding on both sides. For
        // example, 1080px at density 3 gives 777 − 84 = 693px. An image caption wraps at 212dp
        // instead, the 236dp image bubble less 12dp on both sides. Widths under 100px are raised to
        // 100.
        val maxW = if (m.messageKind == "image") AndroidUtilities.dp(212f) else (totalW * 0.72f).toInt() - AndroidUtilities.dp(28f)
        textPaint.color = if (m.isOutgoing) 0xFFFFFFFF.toInt() else Theme.colorTextPrimary
        // Lines get 2.5dp of extra spacing with a multiplier of 1.
        fun layout(w: Int) = StaticLayout.Builder.obtain(safeText, 0, safeText.length, textPaint, w)
            .setAlignment(Layout.Alignment.ALIGN_NORMAL)
            .setLineSpacing(AndroidUtilities.dpf(2.5f), 1f)
            .build()
        val wrapped = layout(maxOf(maxW, 100))
        // The layout is then made as wide as its widest line, the bubble's text width, so that
        // right-to-left lines, which sit at the layout's right edge, are drawn inside the bubble.
        val widest = (0 until wrapped.lineCount).maxOf { ceil(wrapped.getLineWidth(it)).toInt() }
        // Only a positive width that is strictly narrower causes the second layout. For example, a
        // single 300px line in a 693px layout is rebuilt at 300px.
        textLayout = if (widest in 1 until wrapped.width) layout(widest) else wrapped
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val w = MeasureSpec.getSize(widthMeasureSpec)
        val m = msg
        // The rebuild runs whenever no layout exists yet, so a document or video with no caption
        // gets its "file:" label from rebuildLayout.
        if (m != null && textLayout == null) rebuildLayout(w)
        // A reply quote adds 34dp to every kind except the escrow card, which is always 156dp.
        val replyExtra = if (m?.replyToText.isNullOrBlank()) 0 else AndroidUtilities.dp(34f)
        // For example, an image with no caption and a reply measures 218 + 0 + 34 = 252dp, and a
        // text row with no layout measures 22 + 42 = 64dp.
        val h = when (m?.messageKind) {
            "voice" -> AndroidUtilities.dp(74f) + replyExtra
            "image" -> AndroidUtilities.dp(218f) + (textLayout?.height ?: 0) + replyExtra
            "escrow_card" -> AndroidUtilities.dp(156f)
            else -> (textLayout?.height ?: AndroidUtilities.dp(22f)) + AndroidUtilities.dp(42f) + replyExtra
        }
        setMeasuredDimension(w, h)
    }

    override fun onDraw(canvas: Canvas) {
        val m = msg ?: return
        when (m.messageKind) {
            "voice" -> drawVoiceBubble(canvas, m)
            "image" -> drawImageBubble(canvas, m)
            "escrow_card" -> drawEscrowCard(canvas, m)
            else -> drawTextBubble(canvas, m)
        }
    }

    /**
     * Callers must set bubbleRect first, because the gradient runs along its diagonal from
     * top-left to bottom-right.
     */
    private fun drawBubbleBg(canvas: Canvas, m: ChatMessageDto) {
        val r = AndroidUtilities.dpf(18f)
        if (m.isOutgoing) {
            if (lastOutHeight != height) {
                lastOutHeight = height
                outPaint.shader = LinearGradient(
                    bubbleRect.left,
                    bubbleRect.top,
                    bubbleRect.right,
                    bubbleRect.bottom,
                    Theme.colorChatOutTop,
                    Theme.colorChatOutBottom,
                    Shader.TileMode.CLAMP,
                )
            }
            canvas.drawRoundRect(bubbleRect, r, r, outPaint)
        } else {
            inPaint.color = Theme.colorChatIncoming
            canvas.drawRoundRect(bubbleRect, r, r, inPaint)
        }
    }

    // Outgoing gradient is recreated only when the view height changes.
    private var lastOutHeight = -1

    /**
     * Returns the vertical space the quote uses, a 30dp box plus a 6dp gap or 36dp, and 0 when
     * there is no reply. Callers add this value to push their content down.
     */
    private fun drawReplyQuote(canvas: Canvas, m: ChatMessageDto): Float {
        if (m.replyToText.isNullOrBlank()) return 0f
        val quoteH = AndroidUtilities.dpf(30f)
        val quote = RectF(
            bubbleRect.left + AndroidUtilities.dpf(10f),
            bubbleRect.top + AndroidUtilities.dpf(8f),
            bubbleRect.right - AndroidUtilities.dpf(10f),
            bubbleRect.top + AndroidUtilities.dpf(8f) + quoteH,
        )
        canvas.drawRoundRect(quote, AndroidUtilities.dpf(8f), AndroidUtilities.dpf(8f), replyBarPaint)
        val who = m.replyToSender.orEmpty().ifBlank { "پاسخ" }
        val firstLine = m.replyToText.orEmpty().take(36)
        // quotePaint is right-aligned, so the text ends 8dp inside the box's right edge and grows
        // leftward. The baseline sits 4dp below the box center, and only the first 36 characters
        // of the reply are shown.
        canvas.drawText("$who: $firstLine", quote.right - AndroidUtilities.dpf(8f), quote.centerY() + AndroidUtilities.dpf(4f), quotePaint)
        return quoteH + AndroidUtilities.dpf(6f)
    }

    private fun drawFooterMeta(canvas: Canvas, m: ChatMessageDto) {
        val editedPrefix = if (m.edited) "ویرایش\u200cشده • " else ""
        // Incoming messages get no mark. Outgoing ones get one of three: one for a negative id, a
        // double mark when read, and a single mark otherwise.
        val status = if (m.isOutgoing) {
            when {
                m.id < 0 -> " ◷"
                m.isRead -> " ✓✓"
                else -> " ✓"
            }
        } else {
            ""
        }
        metaPaint.color = if (m.isOutgoing) 0xCCFFFFFF.toInt() else Theme.colorTextSecondary
        // metaPaint is left-aligned, so the line starts 12dp inside the bubble's left edge, with
        // its baseline 8dp above the bottom.
        canvas.drawText(
            editedPrefix + m.timeLabel + status,
            bubbleRect.left + AndroidUtilities.dpf(12f),
            bubbleRect.bottom - AndroidUtilities.dpf(8f),
            metaPaint,
        )
    }

    private fun drawTextBubble(canvas: Canvas, m: ChatMessageDto) {
        val layout = textLayout ?: return
        val pad = AndroidUtilities.dpf(14f)
        val vPad = AndroidUtilities.dpf(10f)
        // The width is the widest line rounded up. The 60dp fallback applies only to a layout with
        // no lines.
        val contentW = (0 until layout.lineCount).maxOfOrNull { ceil(layout.getLineWidth(it)) } ?: AndroidUtilities.dpf(60f)
        // The bubble is at least 92dp wide, or 180dp with a reply. At density 3, a 200px widest
        // line gives 200 + 84 = 284px, which beats 276px for 92dp.
        val minW = max(AndroidUtilities.dpf(if (m.replyToText.isNullOrBlank()) 92f else 180f), contentW + pad * 2f)
        val bw = minW
        val margin = AndroidUtilities.dpf(14f)
        val top = AndroidUtilities.dpf(4f)
        // The bubble fills the row less 4dp at the top and bottom, so its height is the one
        // onMeasure chose.
        val bottom = height - AndroidUtilities.dpf(4f)
        if (m.isOutgoing) {
            bubbleRect.set(width - margin - bw, top, width - margin, bottom)
        } else {
            bubbleRect.set(margin, top, margin + bw, bottom)
        }
        // For video and document rows the whole bubble becomes the media tap area. For other kinds
        // the rectangle is emptied, so it contains no point.
        if (m.messageKind == "video" || m.messageKind == "document") imageRect.set(bubbleRect) else imageRect.setEmpty()
        drawBubbleBg(canvas, m)
        val quoteOff = drawReplyQuote(canvas, m)
        canvas.save()
        // Text starts 14dp inside the bubble and 10dp below its top, plus the quote offset.
        canvas.translate(bubbleRect.left + pad, bubbleRect.top + vPad + quoteOff)
        layout.draw(canvas)
        canvas.restore()
        drawFooterMeta(canvas, m)
    }

    private fun drawImageBubble(canvas: Canvas, m: ChatMessageDto) {
        // The bubble is always 236dp wide. The image inside is inset 8dp on each side, giving
        // 220dp by 174dp.
        val bw = AndroidUtilities.dpf(236f)
        val margin = AndroidUtilities.dpf(14f)
        val top = AndroidUtilities.dpf(4f)
        val bottom = height - AndroidUtilities.dpf(4f)
        if (m.isOutgoing) {
            bubbleRect.set(width - margin - bw, top, width - margin, bottom)
        } else {
            bubbleRect.set(margin, top, margin + bw, bottom)
        }
        drawBubbleBg(canvas, m)
        val quoteOff = drawReplyQuote(canvas, m)
        val imageTop = bubbleRect.top + AndroidUtilities.dpf(8f) + quoteOff
        val imageH = AndroidUtilities.dpf(174f)
        imageRect.set(
            bubbleRect.left + AndroidUtilities.dpf(8f),
            imageTop,
            bubbleRect.right - AndroidUtilities.dpf(8f),
            imageTop + imageH,
        )
        val bmp = imageBitmap
        if (bmp != null) {
            // A null source rectangle draws the whole bitmap scaled to fill imageRect, so its
            // aspect ratio follows the rectangle.
            canvas.drawBitmap(bmp, null, imageRect, null)
        } else {
            canvas.drawRoundRect(imageRect, AndroidUtilities.dpf(12f), AndroidUtilities.dpf(12f), Theme.thumbPlaceholderPaint)
        }
        textLayout?.let { layout ->
            canvas.save()
            // The caption sits 12dp from the bubble's left edge and 6dp below the image.
            canvas.translate(bubbleRect.left + AndroidUtilities.dpf(12f), imageRect.bottom + AndroidUtilities.dpf(6f))
            layout.draw(canvas)
            canvas.restore()
        }
        drawFooterMeta(canvas, m)
    }

    private fun drawEscrowCard(canvas: Canvas, m: ChatMessageDto) {
        val padding = AndroidUtilities.dpf(20f)
        // The card spans the full row less 20dp on each side and ignores message direction.
        bubbleRect.set(padding, AndroidUtilities.dpf(6f), width - padding, height - AndroidUtilities.dpf(6f))
        val cornerRadius = AndroidUtilities.dpf(18f)

        escrowPaint.color = Theme.colorSurfaceElevated
        canvas.drawRoundRect(bubbleRect, cornerRadius, cornerRadius, escrowPaint)
        canvas.drawRoundRect(bubbleRect, cornerRadius, cornerRadius, Theme.borderPaint)

        // This is the right edge for all right-aligned card text, 16dp inside the card.
        val cx = bubbleRect.right - AndroidUtilities.dpf(16f)
        // The color is reset here because the button label at the end of this method leaves the
        // paint white.
        cardTitlePaint.color = Theme.colorTextPrimary
        canvas.drawText(
            m.orderTitle?.ifBlank { "سفارش فعال در گفتگو" } ?: "سفارش فعال در گفتگو",
            cx,
            bubbleRect.top + AndroidUtilities.dpf(28f),
            cardTitlePaint,
        )

        cardSubPaint.color = Theme.colorAccentLight
        canvas.drawText("وضعیت: ${m.orderStatus}", cx, bubbleRect.top + AndroidUtilities.dpf(52f), cardSubPaint)

        cardSubPaint.color = Theme.colorSuccess
        val escrowAmt = AndroidUtilities.formatRialAsToman(m.orderEscrowAmount)
        canvas.drawText("مبلغ امانی: $escrowAmt", cx, bubbleRect.top + AndroidUtilities.dpf(74f), cardSubPaint)

        // The button spans the card less 16dp per side and sits 14dp above its bottom. On a 156dp
        // row the card is 144dp tall, so the button runs from 92dp to 130dp below the card top.
        val btnW = bubbleRect.width() - AndroidUtilities.dpf(32f)
        val btnH = AndroidUtilities.dpf(38f)
        cardActionRect.set(
            bubbleRect.left + AndroidUtilities.dpf(16f),
            bubbleRect.bottom - btnH - AndroidUtilities.dpf(14f),
            bubbleRect.left + AndroidUtilities.dpf(16f) + btnW,
            bubbleRect.bottom - AndroidUtilities.dpf(14f),
        )
        canvas.drawRoundRect(cardActionRect, btnH * 0.5f, btnH * 0.5f, Theme.accentPaint)
        cardTitlePaint.color = 0xFFFFFFFF.toInt()
        cardTitlePaint.textAlign = Paint.Align.CENTER
        canvas.drawText("مدیریت سفارش و فاکتور امانی", cardActionRect.centerX(), cardActionRect.centerY() + AndroidUtilities.dpf(5f), cardTitlePaint)
        cardTitlePaint.textAlign = Paint.Align.RIGHT
    }

    private fun drawVoiceBubble(canvas: Canvas, m: ChatMessageDto) {
        val bw = AndroidUtilities.dpf(238f)
        val margin = AndroidUtilities.dpf(14f)
        val top = AndroidUtilities.dpf(4f)
        val bottom = height - AndroidUtilities.dpf(4f)
        if (m.isOutgoing) {
            bubbleRect.set(width - margin - bw, top, width - margin, bottom)
        } else {
            bubbleRect.set(margin, top, margin + bw, bottom)
        }
        drawBubbleBg(canvas, m)
        val quoteOff = drawReplyQuote(canvas, m)
        val btnSize = AndroidUtilities.dpf(36f)
        val baseTop = quoteOff
        // The center is 45% of the height left below the quote. With no reply, a 74dp row gives a
        // 66dp bubble and a center 29.7dp below its top.
        val cy = bubbleRect.top + baseTop + (bubbleRect.height() - baseTop) * 0.45f
        playCircleRect.set(
            bubbleRect.left + AndroidUtilities.dpf(12f),
            cy - btnSize * 0.5f,
            bubbleRect.left + AndroidUtilities.dpf(12f) + btnSize,
            cy + btnSize * 0.5f,
        )
        canvas.drawCircle(playCircleRect.centerX(), playCircleRect.centerY(), btnSize * 0.5f, Theme.accentPaint)
        // Id 0 never counts as playing, because 0 is bind's default for "nothing playing".
        val playing = playingVoiceId == m.id && m.id != 0
        if (playing) {
            CalteroIcons.drawPause(canvas, playCircleRect.centerX(), playCircleRect.centerY(), AndroidUtilities.dpf(14f), 0xFFFFFFFF.toInt(), true)
        } else {
            CalteroIcons.drawPlay(canvas, playCircleRect.centerX() + AndroidUtilities.dpf(1f), playCircleRect.centerY(), AndroidUtilities.dpf(14f), 0xFFFFFFFF.toInt(), true)
        }
        val wfStart = playCircleRect.right + AndroidUtilities.dpf(10f)
        val wfEnd = bubbleRect.right - AndroidUtilities.dpf(14f)
        val barCount = 18
        // 18 bars share the span from 10dp after the circle to 14dp before the right edge. For
        // example, from 58dp to 224dp, 166dp / 18 ≈ 9.2dp per bar, so the last bar sits one
        // spacing short of the end.
        val spacing = (wfEnd - wfStart) / barCount
        // These are fixed fractions, the same for every message, each scaled by 18dp.
        val heights = floatArrayOf(0.3f, 0.7f, 0.5f, 0.9f, 0.4f, 0.8f, 1f, 0.6f, 0.35f, 0.75f, 0.85f, 0.45f, 0.9f, 0.6f, 0.3f, 0.7f, 0.5f, 0.4f)
        for (i in 0 until barCount) {
            val x = wfStart + i * spacing
            val h = AndroidUtilities.dpf(18f) * heights[i % heights.size]
            waveBarPaint.color = if (playing) 0xFFFFFFFF.toInt() else 0xAAFFFFFF.toInt()
            canvas.drawLine(x, cy - h * 0.5f, x, cy + h * 0.5f, waveBarPaint)
        }
        // The duration, at least 1 second, is shown as minutes and seconds, with the seconds
        // padded to two digits.
        val totalSecs = max(m.voiceDurationSec, 1)
        val secs = (totalSecs % 60).toString().padStart(2, '0')
        // For example, 125 seconds gives 2 minutes and "05" seconds, and each part passes through
        // toPersianDigits.
        val dur = "${AndroidUtilities.toPersianDigits((totalSecs / 60).toString())}:${AndroidUtilities.toPersianDigits(secs)}"
        metaPaint.color = 0xCCFFFFFF.toInt()
        // The duration sits 50dp left of the right edge on the same baseline as the footer meta,
        // which is drawn from the left.
        canvas.drawText(dur, bubbleRect.right - AndroidUtilities.dpf(50f), bubbleRect.bottom - AndroidUtilities.dpf(8f), metaPaint)
        drawFooterMeta(canvas, m)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // With no message bound, no touch is consumed.
        val m = msg ?: return false
        // Checks run in order and the first hit wins. Every rectangle comes from the last draw.
        if (event.action == MotionEvent.ACTION_UP) {
            if (m.messageKind == "escrow_card" && cardActionRect.contains(event.x, event.y)) {
                m.apply {
                    AndroidUtilities.hapticClick(this@ChatMessageCell)
                    listener?.onEscrowCardClick(this)
                }
                return true
            }
            if (m.messageKind == "voice" && playCircleRect.contains(event.x, event.y)) {
                m.apply {
                    AndroidUtilities.hapticClick(this@ChatMessageCell)
                    listener?.onVoicePlayClick(this)
                }
                return true
            }
            // imageRect is set by drawImageBubble, and by drawTextBubble to the whole bubble for
            // video and document rows.
            if (m.messageKind in listOf("image", "video", "document") && imageRect.contains(event.x, event.y)) {
                m.apply {
                    AndroidUtilities.hapticClick(this@ChatMessageCell)
                    listener?.onMediaClick(this)
                }
                return true
            }
            // Any other tap inside the bubble opens the menu. For the escrow card this includes
            // the whole card outside its button.
            if (bubbleRect.contains(event.x, event.y)) {
                listener?.onMessageMenuClick(m)
                return true
            }
        }
        // Consuming ACTION_DOWN is what keeps the gesture's later events, including the lift,
        // coming to this view. All other unhandled actions return false.
        return event.action == MotionEvent.ACTION_DOWN
    }
}
