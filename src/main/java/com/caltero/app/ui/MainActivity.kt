package com.caltero.app.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import com.caltero.app.CalteroNotificationHelper
import com.caltero.app.realtime.CalteroFirebaseMessagingService
import com.caltero.app.realtime.CalteroRealtimeNotificationEngine
import com.caltero.app.repository.CalteroRepository
import com.caltero.app.sync.CalteroSyncScheduler
import com.caltero.app.ui.navigation.CalteroDeepLinkRouter
import com.caltero.app.ui.navigation.CalteroNavHost
import com.caltero.app.ui.theme.CalteroTheme
import com.caltero.app.ui.utils.LoadingManager

class MainActivity : ComponentActivity() {
    private val repository by lazy { CalteroRepository(this) }

    /**
     * Registered as a property initializer so it exists before the activity reaches STARTED;
     * launchers registered later throw. Channels are created again once the user grants the
     * permission.
     */
    private val notificationPermissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) CalteroNotificationHelper(this).createChannels()
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // Channels are created before asking for permission, so they exist whether or not the
        // dialog is shown.
        CalteroNotificationHelper(this).createChannels()
        checkNotificationPermission()
        CalteroSyncScheduler.schedule(this)
        // Immediate sync, the instant channel and push-token upload all need a session, so they
        // run only when logged in; the periodic schedule runs regardless.
        if (repository.api.isLoggedIn()) {
            CalteroSyncScheduler.syncNow(this)
            CalteroSyncScheduler.startInstant(this)
            registerCachedPushToken()
        }

        setContent {
            CalteroTheme {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = CalteroTheme.colorScheme.background,
                ) {
                    CalteroNavHost(
                        repository = repository,
                        startDestination = startDestination,
                    )
                }
            }
        }
        // Covers a cold start from a payment link; later links arrive through onNewIntent.
        handleIntent(intent)
    }

    override fun onStart() {
        super.onStart()
        // The realtime engine runs only while the activity is visible and is stopped in onStop.
        CalteroRealtimeNotificationEngine.getInstance(this).start()
    }

    override fun onStop() {
        super.onStop()
        CalteroRealtimeNotificationEngine.getInstance(this).stop()
    }

    private fun registerCachedPushToken() {
        // Nothing is sent when no token has been cached yet.
        val token = CalteroFirebaseMessagingService.cachedToken(this) ?: return
        repository.api.registerPushToken(token)
    }

    val loadingManager: LoadingManager?
        get() = null

    private fun checkNotificationPermission() {
        // POST_NOTIFICATIONS is a runtime permission only from Android 13; older versions skip the
        // request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) !=
                PackageManager.PERMISSION_GRANTED
            ) {
                notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
    }

    /**
     * Read once when the nav host is first composed, so a later login does not change it.
     */
    internal val startDestination: String
        get() = if (repository.api.isLoggedIn()) {
            "home"
        } else {
            "login"
        }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so that getIntent() reflects the newest link.
        setIntent(intent)
        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent?) {
        if (intent == null) return

        // Payment result arrives either as the intent data or as a "deep_link" extra.
        val payUri = intent.data ?: intent.getStringExtra("deep_link")?.let {
            // A malformed extra yields null instead of throwing, and the method returns.
            runCatching { Uri.parse(it) }.getOrNull()
        } ?: return

        // Any other status, or an unhandled link, shows nothing.
        when (CalteroDeepLinkRouter.handle(payUri)?.status) {
            "success" -> Toast.makeText(this, "پرداخت با موفقیت تایید شد و کیف پول شارژ گردید.", Toast.LENGTH_LONG).show()
            "failed" -> Toast.makeText(this, "پرداخت توسط کاربر لغو شد یا ناموفق بود.", Toast.LENGTH_LONG).show()
            "error" -> Toast.makeText(this, "خطا در تایید تراکنش درگاه بانکی.", Toast.LENGTH_LONG).show()
        }
    }
}
