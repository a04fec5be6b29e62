package com.caltero.app.ui.navigation

import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import com.caltero.app.models.Post
import com.caltero.app.models.Product
import com.caltero.app.models.Tailor
import com.caltero.app.repository.CalteroRepository
import com.caltero.app.ui.MainActivity
import com.caltero.app.ui.auth.PhoneLoginView
import com.caltero.app.ui.chat.ChatRoomView
import com.caltero.app.ui.home.CommentsView
import com.caltero.app.ui.order.NewOrderView
import com.caltero.app.ui.order.OrderDetailView
import com.caltero.app.ui.order.OrdersListView
import com.caltero.app.ui.profile.ProfileView
import com.caltero.app.ui.shop.CartView
import com.caltero.app.ui.shop.ProductDetailView
import com.caltero.app.ui.support.SupportView
import com.caltero.app.ui.utils.UiFeedbackUtils
import com.caltero.app.ui.vision.PatternAnalyzerView
import com.caltero.app.ui.wallet.WalletView
import com.caltero.app.ui.wallet.WithdrawView
import java.util.ArrayDeque

/**
 * Caltero Navigator:
 * Manages a navigation stack of sub-screens overlaying the MainLayout.
 */
class CalteroNavigator(
    private val activity: MainActivity,
    private val fullScreenContainer: FrameLayout,
    private val mainLayout: View,
    private val repository: CalteroRepository,
    private val onTabSwitchRequested: (Int) -> Unit
) {
    /**
     * One stack frame: the destination, the arguments it was built from, and the view instance
     * kept alive so going back restores it as it was left.
     */
    data class BackStackEntry(
        val screen: Screen,
        val args: Bundle?,
        val view: View
    )

    /**
     * Used as a LIFO stack. push and peek work on the head, so peek is always the screen on
     * display, and an empty deque means the main layout is showing.
     */
    private val backStack = ArrayDeque<BackStackEntry>()

    /**
     * Navigate to a destination.
     * If it's a Bottom Nav screen, switch active tab and clear backstack.
     * If it's a full screen overlay, push to view backstack and show with animations.
     */
    fun navigateTo(screen: Screen, args: Bundle? = null) {
        /**
         * Every call gives haptic feedback, including the tab-switch branches that return early.
         */
        UiFeedbackUtils.vibrateHaptic(activity, 20)

        // Handle bottom-nav navigation: switch tab and clear back stack
        when (screen) {
            Screen.FEED -> {
                // clearToHome already requests tab 0. The call below then overrides it, so the
                // final tab is the one named here, not the feed.
                clearToHome()
                onTabSwitchRequested(0)
                return
            }
            Screen.EXPLORE -> {
                clearToHome()
                onTabSwitchRequested(1)
                return
            }
            Screen.TAILORS -> {
                clearToHome()
                onTabSwitchRequested(2)
                return
            }
            Screen.CHAT -> {
                clearToHome()
                onTabSwitchRequested(3)
                return
            }
            Screen.PROFILE -> {
                // A missing, empty or own username (case-insensitive) is treated as the user's own
                // profile and goes to tab 4. Any other username falls through and opens an overlay
                // ProfileView.
                val username = args?.getString("username")
                val myName = repository.getCurrentUsername()
                if (username == null || username.isEmpty() || username.equals(myName, true)) {
                    // It's the user's profile, map to bottom nav profile tab index 4
                    clearToHome()
                    onTabSwitchRequested(4)
                    return
                }
            }
            else -> {}
        }

        // Instantiate new screen view
        val nextView = createViewForScreen(screen, args)
        /**
         * The view is stored with the entry, so later back navigation reuses this instance instead
         * of rebuilding it from args.
         */
        val entry = BackStackEntry(screen, args, nextView)

        // Push to internal stack
        backStack.push(entry)

        // Fill FrameLayout and show
        fullScreenContainer.removeAllViews()
        fullScreenContainer.addView(nextView)
        fullScreenContainer.visibility = View.VISIBLE
        /**
         * The main layout is hidden while any overlay is present. goBack and clearToHome are the
         * only places that show it again.
         */
        mainLayout.visibility = View.GONE

        // Slide & fade transition
        nextView.translationX = activity.resources.displayMetrics.widthPixels.toFloat() * 0.35f
        nextView.alpha = 0.2f
        /**
         * Cancels any animation still running on a reused view before the new one starts from the
         * values set above.
         */
        nextView.animate().cancel()
        nextView.animate()
            .translationX(0f)
            .alpha(1f)
            .setDuration(240)
            .setInterpolator(DecelerateInterpolator())
            .start()
    }

    /**
     * Manually push a view to show it fullscreen.
     */
    fun pushCustomView(view: View, screen: Screen = Screen.ORDER_DETAIL, args: Bundle? = null) {
        // Same push and transition as navigateTo, for a view built by the caller. The screen
        // defaults to ORDER_DETAIL, so getCurrentScreen reports that unless the caller passes
        // another one.
        UiFeedbackUtils.vibrateHaptic(activity, 20)
        val entry = BackStackEntry(screen, args, view)
        backStack.push(entry)

        fullScreenContainer.removeAllViews()
        fullScreenContainer.addView(view)
        fullScreenContainer.visibility = View.VISIBLE
        mainLayout.visibility = View.GONE

        // Transition animating
        view.translationX = activity.resources.displayMetrics.widthPixels.toFloat() * 0.35f
        view.alpha = 0.2f
        view.animate().cancel()
        view.animate()
            .translationX(0f)
            .alpha(1f)
            .setDuration(240)
            .setInterpolator(DecelerateInterpolator())
            .start()
    }

    /**
     * Go back to previous view on the stack or MainLayout.
     * Returns true if it popped a view, false if at root.
     */
    fun goBack(): Boolean {
        // At the root nothing is popped and the caller gets false, so it can handle back itself.
        if (backStack.isEmpty()) return false

        UiFeedbackUtils.vibrateHaptic(activity, 20)
        // The entry is popped before the exit animation, so getBackStackCount and getCurrentScreen
        // already reflect the previous screen while the old view is still fading out.
        val entry = backStack.pop()
        
        // Stop chat polling if it's leaving the room
        if (entry.view is ChatRoomView) {
            // A chat room polls until told to stop. Leaving it without this call would leave
            // polling running for a discarded view.
            entry.view.stopPolling()
        }

        // Backward transition animation
        val screenWidth = activity.resources.displayMetrics.widthPixels.toFloat()
        entry.view.animate().cancel()
        entry.view.animate()
            .translationX(screenWidth * 0.35f)
            .alpha(0f)
            .setDuration(200)
            .setInterpolator(AccelerateInterpolator())
            .withEndAction {
                // Runs 200 ms later and reads the stack as it is at that moment, not as it was
                // when back was pressed.
                fullScreenContainer.removeAllViews()
                if (backStack.isNotEmpty()) {
                    // Show the underlying fullscreen view
                    val prevEntry = backStack.peek()
                    // Resets the values a previous entry animation may have left, so the restored
                    // view appears fully in place.
                    prevEntry.view.translationX = 0f
                    prevEntry.view.alpha = 1f
                    fullScreenContainer.addView(prevEntry.view)
                } else {
                    // Back to main layout
                    fullScreenContainer.visibility = View.GONE
                    mainLayout.visibility = View.VISIBLE
                }
            }
            .start()

        return true
    }

    /**
     * Clear all fullscreen views and switch to main bottom nav tabs.
     */
    fun clearToHome() {
        // Every chat room in the stack, not just the top one, must stop polling before its view is
        // dropped.
        while (backStack.isNotEmpty()) {
            val e = backStack.pop()
            if (e.view is ChatRoomView) {
                e.view.stopPolling()
            }
        }
        fullScreenContainer.removeAllViews()
        fullScreenContainer.visibility = View.GONE
        mainLayout.visibility = View.VISIBLE
        // Always requests the first tab. Callers that want another tab call onTabSwitchRequested
        // again afterwards.
        onTabSwitchRequested(0)
    }

    fun getBackStackCount(): Int = backStack.size
    /**
     * Returns null when no overlay is showing.
     */
    fun getCurrentScreen(): Screen? = backStack.peek()?.screen

    /**
     * Internal view factory parsing bundles to resolve required models.
     */
    private fun createViewForScreen(screen: Screen, args: Bundle?): View {
        return when (screen) {
            Screen.PROFILE -> {
                val username = args?.getString("username")
                ProfileView(activity, repository, username)
            }
            Screen.NEW_ORDER -> {
                // An id of 0 or less, or missing args, produces a null tailor for NewOrderView.
                val tailorId = args?.getInt("tailor_id", 0) ?: 0
                val tailorName = args?.getString("tailor_name", "") ?: ""
                val tailor = if (tailorId > 0) {
                    // Builds a Tailor from bundle fields only, with the name reused as the
                    // username and fixed values for the two trailing fields.
                    Tailor(
                        id = tailorId,
                        username = tailorName,
                        businessName = tailorName,
                        city = args?.getString("tailor_city", "سیستان و بلوچستان") ?: "سیستان و بلوچستان",
                        5.0f,
                        0
                    )
                } else null
                NewOrderView(activity, repository, tailor)
            }
            Screen.ORDER_DETAIL -> {
                val orderId = args?.getInt("order_id", 0) ?: 0
                val orderCode = args?.getString("order_code", null)
                val order = null
                // An order id of 0 or less is passed as null.
                OrderDetailView(activity, repository, order, if (orderId > 0) orderId else null)
            }
            Screen.ORDERS_LIST -> {
                OrdersListView(activity, repository)
            }
            Screen.WALLET -> {
                WalletView(activity, repository)
            }
            Screen.WITHDRAW -> {
                WithdrawView(activity, repository)
            }
            Screen.PRODUCT_DETAIL -> {
                // A missing product_id falls back to 1, and the other fields fall back to the
                // fixed defaults, so a product view is always built even without args.
                val productId = args?.getInt("product_id", 1) ?: 1
                val title = args?.getString("product_title", "اثر دست‌دوز اصیل") ?: "اثر دست‌دوز اصیل"
                val price = args?.getInt("product_price", 1850000) ?: 1850000
                val category = args?.getString("product_category", "سوزن‌دوزی پرکار") ?: "سوزن‌دوزی پرکار"
                val image = args?.getString("product_image", "") ?: ""
                val desc = args?.getString("product_description", "") ?: ""
                
                val product = Product(
                    id = productId,
                    title = title,
                    description = desc,
                    price = price,
                    category = category,
                    image_url = image
                )
                ProductDetailView(activity, repository, product)
            }
            Screen.CART -> {
                CartView(activity, repository)
            }
            Screen.CHAT_ROOM -> {
                // A missing room_id gives room 0.
                val roomId = args?.getInt("room_id", 0) ?: 0
                val name = args?.getString("room_name", "گفتگو با خیاط") ?: "گفتگو با خیاط"
                ChatRoomView(activity, repository, roomId, name)
            }
            Screen.SUPPORT -> {
                SupportView(activity, repository)
            }
            Screen.PATTERN_ANALYZER -> {
                PatternAnalyzerView(activity)
            }
            Screen.COMMENTS -> {
                val postId = args?.getInt("post_id", 1) ?: 1
                val caption = args?.getString("post_caption", "") ?: ""
                val author = args?.getString("post_author", "هنرمند نژوا") ?: "هنرمند نژوا"
                val post = Post(
                    id = postId,
                    code = "NZ-$postId",
                    caption = caption,
                    image_url = "",
                    author_name = author
                )
                CommentsView(activity, repository, post)
            }
            Screen.AUTH -> {
                // The login view closes itself through this navigator's back handling.
                PhoneLoginView(activity) { goBack() }
            }
            else -> {
                // Resolve other full screens
                OrdersListView(activity, repository)
            }
        }
    }
}
