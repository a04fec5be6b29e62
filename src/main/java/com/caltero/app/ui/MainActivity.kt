package com.caltero.app.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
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
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.caltero.app.CalteroNotificationHelper
import com.caltero.app.R
import com.caltero.app.core.ApiClient
import com.caltero.app.models.Order
import com.caltero.app.models.Post
import com.caltero.app.models.Product
import com.caltero.app.models.Tailor
import com.caltero.app.realtime.CalteroFirebaseMessagingService
import com.caltero.app.realtime.CalteroRealtimeNotificationEngine
import com.caltero.app.storage.SyncQueue
import com.caltero.app.repository.CalteroRepository
import com.caltero.app.sync.CalteroSyncScheduler
import com.caltero.app.ui.navigation.AppNavigator
import com.caltero.app.ui.navigation.CalteroDeepLinkRouter
import com.caltero.app.ui.navigation.CalteroNavHost
import com.caltero.app.ui.navigation.CalteroRoutes
import com.caltero.app.ui.theme.CalteroTheme
import com.caltero.app.ui.utils.LoadingManager

open class MainActivity : ComponentActivity(), AppNavigator {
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
        // A session the server has ended sends the user to sign-in, as in LaunchActivity.
        ApiClient.onAuthExpired = onAuthExpired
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
                    val controller = rememberNavController()
                    navController = controller
                    CalteroNavHost(
                        repository = repository,
                        startDestination = startDestination,
                        navController = controller,
                        onSignedIn = {
                            authSuccess?.invoke()
                            authSuccess = null
                        },
                    )
                }
            }
        }
        // The blocking overlay sits above the nav host; View screens reach it through loadingManager.
        val overlayRoot = layoutInflater.inflate(R.layout.loading_overlay, null)
        addContentView(overlayRoot, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        loadingManager = LoadingManager(
            this,
            overlayRoot.findViewById<FrameLayout>(R.id.loading_overlay),
            overlayRoot.findViewById<View>(R.id.loading_card),
            overlayRoot.findViewById<ProgressBar>(R.id.loading_spinner),
            overlayRoot.findViewById<TextView>(R.id.loading_message),
            overlayRoot.findViewById<ProgressBar>(R.id.loading_top_progress),
        )
        // Covers a cold start from a payment link; later links arrive through onNewIntent.
        handleIntent(intent)
    }

    override fun onStart() {
        super.onStart()
        // The realtime engine and the sync poll run only while the activity is visible and are stopped in onStop.
        CalteroRealtimeNotificationEngine.getInstance(this).start()
        SyncQueue.startForegroundPolling()
    }

    override fun onStop() {
        super.onStop()
        CalteroRealtimeNotificationEngine.getInstance(this).stop()
        SyncQueue.stopForegroundPolling()
    }

    override fun onDestroy() {
        // A session that ends after this activity is gone has no nav host here to open sign-in in.
        if (ApiClient.onAuthExpired === onAuthExpired) ApiClient.onAuthExpired = null
        super.onDestroy()
    }

    private val onAuthExpired = { navigate(CalteroRoutes.LOGIN) }

    private fun registerCachedPushToken() {
        // Nothing is sent when no token has been cached yet.
        val token = CalteroFirebaseMessagingService.cachedToken(this) ?: return
        repository.api.registerPushToken(token)
    }

    var loadingManager: LoadingManager? = null
        private set

    /** The nav host's controller, set once it is first composed; the AppNavigator calls go through it. */
    var navController: NavHostController? = null
        private set

    private var authSuccess: (() -> Unit)? = null

    /** Views pushed with [pushScreen], shown above the nav host until popped. */
    private val pushedViews = ArrayList<View>()

    private fun navigate(route: String) {
        navController?.navigate(route)
    }

    override fun pushScreen(view: View) {
        pushedViews.add(view)
        addContentView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    override fun popScreen(): Boolean {
        if (pushedViews.isNotEmpty()) {
            val view = pushedViews.removeAt(pushedViews.lastIndex)
            (view.parent as? ViewGroup)?.removeView(view)
            return true
        }
        val nav = navController ?: return false
        // The first screen of the stack stays.
        return nav.previousBackStackEntry != null && nav.popBackStack()
    }

    override fun openProductDetail(product: Product) = navigate("products/${product.id}")

    override fun openProfile(username: String?) =
        navigate(if (username.isNullOrBlank()) CalteroRoutes.PROFILE else "user_profile/$username")

    override fun openAuth(onSuccess: (() -> Unit)?) {
        if (repository.api.isLoggedIn()) {
            onSuccess?.invoke()
            return
        }
        authSuccess = onSuccess
        navigate(CalteroRoutes.LOGIN)
    }

    override fun openComments(post: Post) = navigate("post/${post.slug}")

    override fun openChatRoom(roomId: Int, roomName: String) = navigate(CalteroRoutes.chatRoomRoute(roomId, roomName))

    override fun openCart() = navigate(CalteroRoutes.CART)

    override fun openOrderDetail(orderId: Int) = navigate("orders/$orderId")

    override fun openOrderDetail(order: Order) = openOrderDetail(order.id)

    override fun openNewOrder(tailor: Tailor?) =
        navigate(if (tailor == null) CalteroRoutes.NEW_ORDER else "orders/new?tailorId=${tailor.id}")

    override fun openOrdersList() = navigate(CalteroRoutes.ORDERS)

    override fun openPatternAnalyzer() = navigate(CalteroRoutes.PATTERN_ANALYZER)

    override fun openWallet() = navigate(CalteroRoutes.WALLET)

    override fun openWithdraw() = navigate(CalteroRoutes.WITHDRAW)

    override fun openSupport() = navigate(CalteroRoutes.SUPPORT)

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
