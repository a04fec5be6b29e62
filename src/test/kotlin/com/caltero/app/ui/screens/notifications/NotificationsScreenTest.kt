package com.caltero.app.ui.screens.notifications

import com.caltero.app.core.AndroidUtilities
import com.caltero.app.testing.StubServer
import com.caltero.app.ui.actionbar.FloatingPillNavBar
import com.caltero.app.ui.actionbar.MainTabsFragment
import com.caltero.app.ui.actionbar.all
import com.caltero.app.ui.actionbar.current
import com.caltero.app.ui.actionbar.launch
import com.caltero.app.ui.actionbar.screen
import com.caltero.app.ui.actionbar.settleUntil
import com.caltero.app.ui.actionbar.shows
import com.caltero.app.ui.actionbar.signedIn
import com.caltero.app.ui.actionbar.tap
import com.caltero.app.ui.actionbar.tapAt
import com.caltero.app.ui.actionbar.texts
import com.caltero.app.ui.cells.NotificationCell
import com.caltero.app.ui.components.AtomicHeaderBar
import com.caltero.app.ui.screens.profile.UserProfileScreen
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NotificationsScreenTest {

    @Test
    fun theNotificationsTabListsTheUsersNotificationsAndMarksThemAllRead() {
        val me = signedIn()
        val fan = StubServer.signUp()
        StubServer.post("users/${me.username}/toggle_follow/", JSONObject(), fan.access)
        val activity = launch(MainTabsFragment())

        // The bar's third slot from the right is the notifications tab.
        val bar = activity.screen.all<FloatingPillNavBar>().single()
        val tabWidth = (bar.width - 2 * (AndroidUtilities.dpf(18f) + 2f) - 2 * AndroidUtilities.dpf(5f)) / 4f
        bar.texts()
        bar.tapAt(AndroidUtilities.dpf(18f) + 2f + AndroidUtilities.dpf(5f) + 1.5f * tabWidth, bar.height / 2f)
        assertEquals(2, bar.selectedTab)
        settleUntil { activity.screen.all<NotificationCell>().any { it.isShown && it.shows(fan.username) } }

        val header = activity.screen.all<AtomicHeaderBar>().first { it.isShown }
        assertTrue(header.shows("اعلانات"))
        header.texts()
        header.tapAt(AndroidUtilities.dpf(44f), AndroidUtilities.statusBarHeight + AndroidUtilities.dpf(29f))
        settleUntil { StubServer.get("notifications/", me.access).getInt("unread_count") == 0 }

        // A follow has no room, order or post: its tap opens the follower's profile.
        activity.screen.all<NotificationCell>().first { it.isShown && it.shows(fan.username) }.tap()
        assertTrue(activity.current is UserProfileScreen)
        settleUntil { activity.screen.shows("@${fan.username}") }
    }
}
