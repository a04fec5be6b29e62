/*
 * Builds a right-to-left wallet screen with a canvas-drawn balance card above a list of recent
 * transactions. It first shows the cached summary from CalteroStorage, then asks ApiClient for a
 * fresh summary when the view is created and again on every onResume. On success the JSON is
 * parsed into WalletTransactionDto items, which become the new summary and are saved to storage,
 * and then both the card and the list are redrawn. On failure a toast appears only when no
 * transactions are known. The card keeps its own copies of the three totals and reports taps on
 * its two drawn buttons through callbacks.
 */
package com.caltero.app.ui.screens.wallet

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.text.TextPaint
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.ApiClient
import com.caltero.app.core.ApiClient.optLongSafe
import com.caltero.app.core.ApiClient.optStr
import com.caltero.app.core.Theme
import com.caltero.app.core.WalletSummaryDto
import com.caltero.app.core.WalletTransactionDto
import com.caltero.app.storage.CalteroStorage
import com.caltero.app.ui.actionbar.BaseFragment
import com.caltero.app.ui.cells.SettingTextCell
import com.caltero.app.ui.components.AtomicHeaderBar
import com.caltero.app.ui.components.SectionHeaderView
import org.json.JSONArray

/**
 * Screen fragment whose only screen-level state is the current summary; both the hero card and the
 * transaction list are drawn from it.
 */
class WalletScreen : BaseFragment() {

    private lateinit var txContainer: LinearLayout
    private lateinit var heroView: WalletHeroCardView
    /**
     * Replaced on each successful fetch. The withdraw callback reads balanceRial when the button
     * is tapped, so the withdraw screen gets the latest known balance.
     */
    private var summary: WalletSummaryDto = CalteroStorage.walletSummaryCache

