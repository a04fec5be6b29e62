package com.caltero.app.ui.actionbar

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.ApiClient
import com.caltero.app.core.AppCore
import com.caltero.app.ui.screens.auth.PhoneLoginScreen
import com.caltero.app.ui.screens.auth.WelcomeAuthScreen

/**
 * The fragment stack's host activity: its content is one [ActionBarLayout], drawn edge to edge.
 * Back goes to the layout first and finishes the activity at the root.
 *
 * The companion's calls serve a fragment wherever its layout is hosted (here or inside another
 * activity): they act on the layout attached last, and on the activity that layout belongs to.
 */
class LaunchActivity : ComponentActivity() {

    lateinit var actionBarLayout: ActionBarLayout
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowCompat.setDecorFitsSystemWindows(window, false)
        actionBarLayout = ActionBarLayout(this)
        setContentView(actionBarLayout)
        ViewCompat.setOnApplyWindowInsetsListener(actionBarLayout) { view, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            AndroidUtilities.statusBarHeight = bars.top
            AndroidUtilities.navigationBarHeight = bars.bottom
            view.requestLayout()
            insets
        }
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (!actionBarLayout.onBackPressed()) finish()
            }
        })
        // A session the server has ended sends the user to sign-in.
        ApiClient.onAuthExpired = { requireAuth {} }
        actionBarLayout.setRootFragment(if (ApiClient.isAuthenticated()) MainTabsFragment() else WelcomeAuthScreen())
    }

    companion object {
        /** The sign-in screen requireAuth opens for a signed-out user. */
        var signInScreen: (() -> BaseFragment)? = { PhoneLoginScreen() }

        private var pickCount = 0

        private val hostLayout: ActionBarLayout? get() = ActionBarLayout.attached.lastOrNull()

        private val hostActivity: Activity?
            get() {
                var context: Context? = hostLayout?.context
                while (context is ContextWrapper && context !is Activity) context = context.baseContext
                return context as? Activity
            }

        /** Runs [action] when signed in, else opens the sign-in screen. */
        fun requireAuth(action: () -> Unit) {
            if (ApiClient.isAuthenticated()) action()
            else signInScreen?.let { screen -> hostLayout?.presentFragment(screen()) }
        }

        /**
         * Opens the system picker for [mime]; the picked files are read into memory off the main
         * thread and handed to [callback] on it. Nothing is called back when the user cancels or
         * no file can be read.
         */
        fun pickMedia(mime: String, allowMultiple: Boolean, callback: (List<AndroidUtilities.PickedFileData>) -> Unit) {
            val activity = hostActivity as? ComponentActivity ?: return
            val intent = Intent(Intent.ACTION_GET_CONTENT)
                .setType(mime)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple)
            var launcher: ActivityResultLauncher<Intent>? = null
            launcher = activity.activityResultRegistry.register("pickMedia" + pickCount++, ActivityResultContracts.StartActivityForResult()) { result ->
                launcher?.unregister()
                val data = result.data
                if (result.resultCode != Activity.RESULT_OK || data == null) return@register
                val clip = data.clipData
                val uris = if (clip != null) (0 until clip.itemCount).map { clip.getItemAt(it).uri } else listOfNotNull(data.data)
                Thread {
                    val files = uris.mapNotNull { runCatching { readPicked(activity, it, mime) }.getOrNull() }
                    AndroidUtilities.runOnUIThread { if (files.isNotEmpty()) callback(files) }
                }.start()
            }
            launcher.launch(intent)
        }

        private fun readPicked(context: Context, uri: Uri, mime: String): AndroidUtilities.PickedFileData? {
            val resolver = context.contentResolver
            val bytes = resolver.openInputStream(uri)?.use { it.readBytes() } ?: return null
            val name = resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { c ->
                if (c.moveToFirst()) c.getString(0) else null
            } ?: uri.lastPathSegment ?: "file"
            return AndroidUtilities.PickedFileData(name, resolver.getType(uri) ?: mime, bytes)
        }

        fun openMediaViewer(url: String, title: String, caption: String) {
            hostLayout?.presentFragment(MediaViewerFragment(url, title, caption))
        }

        fun openExternalBrowser(url: String) {
            val context: Context = hostActivity ?: AppCore.appContext ?: return
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
