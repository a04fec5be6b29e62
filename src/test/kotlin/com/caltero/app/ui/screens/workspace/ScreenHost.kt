package com.caltero.app.ui.screens.workspace

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.caltero.app.core.ApiClient
import com.caltero.app.core.pngBytes
import com.caltero.app.testing.StubServer
import com.caltero.app.ui.actionbar.BaseFragment
import com.caltero.app.ui.actionbar.LaunchActivity
import com.caltero.app.ui.components.AtomicHeaderBar
import com.caltero.app.ui.components.AtomicInputBox
import com.caltero.app.ui.components.PillActionButton
import java.io.File
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** A fragment screen hosted in LaunchActivity's ActionBarLayout above a blank root, as a pushed screen is. */
class ScreenHost(screen: BaseFragment) {
    val activity: LaunchActivity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
    val layout get() = activity.actionBarLayout
    val top: BaseFragment get() = layout.currentFragment!!

    init {
        layout.setRootFragment(object : BaseFragment() {
            override fun createView(context: Context) = View(context)
        })
        layout.presentFragment(screen)
        settle()
    }

    /** Runs the main looper, frames included, until [done] holds (15 s at most). */
    fun waitUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            Thread.sleep(10)
        }
    }

    fun settle() = repeat(60) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)) }

    /** Waits until [screen] has left the stack (it closes itself after the server answered). */
    fun waitClosed(screen: BaseFragment) = waitUntil { screen.fragmentView == null }

    inline fun <reified T : View> views(): List<T> = top.fragmentView!!.find()

    fun type(index: Int, text: String) = views<AtomicInputBox>()[index].editText.setText(text)

    fun button(label: String) = views<PillActionButton>().first { it.label == label }

    /** Taps the header's action pill (drawn on its left edge). */
    fun tapHeaderAction() {
        val header = views<AtomicHeaderBar>().first()
        header.draw(Canvas(Bitmap.createBitmap(header.width, header.height, Bitmap.Config.ARGB_8888)))
        header.tap(header.resources.displayMetrics.density * 24, header.height / 2f)
    }

    /** Answers the system picker the screen opened with one PNG, as the user picking it would. */
    fun pickImage(name: String) {
        val started = shadowOf(activity).nextStartedActivityForResult
        check(started.intent.action == Intent.ACTION_GET_CONTENT) { "no picker opened" }
        val file = File(activity.cacheDir, name).apply { writeBytes(pngBytes(8, 8)) }
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }
}

inline fun <reified T : View> View.find(): List<T> = descendants(T::class.java)

fun <T : View> View.descendants(type: Class<T>): List<T> =
    if (type.isInstance(this)) listOf(type.cast(this)) else (this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).descendants(type) } }.orEmpty()

fun View.tap(x: Float = width / 2f, y: Float = height / 2f) {
    val t = SystemClock.uptimeMillis()
    dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
    dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0))
    // A view's own click is posted to the main thread.
    shadowOf(Looper.getMainLooper()).idle()
}

/** Puts a StubServer user into core.ApiClient's session, as a sign-in leaves it. */
fun signInAs(user: StubServer.User): StubServer.User {
    ApiClient.accessToken = user.access
    ApiClient.refreshToken = user.refresh
    ApiClient.currentUserId = user.id
    ApiClient.currentUsername = user.username
    return user
}
