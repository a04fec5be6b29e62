package com.caltero.app.core

import android.content.Context
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.view.HapticFeedbackConstants
import android.view.View
import com.caltero.app.R
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import kotlin.math.ceil

/**
 * Screen metrics, fonts, Persian number and time formatting, media URLs and the UI-thread hop
 * shared by the fragment screens, their cells and the core data layer.
 */
object AndroidUtilities {
    private val uiHandler = Handler(Looper.getMainLooper())

    @Volatile
    var density = 1f
        private set
    var statusBarHeight = 0
    var navigationBarHeight = 0

    // The platform's families; the app ships no font files.
    val fontRegular: Typeface by lazy { Typeface.create("sans-serif", Typeface.NORMAL) }
    val fontMedium: Typeface by lazy { Typeface.create("sans-serif-medium", Typeface.NORMAL) }
    val fontBold: Typeface by lazy { Typeface.create("sans-serif", Typeface.BOLD) }
    val fontBlack: Typeface by lazy { Typeface.create("sans-serif-black", Typeface.NORMAL) }
    val fontLatinMedium: Typeface by lazy { Typeface.create("sans-serif-medium", Typeface.NORMAL) }

    /** A file the user picked (image, video, document), read into memory for an upload. */
    data class PickedFileData(
        val fileName: String,
        val mimeType: String,
        val bytes: ByteArray,
    )

    fun init(context: Context) {
        val res = context.applicationContext.resources
        density = res.displayMetrics.density
        statusBarHeight = systemDimen(context, "status_bar_height")
        navigationBarHeight = systemDimen(context, "navigation_bar_height")
    }

    private fun systemDimen(context: Context, name: String): Int {
        val id = context.resources.getIdentifier(name, "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }

    fun dp(value: Float): Int = if (value == 0f) 0 else ceil(density * value).toInt()

    fun dpf(value: Float): Float = density * value

    fun runOnUIThread(runnable: () -> Unit) {
        uiHandler.post(runnable)
    }

    fun hapticClick(view: View) {
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
    }

    // ── Numbers and money ──────────────────────────────────────────────────────

    private const val PERSIAN_DIGITS = "۰۱۲۳۴۵۶۷۸۹"
    private const val ARABIC_DIGITS = "٠١٢٣٤٥٦٧٨٩"

    fun toPersianDigits(text: String): String =
        buildString(text.length) { text.forEach { append(if (it in '0'..'9') PERSIAN_DIGITS[it - '0'] else it) } }

    /**
     * Persian and Arabic-Indic digits become Latin and everything but digits and '+' is dropped,
     * so typed amounts parse too; Iranian mobile prefixes (+98, 0098, 98, a bare 9) become 09….
     */
    fun normalizePhone(raw: String): String {
        val cleaned = raw.map {
            when (it) {
                in PERSIAN_DIGITS -> '0' + PERSIAN_DIGITS.indexOf(it)
                in ARABIC_DIGITS -> '0' + ARABIC_DIGITS.indexOf(it)
                else -> it
            }
        }.filter { it.isDigit() || it == '+' }.joinToString("")
        return when {
            cleaned.startsWith("+98") -> "0" + cleaned.removePrefix("+98")
            cleaned.startsWith("0098") -> "0" + cleaned.removePrefix("0098")
            cleaned.startsWith("98") && cleaned.length >= 12 -> "0" + cleaned.removePrefix("98")
            cleaned.startsWith("9") && cleaned.length == 10 -> "0$cleaned"
            else -> cleaned
        }
    }

    fun rialToToman(rial: Long): Long = rial / 10

    fun tomanToRial(toman: Long): Long = toman * 10

    /** 4800000 toman reads "۴٬۸۰۰٬۰۰۰ تومان". */
    fun formatPriceToman(toman: Long): String =
        toPersianDigits(NumberFormat.getNumberInstance(Locale.US).format(toman).replace(',', '٬')) + " تومان"

    fun formatRialAsToman(rial: Long): String = formatPriceToman(rialToToman(rial))

    // ── Media ──────────────────────────────────────────────────────────────────

    /**
     * Absolute URLs stay as they are; a server-relative path ("/media/a.jpg" or "media/a.jpg") is
     * put under the media_base_url setting. Blank, "null" and "none" give "".
     */
    fun resolveMediaUrl(raw: String?): String {
        val url = raw?.trim().orEmpty()
        if (url.isBlank() || url.equals("null", true) || url.equals("none", true)) return ""
        if (url.contains("://") || url.startsWith("data:")) return url
        if (url.startsWith("//")) return "https:$url"
        val base = AppCore.appContext?.getString(R.string.media_base_url)?.trim()?.trimEnd('/').orEmpty()
        return if (base.isBlank()) url else "$base/${url.trimStart('/')}"
    }

    // ── Time ───────────────────────────────────────────────────────────────────

    /**
     * Accepts the server's ISO-8601 times (with or without fraction and zone; no zone means UTC)
     * and epoch milliseconds as text. Unreadable text gives null.
     */
    private fun parseTime(raw: String): Long? {
        val t = raw.trim()
        if (t.isEmpty()) return null
        if (t.all { it.isDigit() }) return t.toLongOrNull()?.let { if (t.length <= 10) it * 1000 else it }
        val iso = t.replace(' ', 'T').replace(Regex("\\.\\d+"), "")
            .replace(Regex("Z$"), "+0000").replace(Regex("([+-]\\d\\d):(\\d\\d)$"), "$1$2")
        val patterns = listOf("yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mmZ", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd")
        for (pattern in patterns) {
            val fmt = SimpleDateFormat(pattern, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC"); isLenient = false }
            runCatching { return fmt.parse(iso)!!.time }
        }
        return null
    }

    fun formatRelativeTimePersian(raw: String): String {
        val time = parseTime(raw) ?: return raw
        val seconds = ((System.currentTimeMillis() - time) / 1000).coerceAtLeast(0)
        val text = when {
            seconds < 60 -> return "همین الان"
            seconds < 3600 -> "${seconds / 60} دقیقه پیش"
            seconds < 86400 -> "${seconds / 3600} ساعت پیش"
            seconds < 30 * 86400 -> "${seconds / 86400} روز پیش"
            seconds < 365 * 86400 -> "${seconds / (30 * 86400)} ماه پیش"
            else -> "${seconds / (365 * 86400)} سال پیش"
        }
        return toPersianDigits(text)
    }

    /** Today's messages show their clock time ("۱۴:۰۵"); older ones how long ago they were. */
    fun formatChatTimePersian(raw: String): String {
        val time = parseTime(raw) ?: return raw
        val then = Calendar.getInstance().apply { timeInMillis = time }
        val now = Calendar.getInstance()
        val sameDay = then.get(Calendar.YEAR) == now.get(Calendar.YEAR) &&
            then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)
        if (!sameDay) return formatRelativeTimePersian(raw)
        return toPersianDigits(SimpleDateFormat("HH:mm", Locale.US).format(then.time))
    }
}
