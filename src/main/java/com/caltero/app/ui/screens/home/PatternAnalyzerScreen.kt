/*
 * Lets the user pick a garment or embroidery image and/or type a description, sends them to a
 * backend analysis call, and shows the returned pattern details, price, sewing time and suggested
 * tailors. createView builds the whole layout once; the pick button stores the chosen file and its
 * decoded size in fields that runAnalysis later reads. runAnalysis blocks overlapping requests
 * with a flag and shows a status label. On success it passes the JSON to renderResults, which
 * rebuilds resultContainer from scratch. A private custom view draws the preview scaled to fit
 * inside a rounded card.
 */
package com.caltero.app.ui.screens.home

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.TextPaint
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.AndroidUtilities.dp
import com.caltero.app.core.ApiClient
import com.caltero.app.core.ApiClient.optIntSafe
import com.caltero.app.core.ApiClient.optLongSafe
import com.caltero.app.core.ApiClient.optStr
import com.caltero.app.core.Theme
import com.caltero.app.ui.actionbar.BaseFragment
import com.caltero.app.ui.actionbar.LaunchActivity
import com.caltero.app.ui.cells.SettingTextCell
import com.caltero.app.ui.components.AtomicHeaderBar
import com.caltero.app.ui.components.AtomicInputBox
import com.caltero.app.ui.components.PillActionButton
import com.caltero.app.ui.components.SectionHeaderView
import com.caltero.app.ui.screens.profile.UserProfileScreen
import com.caltero.app.ui.screens.workspace.CreateCustomOrderScreen

import org.json.JSONObject

/**
 * AI feature: Image → Price + Tailor suggestions.
 * User picks an image from gallery (or passes a description),
 * backend responds with pattern type, stitch density, origin region,
 * estimated price and days, and recommended tailors.
 */
class PatternAnalyzerScreen : BaseFragment() {

    /**
     * Stays null until the user picks a file; runAnalysis sends it as is, so a picked file whose
     * bytes cannot be decoded is still sent.
     */
    private var selectedImage: AndroidUtilities.PickedFileData? = null
    private var previewBitmap: Bitmap? = null
    /**
     * These defaults are sent with the request when no bitmap has been decoded. They are
     * overwritten only by a successful decode, so a later failed decode keeps the previous image's
     * size.
     */
    private var imgWidth = 1080
    private var imgHeight = 1440

    private lateinit var resultContainer: LinearLayout
    private lateinit var heroView: PatternHeroView
    private lateinit var hintInput: AtomicInputBox
    /**
     * Set just before the request and cleared in its callback on both success and failure, so a
     * second tap while a request is pending does nothing.
     */
    private var isAnalyzing = false

    override fun createView(context: Context): View {
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.setBackgroundColor(Theme.colorBg)
        // Right-to-left direction so rows and text follow the right-to-left labels used throughout
        // the screen.
        root.layoutDirection = View.LAYOUT_DIRECTION_RTL

        root.addView(
            AtomicHeaderBar(
                context = context,
                title = "تحلیلگر هوش مصنوعی نقوش",
                subtitle = "تشخیص اصالت دوخت، تراکم کوک و برآورد اجرت",
                leftActionText = "چت AI",
                onBack = { finishFragment() },
                onAction = { presentFragment(PersonalAiAssistantScreen()) },
            ),
        )

        val scroll = ScrollView(context)
        val inner = LinearLayout(context)
        inner.orientation = LinearLayout.VERTICAL
        inner.setPadding(dp(16f), dp(14f), dp(16f), dp(40f))

        // Hero Preview Area
        heroView = PatternHeroView(context)
        // -1 is MATCH_PARENT; the hero has a fixed 190dp height, and onDraw scales the preview
        // into it.
        inner.addView(heroView, LinearLayout.LayoutParams(-1, dp(190f)).apply { bottomMargin = dp(12f) })

        // Action buttons
        inner.addView(
            PillActionButton(
                context = context,
                text = "انتخاب تصویر لباس یا نقشه سوزن‌دوزی",
                style = PillActionButton.Style.SURFACE,
                onClick = {
                    LaunchActivity.pickMedia("image/*", false) { files ->
                        val file = files.firstOrNull() ?: return@pickMedia
                        // Only the first picked file is used; an empty pick returns before any
                        // field changes.
                        selectedImage = file
                        // decodeByteArray returns null for bytes that are not a decodable image.
                        // The size fields and the preview then keep their earlier state.
                        previewBitmap = BitmapFactory.decodeByteArray(file.bytes, 0, file.bytes.size)
                        previewBitmap?.let {
                            imgWidth = it.width
                            imgHeight = it.height
                        }
                        // Passing a null bitmap leaves the hero's label text unchanged and removes
                        // any earlier preview.
                        heroView.setPreview(previewBitmap, file.fileName)
                    }
                },
            ),
            LinearLayout.LayoutParams(-1, dp(48f)).apply { bottomMargin = dp(10f) },
        )

        hintInput = AtomicInputBox(
            context = context,
            hint = "توضیح اختیاری (مثال: پریوار پرکار ابریشمی مجلسی)",
        )
        inner.addView(hintInput, LinearLayout.LayoutParams(-1, LinearLayout.LayoutParams.WRAP_CONTENT).apply { bottomMargin = dp(12f) })

        inner.addView(
            PillActionButton(
                context = context,
                text = "شروع تحلیل هوشمند نقشه و قیمت‌گذاری",
                style = PillActionButton.Style.GRADIENT,
                onClick = { runAnalysis(context) },
            ),
            LinearLayout.LayoutParams(-1, dp(54f)).apply { bottomMargin = dp(18f) },
        )

        val rc = LinearLayout(context)
        rc.orientation = LinearLayout.VERTICAL
        // Assigned here because runAnalysis and renderResults both use it, so they must not run
        // before createView.
        resultContainer = rc
        inner.addView(rc)

        scroll.addView(inner)
        // Zero height with weight 1 makes the scroll area take all the space left below the header
        // bar.
        root.addView(scroll, LinearLayout.LayoutParams(-1, 0).apply { weight = 1f })
        return root
    }

