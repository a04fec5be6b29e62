package com.caltero.app.testing

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.caltero.app.models.Order
import com.caltero.app.models.Post
import com.caltero.app.models.Product
import com.caltero.app.models.Tailor
import com.caltero.app.ui.navigation.AppNavigator
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Test host for the View screens: an activity that shows one screen and records, as short strings,
 * the AppNavigator calls the screen makes (the app's own navigator host comes with ui.MainActivity).
 */
class ScreenHost : Activity(), AppNavigator {
    val calls = mutableListOf<String>()
    val root: View get() = window.decorView

    override fun pushScreen(view: View) { calls += "push" }
    override fun popScreen(): Boolean { calls += "pop"; return true }
    override fun openProductDetail(product: Product) { calls += "product:${product.id}" }
    override fun openProfile(username: String?) { calls += "profile:$username" }
    override fun openAuth(onSuccess: (() -> Unit)?) { calls += "auth" }
    override fun openComments(post: Post) { calls += "comments:${post.id}" }
    override fun openChatRoom(roomId: Int, roomName: String) { calls += "chat:$roomId:$roomName" }
    override fun openCart() { calls += "cart" }
    override fun openOrderDetail(orderId: Int) { calls += "order:$orderId" }
    override fun openOrderDetail(order: Order) { calls += "order:${order.id}" }
    override fun openNewOrder(tailor: Tailor?) { calls += "newOrder" }
    override fun openOrdersList() { calls += "orders" }
    override fun openPatternAnalyzer() { calls += "pattern" }
    override fun openWallet() { calls += "wallet" }
    override fun openWithdraw() { calls += "withdraw" }
    override fun openSupport() { calls += "support" }

    companion object {
        /** Starts a host and shows the screen [build] makes in it. */
        fun show(build: (ScreenHost) -> View): ScreenHost =
            Robolectric.buildActivity(ScreenHost::class.java).setup().get().also { it.setContentView(build(it)) }
    }
}

/** Every view under this one, depth first (the order a user reads the screen). */
fun View.tree(): List<View> =
    listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).tree() } } ?: emptyList())

/** The shown text views whose text contains [text]. */
fun View.texts(text: String): List<TextView> =
    tree().filterIsInstance<TextView>().filter { it !is EditText && it.isShown && it.text.contains(text) }

/** The first shown text view whose text contains [text]. */
fun View.text(text: String): TextView = texts(text).firstOrNull() ?: error("no text «$text» on screen")

/** The shown input field with [hint]. */
fun View.field(hint: String): EditText =
    tree().filterIsInstance<EditText>().firstOrNull { it.isShown && it.hint?.toString() == hint } ?: error("no field «$hint»")

/** Taps this view as a user would: the nearest view, this one or an ancestor, that has a tap action. */
fun View.tap() {
    if (shadowOf(this).onClickListener != null) performClick() else (parent as View).tap()
}

/** Long-presses this view: the nearest view, this one or an ancestor, that has a long-press action. */
fun View.longPress() {
    if (shadowOf(this).onLongClickListener != null) performLongClick() else (parent as View).longPress()
}
