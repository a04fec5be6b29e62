package com.caltero.app.ui.actionbar

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.ApiClient
import com.caltero.app.storage.SyncQueue
import com.caltero.app.testing.StubServer
import com.caltero.app.ui.components.AtomicHeaderBar
import com.caltero.app.ui.components.AtomicInputBox
import com.caltero.app.ui.components.CustomKeypadView
import com.caltero.app.ui.components.PillActionButton
import java.time.Duration
import java.util.concurrent.ExecutorService
import java.util.concurrent.ThreadPoolExecutor
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** A fresh user from the stub server, put into ApiClient's session as a sign-in leaves it. */
fun signedIn(): StubServer.User {
    StubServer.ensureRunning()
    return signInAs(StubServer.signUp())
}

/** Puts [user] into ApiClient's session, as a sign-in leaves it (also for tests that switch between two users). */
fun signInAs(user: StubServer.User): StubServer.User {
    closeEarlierTests()
    ApiClient.accessToken = user.access
    ApiClient.refreshToken = user.refresh
    ApiClient.currentUserId = user.id
    ApiClient.currentUsername = user.username
    ApiClient.currentPhone = user.phone
    return user
}

private val started = ArrayList<Pair<Application, LaunchActivity>>()

/**
 * Closes the stacks earlier tests left open (their screens stay registered on the storage's
 * observers and the attached layouts, which outlive a test) and lets their requests finish, so
 * that none answers, or meets a signed-out session, in this test.
 */
fun closeEarlierTests() {
    val app = RuntimeEnvironment.getApplication()
    val earlier = started.filter { it.first !== app }
    if (earlier.isEmpty()) return
    earlier.forEach { (_, old) ->
        old.actionBarLayout.clearStack()
        ActionBarLayout.attached.remove(old.actionBarLayout)
    }
    started.removeAll(earlier)
    awaitRequests()
}

/** Waits until the requests ApiClient and SyncQueue have under way are answered and their answers handled. */
fun awaitRequests() {
    fun executor(owner: Any, name: String) = owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(null)
    val network = executor(ApiClient, "networkExecutor") as ThreadPoolExecutor
    val sync = executor(SyncQueue, "worker") as ExecutorService
    repeat(2) {
        sync.submit {}.get()
        settleUntil { network.activeCount == 0 && network.queue.isEmpty() }
        settle()
    }
}

/** A started LaunchActivity, once the stacks of earlier tests are closed. */
fun startLaunchActivity(): LaunchActivity {
    closeEarlierTests()
    return Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        .also { started += RuntimeEnvironment.getApplication() to it }
}

/** LaunchActivity with [root] as the root of its stack. */
fun launch(root: BaseFragment): LaunchActivity {
    val activity = startLaunchActivity()
    // The root the activity chose (the main tabs when signed in) loads first, so its answers can't overwrite [root]'s.
    awaitRequests()
    activity.actionBarLayout.setRootFragment(root)
    settle()
    // [root]'s own first load is in before the test acts, so it can't undo what the test does.
    awaitRequests()
    return activity
}

/** Runs the main looper and its clock (the stack's springs run on it) for a moment. */
fun settle() = repeat(40) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) }

/** Runs the main looper and its clock until [done] holds (15 s at most), waiting for the server. */
fun settleUntil(done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 15_000
    while (!done()) {
        check(System.currentTimeMillis() < deadline) { "timed out" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        Thread.sleep(10)
    }
}

val LaunchActivity.current: BaseFragment get() = actionBarLayout.currentFragment!!

val LaunchActivity.screen: View get() = current.fragmentView!!

/** Types [digits] on the screen's keypad, key by key as a finger would. */
fun LaunchActivity.keypad(digits: String) = screen.keypad(digits)

fun View.keypad(digits: String) {
    val keypad = all<CustomKeypadView>().single()
    val keyW = (keypad.width - AndroidUtilities.dpf(52f)) / 3f
    for (d in digits) {
        val (col, row) = if (d == '0') 1 to 3 else ((d - '1') % 3) to ((d - '1') / 3)
        keypad.tapAt(AndroidUtilities.dpf(16f) + col * (keyW + AndroidUtilities.dpf(10f)) + keyW / 2, AndroidUtilities.dpf(32f + 58f * row))
    }
}

fun View.descendants(): List<View> =
    listOf(this) + if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).descendants() } else emptyList()

inline fun <reified T : View> View.all(): List<T> = descendants().filterIsInstance<T>()

/** The texts a view draws: TextViews' text and what canvas-drawn views draw with drawText. */
fun View.texts(): List<String> {
    val drawn = ArrayList<String>()
    val canvas = object : Canvas(Bitmap.createBitmap(width.coerceAtLeast(1), height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)) {
        override fun drawText(text: String, x: Float, y: Float, paint: Paint) {
            drawn.add(text)
        }
    }
    draw(canvas)
    return drawn + all<TextView>().filter { it.isShown }.map { it.text.toString() }
}

fun View.shows(text: String) = texts().any { text in it }

/** The view under this one that draws [text]. */
inline fun <reified T : View> View.withText(text: String): T = all<T>().first { it.shows(text) }

fun View.tapAt(x: Float, y: Float) {
    val now = SystemClock.uptimeMillis()
    dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0))
    dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0))
    settle()
}

fun View.tap() = tapAt(width / 2f, height / 2f)

fun View.button(label: String): PillActionButton = all<PillActionButton>().first { it.label == label }

/** Taps the header's action pill (it sits at the left, its hit area set by a draw). */
fun View.tapHeaderAction() {
    val header = all<AtomicHeaderBar>().first()
    header.texts()
    header.tapAt(AndroidUtilities.dpf(44f), AndroidUtilities.statusBarHeight + AndroidUtilities.dpf(29f))
}

fun AtomicInputBox.type(text: String) = editText.setText(text)

/** Taps row [index] of the bottom sheet on show. */
fun tapSheetRow(index: Int) {
    val sheet = ShadowDialog.getLatestDialog()!!.window!!.decorView.all<View>().first { it.javaClass.simpleName == "SheetCanvasView" }
    sheet.tapAt(10f, AndroidUtilities.dpf(58f + 54f * index + 27f))
}

val lastToast: String? get() = ShadowToast.getTextOfLatestToast()
