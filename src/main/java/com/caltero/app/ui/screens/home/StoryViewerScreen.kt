/*
 * Shows a list of stories full-screen, one at a time, with segmented progress bars, the author's
 * avatar and name, an optional caption and an optional button for ordering something similar. A
 * main-thread handler repeatedly posts tickRunnable, which raises progressFraction until the story
 * advances. bindStory is the single entry point for showing a story: it resets the shared state,
 * cancels the old tick, starts image loads and restarts the tick. Image callbacks compare the
 * index they were started for with the current index, so a late load cannot overwrite a newer
 * story. onPause and onFragmentDestroy cancel the tick, and onResume restarts it.
 */
package com.caltero.app.ui.screens.home

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.AndroidUtilities.dp
import com.caltero.app.core.AndroidUtilities.dpf
import com.caltero.app.core.ApiClient
import com.caltero.app.core.StoryDto
import com.caltero.app.core.Theme
import com.caltero.app.storage.ImageCache
import com.caltero.app.storage.CalteroStorage
import com.caltero.app.ui.actionbar.BaseFragment
import com.caltero.app.ui.actionbar.LaunchActivity
import com.caltero.app.ui.components.PillActionButton
import com.caltero.app.ui.screens.profile.UserProfileScreen
import com.caltero.app.ui.screens.workspace.CreateCustomOrderScreen

/** Full-screen story viewer with segmented auto-advancing progress, tap-to-navigate,
 *  tap author-bar → open profile, and an attached "accept similar orders" CTA.
 *  Driven by a Fragment handed a story list + start index. */
class StoryViewerScreen(private val stories: List<StoryDto>, startIndex: Int = 0) : BaseFragment() {

    /**
     * The start index is clamped into range; with an empty list it becomes 0, which is never read
     * because the screen is then never presented.
     */
    private var index = startIndex.coerceIn(0, (stories.size - 1).coerceAtLeast(0))
    /**
     * Runs from 0 to 1 for the current story only; bindStory resets it, and onDraw uses it to fill
     * the current segment.
     */
    private var progressFraction = 0f
    private var currentBitmap: Bitmap? = null
    private var authorAvatarBmp: Bitmap? = null
    private lateinit var stageView: View
    private lateinit var orderBtn: PillActionButton
    private lateinit var captionTv: TextView
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Each run adds 0.02, and runs are spaced 100 ms apart, so 50 ticks (about 5 s) fill one
     * story. When the story finishes, advanceStory either rebinds, which posts a fresh tick, or
     * closes the screen, which ends the chain.
     */
    private val tickRunnable = object : Runnable {
        override fun run() {
            progressFraction += 0.02f // 5s per story
            if (progressFraction >= 1f) advanceStory(1)
            else { stageView.invalidate(); handler.postDelayed(this, 100L) }
        }
    }

    // With no stories there is nothing to index, so the screen is not presented (closing it from
    // createView would pop the screen beneath it).
    override fun onFragmentCreate(): Boolean = stories.isNotEmpty()

