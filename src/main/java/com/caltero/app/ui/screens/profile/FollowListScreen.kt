/*
 * Shows a scrollable list of users linked to a given user id, under a header with the supplied
 * title. When mode is exactly "followers", it asks ApiClient.fetchFollowers for page 1. Any other
 * mode asks fetchFollowing. Both calls share one callback, which turns the result into either a
 * centered empty-state text or one SettingTextCell per user. Tapping a cell opens
 * UserProfileScreen for that user's username.
 */
package com.caltero.app.ui.screens.profile

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.ApiClient
import com.caltero.app.core.Theme
import com.caltero.app.core.UserDto
import com.caltero.app.ui.actionbar.BaseFragment
import com.caltero.app.ui.cells.SettingTextCell
import com.caltero.app.ui.components.AtomicHeaderBar

class FollowListScreen(private val userId: Int, private val mode: String, private val screenTitle: String) : BaseFragment() {

    override fun createView(context: Context): View {
        val layout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Theme.colorBg)
            layoutDirection = LinearLayout.LAYOUT_DIRECTION_RTL
        }

        layout.addView(AtomicHeaderBar(
            context,
            title = screenTitle,
            onBack = { finishFragment() }
        ))

        val scrollView = ScrollView(context)
        val listContainer = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
        }
        scrollView.addView(listContainer)
        // A height of 0 with weight 1 makes the scroll view fill all the vertical space left below
        // the header.
        layout.addView(scrollView, LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            0,
            1f
        ))

        // On error, only a toast is shown and the list keeps whatever it already holds. On
        // success, removeAllViews runs first, so a second delivery replaces the rows instead of
        // appending to them. A null success value is treated as an empty list.
        val callback: (Result<List<UserDto>>) -> Unit = { res ->
            val err = res.exceptionOrNull()
            if (err != null) {
                showToast(context, err.message ?: "خطا در دریافت لیست")
            } else {
                val users = res.getOrNull() ?: emptyList()
                listContainer.removeAllViews()
                if (users.isEmpty()) {
                    listContainer.addView(TextView(context).apply {
                        text = "لیست خالی است"
                        typeface = AndroidUtilities.fontRegular
                        setTextColor(Theme.colorTextMuted)
                        gravity = android.view.Gravity.CENTER
                        setPadding(0, AndroidUtilities.dp(40f), 0, 0)
                    })
                } else {
                    for (user in users) {
                        val userCell = SettingTextCell(context).apply {
                            // The check mark is added when either verification flag is true. The
                            // subtitle joins the username and city as received, giving something
                            // like "@abc • X".
                            val badge = if (user.isVerified || user.isTailorVerified) " ✓" else ""
                            bind(user.displayName + badge, "@${user.username} • ${user.city}")
                            setOnClickListener {
                                presentFragment(UserProfileScreen(user.username))
                            }
                        }
                        listContainer.addView(userCell)
                    }
                }
            }
        }

        // The callback captures listContainer, which already exists at this point, so it can fill
        // the list whenever the result arrives.
        if (mode == "followers") {
            ApiClient.fetchFollowers(userId, 1, callback)
        } else {
            ApiClient.fetchFollowing(userId, 1, callback)
        }

        return layout
    }
}
