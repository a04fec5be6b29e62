package com.caltero.app.ui.screens.home

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.Theme
import com.caltero.app.storage.CalteroStorage
import com.caltero.app.ui.actionbar.BaseFragment
import com.caltero.app.ui.actionbar.LaunchActivity
import com.caltero.app.ui.cells.SettingTextCell
import com.caltero.app.ui.components.AtomicHeaderBar

/**
 * The posts the user saved from the feed (the cached posts marked saved); the list follows storage,
 * so a save or unsave elsewhere shows at once. A tap opens the post's image.
 */
class SavedOutfitsScreen : BaseFragment() {

    private lateinit var list: LinearLayout
    private val storageObserver: () -> Unit = { fragmentView?.let { render(it.context) } }

    override fun createView(context: Context): View {
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Theme.colorBg)
            layoutDirection = View.LAYOUT_DIRECTION_RTL
        }
        root.addView(AtomicHeaderBar(context, "ذخیره‌شده‌های من", subtitle = "نمونه کارهایی که نشان کرده‌اید", onBack = { finishFragment() }))
        list = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(0, AndroidUtilities.dp(6f), 0, AndroidUtilities.navigationBarHeight + AndroidUtilities.dp(24f))
        }
        val scroll = ScrollView(context)
        scroll.addView(list)
        root.addView(scroll, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))

        CalteroStorage.addObserver(storageObserver)
        render(context)
        return root
    }

    private fun render(context: Context) {
        list.removeAllViews()
        val saved = CalteroStorage.getSavedPosts()
        if (saved.isEmpty()) {
            list.addView(TextView(context).apply {
                text = "هنوز نمونه کاری ذخیره نکرده‌اید."
                typeface = AndroidUtilities.fontRegular
                setTextColor(Theme.colorTextMuted)
                gravity = Gravity.CENTER
                setPadding(0, AndroidUtilities.dp(48f), 0, 0)
            })
            return
        }
        saved.forEach { post ->
            val cell = SettingTextCell(context)
            cell.bind(post.caption.take(40).ifBlank { post.category }, "${post.authorName} (@${post.authorUsername})")
            cell.setOnClickListener { LaunchActivity.openMediaViewer(post.primaryImageUrl, post.authorName, post.caption) }
            list.addView(cell)
        }
    }

    override fun onFragmentDestroy() {
        CalteroStorage.removeObserver(storageObserver)
        super.onFragmentDestroy()
    }
}
