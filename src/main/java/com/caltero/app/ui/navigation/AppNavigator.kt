package com.caltero.app.ui.navigation

import android.view.View
import com.caltero.app.models.Order
import com.caltero.app.models.Post
import com.caltero.app.models.Product
import com.caltero.app.models.Tailor

/**
 * Navigation actions available to screens.
 */
interface AppNavigator {

    /** Push a screen onto the back stack. */
    fun pushScreen(view: View)

    /**
     * Pop the current screen.
     * Returns whether the back press was consumed.
     */
    fun popScreen(): Boolean

    /** Open the detail screen for a product. */
    fun openProductDetail(product: Product)

    /**
     * Open the profile screen for [username]; [username] may be `null`.
     */
    fun openProfile(username: String? = null)

    /** Open the auth flow. [onSuccess] is the optional callback for a successful sign-in. */
    fun openAuth(onSuccess: (() -> Unit)? = null)

    /** Open the comment thread screen for a post. */
    fun openComments(post: Post)

    /**
     * Both the numeric id and a display name are needed to open a chat room.
     */
    fun openChatRoom(roomId: Int, roomName: String)

    /** Open the shopping cart screen. */
    fun openCart()

    /** Open the order detail screen for the given [orderId]. */
    fun openOrderDetail(orderId: Int)

    /**
     * Overload taking an already-loaded order, alongside the id-only variant above.
     */
    fun openOrderDetail(order: Order)

    /** Open the "new order" flow, optionally pre-selecting [tailor]. */
    fun openNewOrder(tailor: Tailor? = null)

    /**
     * Parameterless screen openers below take no context; any state they need comes from
     * elsewhere.
     */
    fun openOrdersList()

    fun openPatternAnalyzer()

    fun openWallet()

    fun openWithdraw()

    /** Open the support screen. */
    fun openSupport()
}
