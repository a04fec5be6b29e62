package com.caltero.app.ui.navigation

import android.content.Intent
import android.net.Uri
import com.caltero.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CalteroDeepLinkRouterTest {

    @Test
    fun paymentResultLinkReachesTheLauncherAndYieldsItsStatus() {
        val app = RuntimeEnvironment.getApplication()
        val uri = Uri.parse("caltero://payment?status=success")
        // The manifest's deep-link filter sends the link to the launcher activity.
        val target = app.packageManager.resolveActivity(Intent(Intent.ACTION_VIEW, uri), 0)
        assertEquals("com.caltero.app.MainActivity", target?.activityInfo?.name)
        assertEquals("Caltero", app.getString(R.string.app_name))

        CalteroDeepLinkRouter.consume()
        assertEquals("success", CalteroDeepLinkRouter.handle(uri)?.status)
        assertNull(CalteroDeepLinkRouter.pendingRoute.value)
    }

    @Test
    fun resultLinksOnOtherHostsLeaveARouteHint() {
        CalteroDeepLinkRouter.consume()
        assertEquals("failed", CalteroDeepLinkRouter.handle(Uri.parse("caltero://store_orders/4?status=failed"))?.status)
        assertEquals("wallet", CalteroDeepLinkRouter.pendingRoute.value)
        CalteroDeepLinkRouter.handle(Uri.parse("caltero://premium?status=ok"))
        assertEquals("premium", CalteroDeepLinkRouter.pendingRoute.value)
    }

    @Test
    fun plainLinksBecomeRoutesAndUnknownSitesAreIgnored() {
        CalteroDeepLinkRouter.consume()
        assertNull(CalteroDeepLinkRouter.handle(Uri.parse("caltero://orders/17")))
        assertEquals("orders/17", CalteroDeepLinkRouter.pendingRoute.value)
        CalteroDeepLinkRouter.handle(Uri.parse("caltero://orders/0"))
        assertEquals("orders", CalteroDeepLinkRouter.pendingRoute.value)
        CalteroDeepLinkRouter.handle(Uri.parse("https://marketplace.example/@sara"))
        assertEquals("user_profile/sara", CalteroDeepLinkRouter.pendingRoute.value)
        CalteroDeepLinkRouter.handle(Uri.parse("https://evil.example/orders/3"))
        assertEquals("user_profile/sara", CalteroDeepLinkRouter.pendingRoute.value)
    }
}
