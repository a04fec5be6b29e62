package com.caltero.app.ui.common

import com.caltero.app.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UserNamingUtilsTest {

    @Test
    fun mediaPathsGoUnderTheMediaHostSettingAndOtherUrlsBecomeHttps() {
        val host = RuntimeEnvironment.getApplication().getString(R.string.media_base_url)
        assertEquals("$host/media/a.jpg", normalizeCalteroUrl("/media/a.jpg"))
        assertEquals("$host/media/a.jpg", normalizeCalteroUrl(" media/a.jpg "))
        // Normalising twice keeps the media host's own (plain http) URL.
        assertEquals("$host/media/a.jpg", normalizeCalteroUrl(normalizeCalteroUrl("/media/a.jpg")))
        assertEquals("https://cdn.test/x.png", normalizeCalteroUrl("http://cdn.test/x.png"))
        assertEquals("https://cdn.test/x.png", normalizeCalteroUrl("//cdn.test/x.png"))
        assertEquals("", normalizeCalteroUrl("None"))
        assertEquals("$host/media/p.jpg", JSONObject("""{"image":"null","thumbnail":"/media/p.jpg"}""").optCleanUrl("image", "thumbnail"))
    }

    @Test
    fun badgeTypeReadsTheSameInBothCallForms() {
        val tailor = JSONObject("""{"badge_type":" Tailor "}""")
        assertEquals("tailor", tailor.extractUserBadgeType())
        assertEquals("tailor", extractUserBadgeType(tailor))
        assertEquals("", extractUserBadgeType(JSONObject("""{"badge_type":null,"is_premium":true}""")))
    }
}