    private fun runAnalysis(context: Context) {
        if (isAnalyzing) return
        val image = selectedImage
        val hint = hintInput.editText.text.toString()
        // At least one input is required. For example, no image and a hint of only spaces shows
        // the toast and sends nothing.
        if (image == null && hint.isBlank()) {
            showToast(context, "لطفاً یک تصویر انتخاب کنید یا شرح نقشه را بنویسید")
            return
        }
        isAnalyzing = true
        // Clears the previous results so only the status label shows while the request runs.
        resultContainer.removeAllViews()
        val statusLabel = TextView(context).apply {
            text = "در حال اسکن نقوش و محاسبه قیمت با هوش مصنوعی نژوا..."
            typeface = AndroidUtilities.fontMedium
            textSize = 13.5f
            setTextColor(Theme.colorAccentLight)
            setPadding(0, dp(10f), 0, dp(10f))
        }
        resultContainer.addView(statusLabel)

        // On failure the status label is removed and the error message, or a fallback text, is
        // shown. On success renderResults clears the status label itself.
        ApiClient.analyzePattern(image, imgWidth, imgHeight, hint) { result ->
            isAnalyzing = false
            result.onSuccess { json ->
                renderResults(context, json)
            }.onFailure { err ->
                resultContainer.removeAllViews()
                showToast(context, err.message ?: "خطا در تحلیل نقشه")
            }
        }
    }

