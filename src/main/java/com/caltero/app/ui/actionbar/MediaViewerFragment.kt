package com.caltero.app.ui.actionbar

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.caltero.app.core.AndroidUtilities
import com.caltero.app.storage.ImageCache

/**
 * Full-screen image view behind [LaunchActivity.openMediaViewer]: the image fitted on black, with
 * its title and caption at the bottom. A tap closes it.
 */
class MediaViewerFragment(
    private val url: String,
    private val title: String,
    private val caption: String
) : BaseFragment() {

    override fun createView(context: Context): View {
        val root = FrameLayout(context).apply {
            setBackgroundColor(Color.BLACK)
            setOnClickListener { finishFragment() }
        }
        val image = ImageView(context).apply { scaleType = ImageView.ScaleType.FIT_CENTER }
        root.addView(image, FrameLayout.LayoutParams(-1, -1))
        ImageCache.load(url, false, context.resources.displayMetrics.widthPixels) { bitmap ->
            if (bitmap != null) image.setImageBitmap(bitmap)
        }

        val texts = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(0x99000000.toInt())
            setPadding(AndroidUtilities.dp(18f), AndroidUtilities.dp(12f), AndroidUtilities.dp(18f), AndroidUtilities.navigationBarHeight + AndroidUtilities.dp(16f))
        }
        listOf(title to AndroidUtilities.fontBold, caption to AndroidUtilities.fontRegular).forEach { (text, font) ->
            if (text.isBlank()) return@forEach
            texts.addView(TextView(context).apply {
                this.text = text
                typeface = font
                textSize = if (font == AndroidUtilities.fontBold) 15f else 13f
                setTextColor(Color.WHITE)
                gravity = Gravity.RIGHT
                textDirection = View.TEXT_DIRECTION_RTL
            })
        }
        if (texts.childCount > 0) root.addView(texts, FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM))
        return root
    }
}
