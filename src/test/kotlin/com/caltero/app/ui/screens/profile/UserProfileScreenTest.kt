package com.caltero.app.ui.screens.profile

import android.graphics.RectF
import com.caltero.app.testing.StubServer
import com.caltero.app.ui.actionbar.LaunchActivity
import com.caltero.app.ui.actionbar.all
import com.caltero.app.ui.actionbar.button
import com.caltero.app.ui.actionbar.current
import com.caltero.app.ui.actionbar.launch
import com.caltero.app.ui.actionbar.screen
import com.caltero.app.ui.actionbar.settle
import com.caltero.app.ui.actionbar.settleUntil
import com.caltero.app.ui.actionbar.shows
import com.caltero.app.ui.actionbar.signedIn
import com.caltero.app.ui.actionbar.tap
import com.caltero.app.ui.actionbar.tapAt
import com.caltero.app.ui.actionbar.tapHeaderAction
import com.caltero.app.ui.actionbar.tapSheetRow
import com.caltero.app.ui.actionbar.texts
import com.caltero.app.ui.components.PillActionButton
import com.caltero.app.ui.screens.settings.SettingsScreen
import com.caltero.app.ui.screens.workspace.FraudReportScreen
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserProfileScreenTest {

    private fun LaunchActivity.back() {
        onBackPressedDispatcher.onBackPressed()
        settle()
    }

    @Test
    fun anotherUsersProfileIsFollowedItsFollowersListedAndItOffersRatingAndReport() {
        val tailor = StubServer.signUp()
        val me = signedIn()
        val activity = launch(UserProfileScreen(tailor.username))
        settleUntil { activity.screen.all<PillActionButton>().any { it.label == "دنبال کردن" } }
        activity.screen.button("دنبال کردن").tap()
        settleUntil { activity.screen.all<PillActionButton>().any { it.label == "دنبال شده" } }

        val hero = activity.screen.all<ProfileHeroView>().single()
        hero.texts()
        val followers = ProfileHeroView::class.java.getDeclaredField("followersRect").apply { isAccessible = true }.get(hero) as RectF
        hero.tapAt(followers.centerX(), followers.centerY())
        assertTrue(activity.current is FollowListScreen)
        settleUntil { activity.screen.shows("@${me.username}") }
        activity.back()

        activity.screen.tapHeaderAction()
        tapSheetRow(0)
        assertTrue(activity.current is QuickRateTailorScreen)
        activity.back()
        activity.screen.tapHeaderAction()
        tapSheetRow(1)
        assertTrue(activity.current is FraudReportScreen)
    }

    @Test
    fun theOwnProfileOffersEditingAndOpensTheSettingsHub() {
        val me = signedIn()
        val activity = launch(UserProfileScreen(null, true))
        settleUntil { activity.screen.shows("@${me.username}") }
        assertTrue(activity.screen.all<PillActionButton>().any { it.label == "ویرایش پروفایل" })
        activity.screen.tapHeaderAction()
        assertTrue(activity.current is SettingsScreen)
    }
}
