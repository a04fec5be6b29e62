package com.caltero.app.ui.screens.workspace

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import com.caltero.app.core.pngBytes
import com.caltero.app.ui.actionbar.BaseFragment
import com.caltero.app.ui.actionbar.LaunchActivity
import com.caltero.app.ui.actionbar.all
import com.caltero.app.ui.actionbar.awaitRequests
import com.caltero.app.ui.actionbar.launch
import com.caltero.app.ui.actionbar.screen
import com.caltero.app.ui.actionbar.settle
import com.caltero.app.ui.actionbar.settleUntil
import com.caltero.app.ui.components.AtomicInputBox
import java.io.File
import org.robolectric.Shadows.shadowOf

/** [screen] opened above a blank root, as a leaf is opened from its hub, so it can close itself. */
fun launchAbove(screen: BaseFragment): LaunchActivity =
    launch(object : BaseFragment() {
        override fun createView(context: Context) = View(context)
    }).also { it.open(screen) }

fun LaunchActivity.open(screen: BaseFragment) {
    actionBarLayout.presentFragment(screen)
    settle()
    awaitRequests()
}

/** Waits until [screen] has left the stack (it closes itself once the server has answered). */
fun awaitClosed(screen: BaseFragment) = settleUntil { screen.fragmentView == null }

fun LaunchActivity.type(index: Int, text: String) = screen.all<AtomicInputBox>()[index].editText.setText(text)

/** Answers the system picker the screen opened with one PNG, as the user picking it would. */
fun LaunchActivity.pickImage(name: String) {
    val started = shadowOf(this).nextStartedActivityForResult
    check(started.intent.action == Intent.ACTION_GET_CONTENT) { "no picker opened" }
    val file = File(cacheDir, name).apply { writeBytes(pngBytes(8, 8)) }
    shadowOf(this).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
}
