package com.caltero.app.storage

import android.graphics.Bitmap
import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.ApiClient
import com.caltero.app.core.awaitMain
import com.caltero.app.core.pngBytes
import com.caltero.app.core.signIn
import com.caltero.app.testing.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ImageCacheTest {
    @Test
    fun loadsAnImageTheServerServes() {
        StubServer.ensureRunning()
        signIn()
        val avatar = AndroidUtilities.PickedFileData("a.png", "image/png", pngBytes(40, 30))
        val me = awaitMain { ApiClient.updateMeProfile(emptyMap(), avatar, it) }.getOrThrow()
        assertTrue(me.avatarUrl, me.avatarUrl.startsWith(StubServer.ROOT + "/media/"))

        val bitmap = awaitMain<Bitmap?> { ImageCache.load(me.avatarUrl, onReady = it) }!!
        assertEquals(40, bitmap.width)
        assertEquals(30, bitmap.height)
    }
}