    override fun createView(context: Context): View {
        val frame = FrameLayout(context).apply {
            setBackgroundColor(0xFF0A0A0C.toInt())
            // The progress segments in onDraw are laid out from the right edge by hand rather than
            // through this direction, and the tap zones below mirror them.
            layoutDirection = View.LAYOUT_DIRECTION_RTL
        }

        stageView = object : View(context) {
            private val barBg = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0x55FFFFFF }
            private val barFg = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFFFFFFFF.toInt() }
            private val barRect = RectF()
            private val titleP = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = 0xFFFFFFFF.toInt(); typeface = AndroidUtilities.fontBold; textSize = dpf(14.5f); textAlign = Paint.Align.RIGHT
            }
            private val subP = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = 0xCCFFFFFF.toInt(); typeface = AndroidUtilities.fontRegular; textSize = dpf(11.5f); textAlign = Paint.Align.RIGHT
            }

            override fun onDraw(canvas: Canvas) {
                // Media fill, letterboxed over a dark stage.
                canvas.drawColor(0xFF0A0A0C.toInt())
                currentBitmap?.takeIf { it.width > 0 && it.height > 0 }?.let { bmp ->
                    val s = minOf(width / bmp.width.toFloat(), height / bmp.height.toFloat())
                    val dw = bmp.width * s
                    val dh = bmp.height * s
                    val dx = (width - dw) * 0.5f
                    val dy = (height - dh) * 0.5f
                    canvas.save(); canvas.translate(dx, dy); canvas.scale(s, s)
                    canvas.drawBitmap(bmp, 0f, 0f, null); canvas.restore()
                }
                val topY = AndroidUtilities.statusBarHeight + dpf(12f)
                val pad = dpf(14f); val gap = dpf(4f); val segH = dpf(3f)
                // Splits the width left after the side padding and the gaps between segments. For
                // example, with pad 42 px, gap 12 px, five stories and width 1080, segW = (1080 -
                // 84 - 48) / 5 = 189.6.
                val segW = (width - pad * 2 - gap * (stories.size - 1)) / stories.size
                for (i in stories.indices) {
                    // Segment i is counted from the right edge, so the first story's segment is
                    // the rightmost one.
                    val left = width - pad - (i + 1) * segW - i * gap
                    barRect.set(left, topY, left + segW, topY + segH)
                    canvas.drawRoundRect(barRect, segH * 0.5f, segH * 0.5f, barBg)
                    val fill = when {
                        i < index -> 1f
                        i == index -> progressFraction.coerceIn(0f, 1f)
                        else -> 0f
                    }
                    if (fill > 0f) {
                        // Keeps the right edge fixed and shrinks the width by fill, so the white
                        // bar grows leftwards in reading order.
                        barRect.set(barRect.right - barRect.width() * fill, barRect.top, barRect.right, barRect.bottom)
                        canvas.drawRoundRect(barRect, segH * 0.5f, segH * 0.5f, barFg)
                    }
                }
                // Author bar.
                val story = stories[index]
                val ax = width - dpf(34f)
                val ay = topY + dpf(32f)
                // The avatar is stretched into a 38dp square centred on (ax, ay). The fallback
                // accent circle has a 19dp radius, so it fills the same footprint.
                authorAvatarBmp?.let { av ->
                    val sz = dpf(38f)
                    canvas.drawBitmap(av, null, RectF(ax - sz * 0.5f, ay - sz * 0.5f, ax + sz * 0.5f, ay + sz * 0.5f), null)
                } ?: run {
                    canvas.drawCircle(ax, ay, dpf(19f), Theme.accentPaint)
                }
                // The text paints are right-aligned, so x is the right end of the text, 28dp left
                // of the avatar centre.
                canvas.drawText(story.authorName, ax - dpf(28f), ay - dpf(2f), titleP)
                canvas.drawText("@${story.authorUsername}", ax - dpf(28f), ay + dpf(15f), subP)
            }

            override fun onTouchEvent(e: MotionEvent): Boolean {
                if (e.action == MotionEvent.ACTION_UP) {
                    // This top band covers both the progress bars and the author bar, so any tap
                    // there opens the author's profile instead of navigating.
                    val statusH = AndroidUtilities.statusBarHeight + dpf(70f)
                    when {
                        e.y < statusH -> { // author bar → open profile
                            presentFragment(UserProfileScreen(stories[index].authorUsername))
                        }
                        // For a 1000 px wide stage: x = 200 goes to the next story, x = 700 goes
                        // to the previous one, and x = 500 closes the viewer.
                        e.x < width * 0.35f -> advanceStory(1)    // RTL: lower x = next
                        e.x > width * 0.65f -> advanceStory(-1)
                        else -> finishFragment()
                    }
                }
                // Returning true for every action also consumes ACTION_DOWN, which the view needs
                // in order to receive the later ACTION_UP.
                return true
            }
        }
        frame.addView(stageView, FrameLayout.LayoutParams(-1, -1))

        // Bottom CTA overlay (caption + order-similar button).
        val bottom = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(20f), dp(12f), dp(20f), AndroidUtilities.navigationBarHeight + dp(20f))
            setBackgroundColor(0x88000000.toInt())
        }
        captionTv = TextView(context).apply {
            typeface = AndroidUtilities.fontMedium; textSize = 14f
            setTextColor(0xFFFFFFFF.toInt())
            setPadding(0, 0, 0, dp(10f))
        }
        bottom.addView(captionTv)
        orderBtn = PillActionButton(context, "سفارش دوخت شبیه این استوری",
            PillActionButton.Style.GRADIENT) {
            // The story is captured when the button is tapped, so the order screen opened after
            // authentication uses that story even if the viewer has advanced in the meantime.
            val cur = stories[index]
            LaunchActivity.requireAuth {
                // The order theme is the first 40 characters of the caption, or a generated label
                // with the author's username when the caption is blank.
                val theme = cur.caption.take(40).ifBlank { "طرح استوری @${cur.authorUsername}" }
                presentFragment(CreateCustomOrderScreen(theme, cur.authorUsername))
            }
        }
        bottom.addView(orderBtn, LinearLayout.LayoutParams(-1, dp(48f)))
        frame.addView(bottom, FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM))

        bindStory(index)
        return frame
    }

    private fun bindStory(idx: Int) {
        // Cancels the pending tick first, so only one tick chain runs; two chains would fill the
        // bar twice as fast.
        handler.removeCallbacks(tickRunnable)
        // Clearing both bitmaps stops the previous story's media and avatar from being drawn while
        // the new ones load.
        index = idx; progressFraction = 0f; currentBitmap = null; authorAvatarBmp = null
        val story = stories[idx]
        captionTv.text = story.caption
        captionTv.visibility = if (story.caption.isBlank()) View.GONE else View.VISIBLE
        orderBtn.visibility = if (story.acceptsSimilarOrders) View.VISIBLE else View.GONE
        ApiClient.markStoryViewed(story.id)
        CalteroStorage.markStoryViewedLocal(story.id)
        if (story.mediaUrl.isNotBlank()) {
            // The callback may arrive after the user has moved on; it is dropped unless index
            // still equals the idx it was started for.
            ImageCache.load(story.mediaUrl, false, reqWidthPx = 1080) { bmp ->
                if (index == idx) { currentBitmap = bmp; stageView.invalidate() }
            }
        }
        // authorAvatar is nullable; a null or blank value skips the load, and onDraw then shows
        // the accent circle.
        if ((story.authorAvatar ?: "").isNotBlank()) {
            ImageCache.load(story.authorAvatar ?: "", true, reqWidthPx = 128) { bmp ->
                if (index == idx) { authorAvatarBmp = bmp; stageView.invalidate() }
            }
        }
        stageView.invalidate()
        handler.postDelayed(tickRunnable, 100L)
    }

    private fun advanceStory(delta: Int) {
        val next = index + delta
        when {
            // Going back from the first story rebinds it, which restarts its progress from zero.
            next < 0 -> bindStory(0)
            // Moving past the last story closes the viewer instead of wrapping around.
            next >= stories.size -> finishFragment()
            else -> bindStory(next)
        }
    }

    // A screen opened on top pauses this one, so the tick stops until it closes again.
    override fun onPause() {
        handler.removeCallbacks(tickRunnable)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // The tick is removed first because bindStory may already have posted one, and two chains
        // would double the speed.
        handler.removeCallbacks(tickRunnable)
        handler.postDelayed(tickRunnable, 100L)
    }

    override fun onFragmentDestroy() {
        handler.removeCallbacks(tickRunnable)
        super.onFragmentDestroy()
    }
}