    override fun createView(context: Context): View {
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Theme.colorBg)
            layoutDirection = View.LAYOUT_DIRECTION_RTL
        }

        content.addView(
            AtomicHeaderBar(
                context = context,
                title = "کیف‌پول نژوا",
                subtitle = "موجودی نقدی، واریزی‌ها و تسویه حساب",
                leftActionText = "شارژ +",
                onBack = { finishFragment() },
                onAction = { presentFragment(WalletDepositScreen()) },
            ),
        )

        val scroll = ScrollView(context)
        val body = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // The bottom padding adds the navigation bar height plus 32dp, which keeps the last
            // transaction row above the system navigation bar.
            setPadding(
                0,
                AndroidUtilities.dp(8f),
                0,
                AndroidUtilities.navigationBarHeight + AndroidUtilities.dp(32f),
            )
        }

        // ── Hero balance card ─────────────────────────────────────────────
        heroView = WalletHeroCardView(
            context = context,
            onDepositClick = { presentFragment(WalletDepositScreen()) },
            onWithdrawClick = { presentFragment(WalletWithdrawScreen(summary.balanceRial)) },
        )
        // Seeds the card with the cached totals so it shows values before the network reply
        // arrives.
        heroView.updateMetrics(summary.balanceRial, summary.totalInRial, summary.totalOutRial)
        body.addView(heroView)

        // ── Transactions section ──────────────────────────────────────────
        body.addView(SectionHeaderView(context, "تراکنش‌های اخیر"))
        txContainer = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        body.addView(txContainer)

        scroll.addView(body)
        // A height of 0 with weight 1 makes the scroll area fill whatever height the header
        // leaves.
        content.addView(scroll, LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f,
        ))

        // The cached list is drawn first; the fetch callback later overwrites summary and redraws
        // it.
        renderTransactions(context)
        fetchWalletFromServer(context)
        return content
    }

    override fun onResume() {
        super.onResume()
        // Refreshes on every resume. It is skipped while no view exists, because the fetch
        // callback needs a context and the created child views.
        fragmentView?.context?.let { fetchWalletFromServer(it) }
    }

    /**
     * Missing numeric fields fall back to 0 and a missing transactions array to an empty list. So
     * a reply with no data still replaces the cache with an empty summary.
     */
    private fun fetchWalletFromServer(context: Context) {
        ApiClient.fetchWalletSummary { result ->
            result.fold(
                onSuccess = { root ->
                    val balance = root.optLongSafe("balance", 0L)
                    val totalIn = root.optLongSafe("total_in", 0L)
                    val totalOut = root.optLongSafe("total_out", 0L)
                    val arr = root.optJSONArray("transactions") ?: JSONArray()
                    val txs = List(arr.length()) { i ->
                        val item = arr.getJSONObject(i)
                        // The id falls back to the item's index. typeDisplay falls back to the raw
                        // type, then to a default label. Status defaults to "completed". The
                        // relative time is worked out once here from created_at, so it does not
                        // change until the next fetch.
                        WalletTransactionDto(
                            id = item.optInt("id", i),
                            type = item.optStr("transaction_type"),
                            typeDisplay = item.optStr("transaction_type_display",
                                item.optStr("transaction_type", "تراکنش")),
                            amountRial = item.optLongSafe("amount", 0L),
                            description = item.optStr("description"),
                            status = item.optStr("status", "completed"),
                            refId = item.optStr("ref_id"),
                            createdAt = item.optStr("created_at"),
                            relativeTime = AndroidUtilities.formatRelativeTimePersian(
                                item.optStr("created_at")),
                        )
                    }
                    val dto = WalletSummaryDto(balance, totalIn, totalOut, txs)
                    summary = dto
                    CalteroStorage.saveWalletSummary(dto, root)
                    heroView.updateMetrics(balance, totalIn, totalOut)
                    renderTransactions(context)
                },
                onFailure = { err ->
                    if (summary.transactions.isEmpty()) {
                        // Cached data is kept quietly on failure; the error is shown only when
                        // there is nothing to display.
                        showToast(context, err.message ?: "خطا در دریافت اطلاعات کیف‌پول")
                    }
                },
            )
        }
    }

    /**
     * Rebuilds the whole list from summary on every call. This is done both at creation and after
     * each successful fetch.
     */
    private fun renderTransactions(context: Context) {
        // Without clearing first, each refresh would append a second copy of every row.
        txContainer.removeAllViews()
        val transactions = summary.transactions
        // An empty list gets a single muted placeholder row instead of cells.
        if (transactions.isEmpty()) {
            txContainer.addView(TextView(context).apply {
                text = "هنوز تراکنشی در کیف‌پول ثبت نشده است."
                typeface = AndroidUtilities.fontRegular
                textSize = 14f
                setTextColor(Theme.colorTextMuted)
                gravity = Gravity.CENTER
                setPadding(AndroidUtilities.dp(24f), AndroidUtilities.dp(36f), AndroidUtilities.dp(24f), AndroidUtilities.dp(36f))
            })
            return
        }
        transactions.forEachIndexed { index, tx ->
            val amountPrefix = if (tx.amountRial >= 0) "+" else ""
            val amountText = amountPrefix + AndroidUtilities.formatRialAsToman(tx.amountRial)
            // A blank description falls back to the display type.
            val title = tx.description.ifBlank { tx.typeDisplay }
            // Example: a relativeTime of "2 hours ago" with refId "A1" gives "2 hours ago •
            // پیگیری: A1"; a blank refId leaves only the time.
            val sub = buildString {
                append(tx.relativeTime)
                if (tx.refId.isNotBlank()) append(" • پیگیری: ${tx.refId}")
            }
            // Only the last row has no divider; with 3 transactions, rows 0 and 1 get one.
            txContainer.addView(SettingTextCell(context).apply {
                bind(
                    title = title,
                    value = "$amountText  •  $sub",
                    isDanger = tx.amountRial < 0,
                    showDivider = index < transactions.lastIndex,
                )
            })
        }
    }

    // ── Internal hero card view (Canvas-drawn) ────────────────────────────────
    private class WalletHeroCardView(
        context: Context,
        private val onDepositClick: () -> Unit,
        private val onWithdrawClick: () -> Unit,
    ) : View(context) {

        /**
         * Copies of the totals drawn by onDraw; they change only through updateMetrics.
         */
        private var balanceRial = 0L
        private var inRial = 0L
        private var outRial = 0L

        /**
         * Reused on every draw. The two button rectangles are also the hit areas that onTouchEvent
         * checks, so they are empty until the first draw.
         */
        private val cardRect = RectF()
        private val depositBtnRect = RectF()
        private val withdrawBtnRect = RectF()

        private val cardPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        /**
         * Translucent white and translucent black overlays, which tell the two buttons apart on
         * the gradient.
         */
        private val depositPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0x33FFFFFF }
        private val withdrawPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0x22000000 }

        private val titleP = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            // 0xCCFFFFFF exceeds Int range as a literal, so it is a Long and needs toInt();
            // 0x33FFFFFF above fits Int directly.
            color = 0xCCFFFFFF.toInt()
            typeface = AndroidUtilities.fontMedium
            textSize = AndroidUtilities.dpf(13f)
            // With right alignment, the x passed to drawText is the text's right edge, matching
            // the right-to-left layout.
            textAlign = Paint.Align.RIGHT
        }
        private val balP = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            typeface = AndroidUtilities.fontBlack
            textSize = AndroidUtilities.dpf(26f)
            textAlign = Paint.Align.RIGHT
        }
        private val subP = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            color = 0xDDFFFFFF.toInt()
            typeface = AndroidUtilities.fontRegular
            textSize = AndroidUtilities.dpf(12f)
            textAlign = Paint.Align.RIGHT
        }
        private val btnTextP = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            typeface = AndroidUtilities.fontBold
            textSize = AndroidUtilities.dpf(13.5f)
            textAlign = Paint.Align.CENTER
        }

        /**
         * invalidate() schedules a redraw with the new numbers.
         */
        fun updateMetrics(bal: Long, tIn: Long, tOut: Long) {
            balanceRial = bal; inRial = tIn; outRial = tOut
            invalidate()
        }

        /**
         * Width takes the size the parent offers; height is always 202dp, whatever the spec mode.
         */
        override fun onMeasure(w: Int, h: Int) {
            setMeasuredDimension(
                MeasureSpec.getSize(w),
                AndroidUtilities.dp(202f),
            )
        }

        override fun onDraw(canvas: Canvas) {
            val pad = AndroidUtilities.dpf(16f)
            // Inset 16dp on each side, 6dp at the top and 8dp at the bottom, so the card is 188dp
            // tall inside the 202dp view.
            cardRect.set(pad, AndroidUtilities.dpf(6f), width - pad, height - AndroidUtilities.dpf(8f))
            val r = AndroidUtilities.dpf(24f)
            // Rebuilt on each draw because the gradient endpoints follow the card rectangle, which
            // depends on the view size.
            cardPaint.shader = LinearGradient(
                cardRect.left, cardRect.top, cardRect.right, cardRect.bottom,
                Theme.colorAccentDeep, Theme.colorAccentLight, Shader.TileMode.CLAMP,
            )
            canvas.drawRoundRect(cardRect, r, r, cardPaint)

            // Shared right anchor for all three text lines, 20dp inside the card edge.
            val tx = cardRect.right - AndroidUtilities.dpf(20f)
            canvas.drawText("موجودی قابل برداشت", tx, cardRect.top + AndroidUtilities.dpf(32f), titleP)
            canvas.drawText(
                AndroidUtilities.formatRialAsToman(balanceRial),
                tx, cardRect.top + AndroidUtilities.dpf(72f), balP,
            )
            canvas.drawText(
                "واریز: ${AndroidUtilities.formatRialAsToman(inRial)}   •   " +
                "برداشت: ${AndroidUtilities.formatRialAsToman(outRial)}",
                tx, cardRect.top + AndroidUtilities.dpf(102f), subP,
            )

            // Buttons are 44dp tall. With a 188dp card their top sits 130dp below the card top,
            // under the totals line drawn at 102dp.
            val btnY1 = cardRect.bottom - AndroidUtilities.dpf(58f)
            val btnY2 = cardRect.bottom - AndroidUtilities.dpf(14f)
            val mid = cardRect.centerX()
            val bPad = AndroidUtilities.dpf(6f)
            val bRad = AndroidUtilities.dpf(14f)

            // Deposit takes the right half and withdraw the left. There is a 12dp gap at the
            // centre (6dp on each side) and a 16dp margin to the card edges.
            depositBtnRect.set(mid + bPad, btnY1, cardRect.right - AndroidUtilities.dpf(16f), btnY2)
            canvas.drawRoundRect(depositBtnRect, bRad, bRad, depositPaint)
            // The 5dp baseline drop roughly centres the 13.5dp text vertically in the button.
            canvas.drawText("+ شارژ کیف‌پول", depositBtnRect.centerX(),
                depositBtnRect.centerY() + AndroidUtilities.dpf(5f), btnTextP)

            withdrawBtnRect.set(cardRect.left + AndroidUtilities.dpf(16f), btnY1, mid - bPad, btnY2)
            canvas.drawRoundRect(withdrawBtnRect, bRad, bRad, withdrawPaint)
            canvas.drawText("برداشت شبا / کارت", withdrawBtnRect.centerX(),
                withdrawBtnRect.centerY() + AndroidUtilities.dpf(5f), btnTextP)
        }

        /**
         * Returning true for ACTION_DOWN makes the view receive the rest of the gesture. On
         * ACTION_UP the haptic click fires for any release, and a callback runs only if the
         * release point lies inside a button. Other actions return false.
         */
        override fun onTouchEvent(event: MotionEvent): Boolean {
            if (event.action == MotionEvent.ACTION_UP) {
                AndroidUtilities.hapticClick(this)
                when {
                    depositBtnRect.contains(event.x, event.y) -> onDepositClick()
                    withdrawBtnRect.contains(event.x, event.y) -> onWithdrawClick()
                }
                return true
            }
            return event.action == MotionEvent.ACTION_DOWN
        }
    }
}
