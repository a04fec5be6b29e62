package com.caltero.app.ui.navigation

import android.net.Uri
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Turns inbound URIs into in-app route strings.  It supports two surfaces:
 *
 *   1. **Custom scheme** — `caltero://payment?status=success` etc.
 *      No host validation is done for these.
 *
 *   2. **HTTPS / HTTP** — e.g. `https://marketplace.example/orders/17`,
 *      accepted only for the hosts in [WEB_HOSTS].
 *
 * The router is route-string based and never builds any UI itself.
 *
 * Two outputs:
 *   - `pendingRoute` — a one-shot string the UI host consumes (then `consume()`s).
 *   - [PaymentOutcome] for payment-result links.
 */
object CalteroDeepLinkRouter {

    /**
     * Holds the status text exactly as received; an absent parameter becomes an empty string on
     * the native payment path.
     */
    data class PaymentOutcome(
        /** Raw `status` query parameter. */
        val status: String
    )

    /**
     * Holds at most one route; a newer link overwrites an unconsumed one.
     */
    private val _pendingRoute = MutableStateFlow<String?>(null)
    val pendingRoute: StateFlow<String?> = _pendingRoute.asStateFlow()

    /** Hosts accepted for HTTP(S) deep links. */
    private val WEB_HOSTS = setOf(
        "marketplace.example",
        "www.marketplace.example",
        "web.marketplace.example"
    )

    /**
     * Inspect a URI.  Returns a [PaymentOutcome] for payment-result links;
     * otherwise may set [pendingRoute] and returns `null`.
     */
    fun handle(uri: Uri?): PaymentOutcome? {
        if (uri == null) return null
        val scheme = uri.scheme?.lowercase() ?: ""
        val host = uri.host?.lowercase() ?: ""
        val segments = uri.pathSegments.orEmpty()
        val first = segments.firstOrNull()?.trim()

        // Native payment-result links are consumed as payment status only.
        if (scheme == "caltero" && host == "payment") {
            return PaymentOutcome(status = uri.getQueryParameter("status").orEmpty())
        }

        val statusParam = uri.getQueryParameter("status")
        if (scheme == "caltero" && !statusParam.isNullOrBlank()) {
            // Stash a route hint for known hosts; unknown hosts clear any
            // pending route.
            _pendingRoute.value = when (host) {
                "orders", "wallet", "payment", "store_orders" -> "wallet"
                "premium"                                     -> "premium"
                else                                          -> null
            }
            return PaymentOutcome(status = statusParam)
        }

        // Derive a normal route for non-result links, e.g.
        // `caltero://orders/17` or `https://marketplace.example/orders/17`.
        val guessedRoute = when (scheme) {
            "caltero"        -> routeForCustomScheme(host, segments, uri)
            "http", "https" -> routeForWebLink(host, segments, uri)
            else            -> null
        }
        /**
         * A link that maps to no route leaves an existing pending route in place rather than
         * clearing it.
         */
        if (!guessedRoute.isNullOrBlank()) {
            _pendingRoute.value = guessedRoute
        }
        return null
    }

    /** Drop any pending hint after the host has consumed it. */
    fun consume() {
        _pendingRoute.value = null
    }

    // ── Route inference helpers ───────────────────────────────────────────

    /** Build a route from a `caltero://` URI. */
    private fun routeForCustomScheme(host: String, segments: List<String>, uri: Uri): String? {
        val key = segments.firstOrNull()?.toIntOrNull()?.takeIf { it > 0 }
        return when (host) {
            "feed", "home"          -> "home"
            "search"                -> "search"
            "premium"               -> "premium"
            "ads"                   -> "ads"
            "support"               -> "support"
            "settings"              -> "settings"
            "notifications"         -> "notifications"
            "shop"                  -> "shop"
            "cart"                  -> "cart"
            "store", "my_store", "my-store" -> "my_store"
            "post"                  -> segments.firstOrNull()
                ?.takeIf { it.isNotBlank() }
                ?.let { "post/$it" }
            "products", "product"   -> if (key != null) "products/$key" else "shop"
            "orders"                -> if (key != null) "orders/$key" else "orders"
            "wallet"                -> "wallet"
            "withdraw"              -> "wallet/withdraw"
            "chat", "messages", "chat_room" -> if (key != null) {
                // Missing name or avatar becomes an empty string so a room can still open from the
                // id alone.
                val name = uri.getQueryParameter("name") ?: ""
                val avatar = uri.getQueryParameter("avatar") ?: ""
                CalteroRoutes.chatRoomRoute(key, name, avatar)
            } else "messages"
            "profile", "user"       -> segments.firstOrNull()
                ?.takeIf { it.isNotBlank() }
                ?.let { "user_profile/$it" }
            "store_orders", "store-orders" -> if (key != null) "store_orders/$key" else "orders"
            else                    -> null
        }
    }

    /** Build a route from an HTTP(S) URL on one of [WEB_HOSTS]. */
    private fun routeForWebLink(host: String, segments: List<String>, uri: Uri): String? {
        // Host was lowercased by the caller, so the match against these lowercase entries ignores
        // case.
        if (host !in WEB_HOSTS) return null  // Safety: ignore unknown sites.

        val first = segments.firstOrNull().orEmpty()
        val second = segments.getOrNull(1).orEmpty()
        // Unlike the custom scheme, zero and negative ids are accepted here; e.g. `/orders/0`
        // gives "orders/0", while `/orders` with no id gives no route.
        val key = second.toIntOrNull()
        return when (first) {
            "search"                   -> "search"
            "premium"                  -> "premium"
            "support"                  -> "support"
            "store", "my_store", "my-store" -> "my_store"
            "profile", "u", "user"     -> second.takeIf { it.isNotBlank() }
                ?.let { "user_profile/$it" }
            "post", "posts"            -> second.takeIf { it.isNotBlank() }
                ?.let { "post/$it" }
            "product", "products"      -> key?.let { "products/$it" }
            "orders"                   -> key?.let { "orders/$it" }
            "wallet"                   -> "wallet"
            "chat", "messages"         -> key?.let { CalteroRoutes.chatRoomRoute(it) } ?: "messages"
            "store_orders"             -> key?.let { "store_orders/$it" }
            // `/@username` shorthand
            else                       -> segments.firstOrNull()
                ?.takeIf { it.startsWith("@") }
                ?.removePrefix("@")
                ?.let { "user_profile/$it" }
        }
    }

    private fun Int?.isNullOrZero(): Boolean = this == null || this == 0
}
