package com.caltero.app.core

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AndroidUtilitiesTest {
    @Test
    fun moneyIsShownInTomanWithPersianDigitsAndTypedDigitsReadBack() {
        assertEquals("۴٬۸۰۰٬۰۰۰ تومان", AndroidUtilities.formatRialAsToman(48_000_000L))
        assertEquals("۹۵۰ تومان", AndroidUtilities.formatPriceToman(950L))
        assertEquals(48_000_000L, AndroidUtilities.tomanToRial(4_800_000L))
        assertEquals("سفارش ۱۲ روزه", AndroidUtilities.toPersianDigits("سفارش 12 روزه"))
        assertEquals("2500000", AndroidUtilities.normalizePhone("۲٬۵۰۰٬۰۰۰"))
        assertEquals("09123456789", AndroidUtilities.normalizePhone("+98 912 345 6789"))

        val now = System.currentTimeMillis()
        assertEquals("۵ دقیقه پیش", AndroidUtilities.formatRelativeTimePersian((now - 5 * 60_000).toString()))
        val iso = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US).format(Date(now - 3 * 86_400_000L - 60_000))
        assertEquals("۳ روز پیش", AndroidUtilities.formatRelativeTimePersian(iso))
    }
}
