package com.caltero.app.ui.actionbar

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.caltero.app.core.AndroidUtilities
import com.caltero.app.storage.CalteroStorage
import com.caltero.app.ui.screens.chat.DialogsListScreen
import com.caltero.app.ui.screens.home.HomeFeedScreen
import com.caltero.app.ui.screens.notifications.NotificationsScreen
import com.caltero.app.ui.screens.workspace.WorkspaceScreen

/**
 * The signed-in root: four tab roots under the floating pill bar (home, workspace, notifications,
 * messages, drawn right to left). A tab is built the first time it is opened and kept; only the
 * open one is visible and resumed.
 *
 * The tab roots are not on the stack themselves: like CacheAndStorageScreen's delegate they borrow
 * this fragment's parentLayout, so the screens they open are pushed on the outer stack above the
 * tabs.
 */
class MainTabsFragment : BaseFragment() {

    private val tabs = arrayOfNulls<BaseFragment>(4)
    private var currentTab = 0
    private lateinit var container: FrameLayout
    private lateinit var navBar: FloatingPillNavBar
    private val storageObserver: () -> Unit = { updateBadges() }

    override fun createView(context: Context): View {
        val root = FrameLayout(context)
        container = FrameLayout(context)
        root.addView(container, FrameLayout.LayoutParams(-1, -1))
        navBar = FloatingPillNavBar(context) { selectTab(it) }
        root.addView(navBar, FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM).apply {
            bottomMargin = AndroidUtilities.navigationBarHeight
        })
        tab(currentTab)
        CalteroStorage.addObserver(storageObserver)
        updateBadges()
        return root
    }

    private fun tab(index: Int): BaseFragment = tabs[index] ?: when (index) {
        0 -> HomeFeedScreen()
        1 -> WorkspaceScreen()
        2 -> NotificationsScreen()
        else -> DialogsListScreen()
    }.also { fragment ->
        tabs[index] = fragment
        fragment.parentLayout = parentLayout
        val view = fragment.createView(container.context)
        fragment.fragmentView = view
        container.addView(view, FrameLayout.LayoutParams(-1, -1))
    }

    /** Shows tab [index] (0 home … 3 messages), as a tap on the bar does. */
    fun selectTab(index: Int) {
        if (index == currentTab) return
        tabs[currentTab]?.let {
            it.onPause()
            it.fragmentView?.visibility = View.GONE
        }
        currentTab = index
        if (navBar.selectedTab != index) navBar.selectTab(index, animate = false)
        val fragment = tab(index)
        fragment.fragmentView?.visibility = View.VISIBLE
        fragment.onResume()
    }

    private fun updateBadges() {
        navBar.workspaceBadgeCount = CalteroStorage.getUnreadWorkspaceBadgeCount()
        navBar.notificationsBadgeCount = CalteroStorage.getUnreadNotificationsCount()
        navBar.messagesBadgeCount = CalteroStorage.getUnreadMessagesCount()
    }

    override fun onResume() {
        tabs[currentTab]?.onResume()
        updateBadges()
    }

    override fun onPause() {
        tabs[currentTab]?.onPause()
    }

    override fun onThemeChanged() {
        tabs.forEach { it?.onThemeChanged() }
        super.onThemeChanged()
    }

    override fun onFragmentDestroy() {
        CalteroStorage.removeObserver(storageObserver)
        tabs.forEach { it?.onFragmentDestroy() }
        super.onFragmentDestroy()
    }
}