    private fun renderResults(context: Context, data: JSONObject) {
        resultContainer.removeAllViews()
        // Each optStr here supplies a display default, so a response missing these keys still
        // fills every row.
        val patternType = data.optStr("pattern_type", "پریوار دوزی اصیل بلوچی")
        val difficulty = data.optStr("stitch_density", "بالا (متراکم)")
        val region = data.optStr("origin_region", "سیستان و بلوچستان")
        val estComplexity = data.optStr("complexity", "تخصصی")
        val priceRialMin = data.optLongSafe("estimated_price_rial", 0L)
        val priceToman = data.optLongSafe("estimated_price_toman", 0L)
        // The toman field wins when it is positive; otherwise the rial value is converted. For
        // example, a missing toman field reads as 0, so estimated_price_rial goes through
        // rialToToman.
        val tomanVal = if (priceToman > 0) priceToman else AndroidUtilities.rialToToman(priceRialMin)
        // Falls back to 14 days when the key is absent.
        val baseDays = data.optIntSafe("estimated_days", 14)
        // No default is given for these two, so the blank checks below decide whether their text
        // rows appear at all.
        val fabricAdvice = data.optStr("fabric_and_thread_advice")
        val summary = data.optStr("summary")

        resultContainer.addView(SectionHeaderView(context, "نتایج تشخیص هوش مصنوعی"))

        resultContainer.addView(
            SettingTextCell(context).apply {
                bind("نوع نقشه شناسایی‌شده", patternType)
            },
        )
        resultContainer.addView(
            SettingTextCell(context).apply {
                bind("خاستگاه بومی", region)
            },
        )
        resultContainer.addView(
            SettingTextCell(context).apply {
                bind("تراکم و پیچیدگی دوخت", "$difficulty • $estComplexity")
            },
        )
        resultContainer.addView(
            SettingTextCell(context).apply {
                bind(
                    "برآورد دستمزد منصفانه",
                    AndroidUtilities.formatPriceToman(tomanVal),
                    showDivider = true,
                )
            },
        )
        resultContainer.addView(
            SettingTextCell(context).apply {
                bind(
                    "زمان تقریبی دوخت",
                    "${AndroidUtilities.toPersianDigits(baseDays.toString())} روز",
                )
            },
        )

        // The advice row is added only when the response gave non-blank text.
        if (fabricAdvice.isNotBlank()) {
            resultContainer.addView(
                TextView(context).apply {
                    text = "پیشنهاد پارچه و نخ: $fabricAdvice"
                    typeface = AndroidUtilities.fontRegular
                    textSize = 13f
                    setTextColor(Theme.colorTextSecondary)
                    setPadding(dp(12f), dp(8f), dp(12f), dp(6f))
                }
            )
        }
        if (summary.isNotBlank()) {
            resultContainer.addView(
                TextView(context).apply {
                    text = summary
                    typeface = AndroidUtilities.fontRegular
                    textSize = 13f
                    setTextColor(Theme.colorTextPrimary)
                    setPadding(dp(12f), dp(4f), dp(12f), dp(12f))
                }
            )
        }

        // Recommended tailors
        val tailors = data.optJSONArray("recommended_tailors")
        // The tailor header and rows are skipped when the key is missing or the array is empty.
        if (tailors != null && tailors.length() > 0) {
            resultContainer.addView(SectionHeaderView(context, "استادکاران متخصص برای این نقشه"))
            for (i in 0 until tailors.length()) {
                // org.json's getJSONObject throws if an element is not an object; nothing here
                // catches it.
                val t = tailors.getJSONObject(i)
                val dto = ApiClient.parseUserDto(t)
                resultContainer.addView(
                    SettingTextCell(context).apply {
                        // A blank city falls back to the detected origin region, and a check mark
                        // marks verified tailors.
                        val verifiedDot = if (dto.isTailorVerified) " ✓" else ""
                        val rating = AndroidUtilities.toPersianDigits(dto.rating.toString())
                        bind(
                            "${dto.displayName}$verifiedDot • ${dto.city.ifBlank { region }}",
                            "امتیاز $rating • سفارش",
                            showDivider = true,
                        )
                        // Tapping a tailor row opens that user's profile by username.
                        setOnClickListener { presentFragment(UserProfileScreen(dto.username)) }
                    },
                )
            }
        }

        // Order button
        resultContainer.addView(
            PillActionButton(
                context = context,
                text = "ثبت سفارش با این الگو",
                style = PillActionButton.Style.ACCENT,
                onClick = {
                    LaunchActivity.requireAuth {
                        // Runs only after requireAuth's callback, and carries the detected pattern
                        // type into the order form.
                        presentFragment(CreateCustomOrderScreen(preselectedPattern = patternType))
                    }
                },
            ),
            LinearLayout.LayoutParams(-1, dp(52f)).apply { topMargin = dp(14f) },
        )
    }

    /**
     * Custom-drawn hero showing the selected image preview; falls back
     * to a centered hint label until an image is chosen.
     */
    private class PatternHeroView(context: Context) : View(context) {
        /**
         * Null until setPreview gets a decoded bitmap; while null, onDraw shows labelText instead.
         */
        private var preview: Bitmap? = null
        private var labelText: String = "برای تحلیل دقیق، عکس نقشه یا لباس را انتخاب کنید"
        private val rect = RectF()
        private val paint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Theme.colorTextPrimary
            typeface = AndroidUtilities.fontBold
            textSize = AndroidUtilities.dpf(13.5f)
            textAlign = Paint.Align.CENTER
        }

        fun setPreview(bmp: Bitmap?, fileName: String) {
            preview = bmp
            // The label changes only when a bitmap arrives; a null bitmap keeps whatever text was
            // there before.
            labelText = if (bmp != null) "تصویر آماده تحلیل: $fileName" else labelText
            invalidate()
        }

        override fun onDraw(canvas: Canvas) {
            // Rebuilt on each draw so the card always matches the view's current size.
            rect.set(0f, 0f, width.toFloat(), height.toFloat())
            val r = AndroidUtilities.dpf(20f)
            canvas.drawRoundRect(rect, r, r, Theme.surfacePaint)
            val bmp = preview
            if (bmp != null && bmp.width > 0 && bmp.height > 0) {
                // Fit bitmap preserving aspect, centered.
                val scale = minOf(width.toFloat() / bmp.width, height.toFloat() / bmp.height)
                val dw = bmp.width * scale
                val dh = bmp.height * scale
                val left = (width - dw) * 0.5f
                val top = (height - dh) * 0.5f
                // save/restore undoes the translate and scale so the border drawn afterward uses
                // the view's own coordinates.
                canvas.save()
                canvas.translate(left, top)
                canvas.scale(scale, scale)
                canvas.drawBitmap(bmp, 0f, 0f, null)
                canvas.restore()
            } else {
                // The y value is the text baseline, so the centered label sits just above the
                // vertical middle.
                canvas.drawText(labelText, width * 0.5f, height * 0.5f, paint)
            }
            // The border is drawn last so it stays on top of the bitmap's edges.
            canvas.drawRoundRect(rect, r, r, Theme.borderPaint)
        }
    }
}
