package com.caltero.app.ui.actionbar

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.activity.ComponentActivity
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.ApiClient
import com.caltero.app.core.pngBytes
import java.io.ByteArrayInputStream
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LaunchActivityTest {

    class Blank : BaseFragment() {
        override fun createView(context: Context) = FrameLayout(context)
    }

    /** Another activity that holds the stack, as a Compose route would. */
    class OtherHost : ComponentActivity() {
        lateinit var layout: ActionBarLayout
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            layout = ActionBarLayout(this)
            setContentView(layout)
            layout.setRootFragment(Blank())
        }
    }

    @Test
    fun theActivityTakesTheSystemBarsAndBackClosesTheTopScreenThenItself() {
        val activity = launch(Blank())
        val bars = WindowInsetsCompat.Builder().setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(0, 63, 0, 126)).build()
        ViewCompat.dispatchApplyWindowInsets(activity.actionBarLayout, bars)
        assertEquals(63, AndroidUtilities.statusBarHeight)
        assertEquals(126, AndroidUtilities.navigationBarHeight)

        activity.actionBarLayout.presentFragment(Blank())
        settle()
        activity.onBackPressedDispatcher.onBackPressed()
        settle()
        assertEquals(1, activity.actionBarLayout.stackSize)
        assertTrue(!activity.isFinishing)
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theCompanionsCallsServeTheStackWhereverItIsHosted() {
        launch(Blank())
        val host = Robolectric.buildActivity(OtherHost::class.java).setup().get()

        // Signed out, the sign-in screen the auth screens register is opened; signed in, the action runs.
        val signIn = LaunchActivity.signInScreen
        LaunchActivity.signInScreen = { Blank() }
        var ran = false
        LaunchActivity.requireAuth { ran = true }
        assertEquals(2, host.layout.stackSize)
        ApiClient.accessToken = "token"
        ApiClient.currentUserId = 7
        LaunchActivity.requireAuth { ran = true }
        assertTrue(ran)
        LaunchActivity.signInScreen = signIn

        val image = File(RuntimeEnvironment.getApplication().cacheDir, "look.png").apply { writeBytes(pngBytes(40, 30)) }
        LaunchActivity.openMediaViewer(Uri.fromFile(image).toString(), "پریوار مجلسی", "سوزن‌دوزی دست")
        val viewer = host.layout.currentFragment!!.fragmentView!!
        assertTrue(viewer.shows("پریوار مجلسی") && viewer.shows("سوزن‌دوزی دست"))
        settleUntil { viewer.all<ImageView>().single().drawable != null }

        LaunchActivity.openExternalBrowser("https://gateway.test/pay/1")
        assertEquals(Uri.parse("https://gateway.test/pay/1"), shadowOf(host).nextStartedActivity.data)

        var picked: List<AndroidUtilities.PickedFileData>? = null
        LaunchActivity.pickMedia("image/*", true) { picked = it }
        val request = shadowOf(host).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, request.action)
        assertEquals("image/*", request.type)
        val uri = Uri.parse("content://media.test/images/pic.png")
        shadowOf(host.contentResolver).registerInputStream(uri, ByteArrayInputStream(byteArrayOf(1, 2, 3)))
        shadowOf(host).receiveResult(request, Activity.RESULT_OK, Intent().setData(uri))
        settleUntil { picked != null }
        val file = picked!!.single()
        assertEquals("pic.png", file.fileName)
        assertArrayEquals(byteArrayOf(1, 2, 3), file.bytes)
        assertNotNull(file.mimeType)
    }
}
