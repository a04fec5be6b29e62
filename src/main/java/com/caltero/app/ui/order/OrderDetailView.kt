package com.caltero.app.ui.order

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.caltero.app.CalteroApiClient
import com.caltero.app.R
import com.caltero.app.models.Order
import com.caltero.app.repository.CalteroRepository
import com.caltero.app.ui.navigation.AppNavigator
import com.caltero.app.ui.navigation.TopBarComponent
import com.caltero.app.ui.utils.MentionTextHelper
import com.caltero.app.ui.utils.UiFeedbackUtils

import org.json.JSONObject

import java.text.NumberFormat
import java.util.Locale

class OrderDetailView(
    context: Context,
    private val repository: CalteroRepository,
    private var order: Order? = null,
    private val orderId: Int? = null
) : LinearLayout(context) {

    private val container = LinearLayout(context)

    private val stages = listOf(
        Pair("ثبت درخواست تخصصی", "درخواست سوزن‌دوزی، گلدوزی یا دوخت جزئی در سامانه نژوا ثبت شد."),
        Pair("بررسی و تایید استادکار", "هنرمند پرونده، طرح سنتی و زمان‌بندی را بررسی و تایید کرد."),
        Pair("توافق و پرداخت امانی", "وجه به صورت امانی در صندوق امانت نژوا بلوکه شد."),
        Pair("تایید طرح سنتی و الگو", "نقشه سوزن‌دوزی و بخش‌های اجرایی روی پارچه توسط استادکار نهایی شد."),
        Pair("آماده‌سازی پارچه و نخ‌چینی", "پارچه بستر و نخ‌های ابریشم هفت‌رنگ آماده‌سازی شدند."),
        Pair("سوزن‌دوزی و اجرای طرح اصیل", "سوزن‌دوزی پرکار و دوخت جزئی با دست توسط هنرمند در حال انجام است."),
        Pair("کنترل کیفی نژوا", "تراکم کوک، استحکام سوزن‌دوزی و اصالت طرح تایید شد."),
        Pair("ارسال و تحویل نهایی", "بسته تحویل پست شد و به مقصد مشتری ارسال گردید.")
    )

    private val mainHandler = Handler(Looper.getMainLooper())

    init {
        orientation = VERTICAL
        layoutParams = ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        setBackgroundColor(Color.parseColor("#0b0d17"))

        // The top bar title is fixed at construction from the order passed in, or from orderId. A
        // later refresh that changes the order code does not update it.
        val code = order?.code ?: if (orderId != null) "NZ-$orderId" else "NZ-2026-8420"
        addView(TopBarComponent(context, "پیگیری و جزئیات سفارش", code, {
            (context as? AppNavigator)?.popScreen()
        }))

        val swipeRefreshLayout = SwipeRefreshLayout(context).apply {
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            setColorSchemeColors(
                Color.parseColor("#9333ea"),
                Color.parseColor("#f59e0b")
            )
            setProgressBackgroundColorSchemeColor(Color.parseColor("#101424"))

            setOnRefreshListener {
                // The fetch callback may arrive off the main thread, so all view and state changes
                // are posted to mainHandler. isRefreshing is cleared even when nothing matches, so
                // the spinner always stops after a reply.
                repository.fetchOrders { list, _ ->
                    mainHandler.post {
                        isRefreshing = false
                        // With an orderId, only that exact id is accepted; without one, the first
                        // order in the list is used. If the refreshed list lacks the order, the
                        // screen keeps showing the last rendered order instead of swapping in a
                        // fallback.
                        val freshOrder = if (orderId != null) {
                            list?.find { it.id == orderId }
                        } else {
                            list?.firstOrNull()
                        }
                        if (freshOrder != null) {
                            order = freshOrder
                            renderOrderContent(freshOrder)
                        }
                    }
                }
            }
        }

        val scroll = ScrollView(context).apply {
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            isVerticalScrollBarEnabled = false
        }

        container.apply {
            orientation = VERTICAL
            // FrameLayout params because container's parent is a ScrollView. The height must be
            // WRAP_CONTENT so the content can grow taller than the viewport and scroll.
            layoutParams = FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            setPadding(dp(16), dp(16), dp(16), dp(32))
        }
        scroll.addView(container)
        // SwipeRefreshLayout takes a single child; the ScrollView is that child so pull-to-refresh
        // only triggers when the content is scrolled to the top.
        swipeRefreshLayout.addView(scroll)
        addView(swipeRefreshLayout)

        // Render happens after the scroll tree is attached, since renderOrderContent and
        // renderTimelineStage add straight into container.
        if (order != null) {
            renderOrderContent(order!!)
        } else {
            loadOrderData()
        }
    }

    private fun loadOrderData() {
        // Runs when no Order was passed in and after a confirmed delivery. It uses the same lookup
        // rule as refresh, but a miss or a null list renders the fallback order, so the screen is
        // never left empty.
        repository.fetchOrders { list, _ ->
            mainHandler.post {
                val found = if (orderId != null) {
                    list?.find { it.id == orderId }
                } else {
                    list?.firstOrNull()
                }
                if (found != null) {
                    order = found
                    renderOrderContent(found)
                } else {
                    renderFallbackOrder()
                }
            }
        }
    }

    private fun renderFallbackOrder() {
        // An order already held is preferred over the built-in sample. Its id follows orderId when
        // given, otherwise 1, so the chat button still opens a room for the requested id.
        val dummy = order ?: Order(
            id = orderId ?: 1,
            code = "NZ-2608-8420",
            status = "in_progress",
            stage = "needlework_stitching",
            title = "سفارش سوزن‌دوزی تخصصی پی‌سینه، سرآستین و پندول پرکار",
            description = "اجرای طرح سنتی پرکار چابهار با نخ ابریشم خالص روی قطعات پی‌سینه و سرآستین",
            price = 4800000,
            tailorName = "استاد زهره کریمی (چابهار)",
            customerName = repository.getCurrentUsername().ifEmpty { "کاربر گرامی نژوا" },
            createdAt = "۱۴۰۳/۰۷/۱۰",
            statusDisplay = "در حال دوخت"
        )
        renderOrderContent(dummy)
    }

    private fun renderOrderContent(ord: Order) {
        // Clears every card and timeline row first, because this runs again on each refresh.
        // Without the clear, a pull-to-refresh would append a second full copy of the page.
        container.removeAllViews()

        // ── Order Card
        val headerCard = LinearLayout(context).apply {
            orientation = VERTICAL
            background = context.getDrawable(R.drawable.bg_card_luxury)
            setPadding(dp(16), dp(14), dp(16), dp(14))
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply { bottomMargin = dp(14) }

            // ✅ Hold-to-copy order code
            setOnLongClickListener {
                UiFeedbackUtils.vibrateLongPress(context)
                UiFeedbackUtils.copyToClipboard(
                    context, ord.code,
                    "کد رهگیری ${ord.code} در حافظه کپی شد"
                )
                true
            }

            // Code and status row
            addView(RelativeLayout(context).apply {
                layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)

                addView(TextView(context).apply {
                    text = "کد رهگیری: ${ord.code}"
                    textSize = 14f
                    setTextColor(Color.WHITE)
                    typeface = android.graphics.Typeface.DEFAULT_BOLD
                    // ALIGN_PARENT_RIGHT and ALIGN_PARENT_LEFT are absolute, so the code sits on
                    // the right and the status chip on the left whatever the layout direction.
                    layoutParams = RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                    ).apply { addRule(RelativeLayout.ALIGN_PARENT_RIGHT) }
                })

                addView(TextView(context).apply {
                    // The server's label for the order's status.
                    text = ord.statusDisplay.ifBlank { ord.status }
                    textSize = 11f
                    setTextColor(Color.parseColor("#10b981"))
                    background = context.getDrawable(R.drawable.bg_chip_inactive)
                    setPadding(dp(10), dp(4), dp(10), dp(4))
                    layoutParams = RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                    ).apply { addRule(RelativeLayout.ALIGN_PARENT_LEFT) }
                })
            })

            // Title
            addView(TextView(context).apply {
                text = ord.title
                textSize = 13f
                setTextColor(Color.parseColor("#f1f5f9"))
                typeface = android.graphics.Typeface.DEFAULT_BOLD
                setPadding(0, dp(8), 0, dp(4))
            })

            // Detailed Customized Description (with mention tagging support!)
            if (ord.description.isNotEmpty()) {
                addView(TextView(context).apply {
                    textSize = 11f
                    setTextColor(Color.parseColor("#94a3b8"))
                    setPadding(0, 0, 0, dp(8))
                    // The helper sets the text itself, so no text is assigned here. The view is
                    // skipped entirely for an empty description, which avoids a blank padded row.
                    MentionTextHelper.applyToTextView(this, ord.description)
                })
            }

            // Metadata Row (Tailor & Price)
            addView(LinearLayout(context).apply {
                orientation = HORIZONTAL
                setPadding(0, dp(6), 0, 0)

                // The fallback name is for display only. The clickable mention is attached only
                // when the order has its own tailorName, so the fallback name never links to a
                // user.
                val tailorName = ord.tailorName.ifEmpty { "استاد زهره کریمی" }
                addView(TextView(context).apply {
                    text = "خیاط: $tailorName"
                    textSize = 11f
                    setTextColor(Color.parseColor("#c084fc"))
                    // Zero width with weight 1 lets the tailor label take all space the price text
                    // does not need, so a long name wraps instead of pushing the price off screen.
                    layoutParams = LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)

                    if (ord.tailorName.isNotEmpty()) {
                        MentionTextHelper.makeUserClickable(this, ord.tailorName)
                    }
                })

                addView(TextView(context).apply {
                    text = "مبلغ: ${formatToman(ord.price)}"
                    textSize = 12f
                    setTextColor(Color.parseColor("#f59e0b"))
                    typeface = android.graphics.Typeface.DEFAULT_BOLD
                    gravity = Gravity.LEFT
                })
            })
        }
        container.addView(headerCard)

        // ── Escrow card
        val escrowCard = LinearLayout(context).apply {
            orientation = VERTICAL
            background = context.getDrawable(R.drawable.bg_card_luxury)
            setPadding(dp(16), dp(12), dp(16), dp(12))
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply { bottomMargin = dp(16) }
        }

        escrowCard.addView(LinearLayout(context).apply {
            orientation = HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL

            addView(ImageView(context).apply {
                layoutParams = LinearLayout.LayoutParams(dp(18), dp(18)).apply {
                    rightMargin = dp(8)
                }
                setImageResource(R.drawable.ic_badge_check)
                setColorFilter(Color.parseColor("#10b981"), PorterDuff.Mode.SRC_IN)
            })

            addView(TextView(context).apply {
                text = "تضمین مالی و صندوق امانت نژوا (Escrow Protected)"
                textSize = 12f
                setTextColor(Color.parseColor("#10b981"))
                typeface = android.graphics.Typeface.DEFAULT_BOLD
            })
        })

        escrowCard.addView(TextView(context).apply {
            text = "مبلغ پرداختی شما نزد صندوق امن نژوا به امانت نگه داشته شده است و صرفاً پس از اتمام کنترل کیفی و تایید تحویل نهایی توسط شما، به حساب خیاط واریز خواهد شد."
            textSize = 11f
            setTextColor(Color.parseColor("#94a3b8"))
            setPadding(0, dp(6), 0, 0)
        })
        container.addView(escrowCard)

        // ── Actions Row (Chat & Complete)
        container.addView(LinearLayout(context).apply {
            orientation = HORIZONTAL
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
                bottomMargin = dp(18)
            }

            addView(TextView(context).apply {
                text = "گفتگو و چت با دوزنده"
                textSize = 13f
                setTextColor(Color.WHITE)
                typeface = android.graphics.Typeface.DEFAULT_BOLD
                gravity = Gravity.CENTER
                background = context.getDrawable(R.drawable.bg_chip_active)
                layoutParams = LinearLayout.LayoutParams(0, dp(44), 1f).apply { rightMargin = dp(6) }
                setOnClickListener {
                    (context as? AppNavigator)?.openChatRoom(ord.id, ord.tailorName)
                }
            })

            addView(TextView(context).apply {
                text = "تایید تحویل و آزادسازی وجه"
                textSize = 13f
                setTextColor(Color.WHITE)
                typeface = android.graphics.Typeface.DEFAULT_BOLD
                gravity = Gravity.CENTER
                background = context.getDrawable(R.drawable.bg_button_gradient)
                layoutParams = LinearLayout.LayoutParams(0, dp(44), 1f).apply { leftMargin = dp(6) }
                // The server confirms the delivery and releases the escrow; the order is then reloaded.
                setOnClickListener {
                    ConfirmDelivery(repository, ord.id, object : CalteroApiClient.Callback<JSONObject> {
                        override fun onSuccess(result: JSONObject) {
                            Toast.makeText(context, "سفارش تایید شد و وجه به حساب خیاط واریز گردید.", Toast.LENGTH_LONG).show()
                            loadOrderData()
                        }
                        override fun onError(error: String) = Toast.makeText(context, error, Toast.LENGTH_LONG).show()
                    })()
                }
            })
        })

        // ── 8-Stage Timeline
        container.addView(TextView(context).apply {
            text = "مراحل پیشرفت و تایم‌لاین ۸ مرحله‌ای دوخت:"
            textSize = 13f
            setTextColor(Color.WHITE)
            typeface = android.graphics.Typeface.DEFAULT_BOLD
            setPadding(0, 0, 0, dp(12))
        })

        // Parse order stage integer mapping
        val activeIndex = when (ord.stage) {
            "request" -> 0
            "tailor_review" -> 1
            "agreement_deposit" -> 2
            "pattern_approval" -> 3
            "fabric_cutting" -> 4
            "needlework_stitching" -> 5
            "quality_control" -> 6
            "completed", "shipping" -> 7
            else -> 5
        }

        // Stage i is passed when i is below activeIndex and current when equal. With the fallback
        // stage "needlework_stitching" (index 5), bullets 1–5 show a check, 6 is highlighted and
        // 7–8 stay grey.
        stages.forEachIndexed { i, (title, desc) ->
            val isPassed = i < activeIndex
            val isCurrent = i == activeIndex
            // stepNum is 1-based for display. Only the final stage omits the connector line, so
            // the list does not end in a dangling line.
            renderTimelineStage(i + 1, title, desc, isPassed, isCurrent, i == stages.size - 1)
        }
    }

    private fun renderTimelineStage(stepNum: Int, title: String, desc: String, isPassed: Boolean, isCurrent: Boolean, isLast: Boolean) {
        val stageLayout = LinearLayout(context).apply {
            orientation = HORIZONTAL
            layoutParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        }

        // Timeline Column (Bullet + Connection Line)
        val bulletCol = LinearLayout(context).apply {
            orientation = VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            // MATCH_PARENT height lets the bullet column stretch to the row's text height. The
            // 36dp connector below the 26dp bullet joins it to the next row.
            layoutParams = LinearLayout.LayoutParams(dp(36), LayoutParams.MATCH_PARENT).apply {
                rightMargin = dp(12)
            }

            // Bullet digit/check
            addView(TextView(context).apply {
                text = if (isPassed) "✓" else stepNum.toString()
                textSize = 11f
                setTextColor(Color.WHITE)
                gravity = Gravity.CENTER
                // bulletColor is computed but never applied; the background drawable alone sets
                // the bullet's look.
                val bulletColor = if (isPassed) Color.parseColor("#10b981") else if (isCurrent) Color.parseColor("#9333ea") else Color.parseColor("#334155")
                background = context.getDrawable(if (isCurrent) R.drawable.bg_chip_active else R.drawable.bg_chip_inactive)
                layoutParams = LinearLayout.LayoutParams(dp(26), dp(26))
            })

            // Line vertical
            if (!isLast) {
                addView(View(context).apply {
                    setBackgroundColor(if (isPassed) Color.parseColor("#10b981") else Color.parseColor("#334155"))
                    layoutParams = LinearLayout.LayoutParams(dp(2), dp(36))
                })
            }
        }
        stageLayout.addView(bulletCol)

        // Text info column
        val textCol = LinearLayout(context).apply {
            orientation = VERTICAL
            layoutParams = LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f).apply {
                bottomMargin = dp(14)
            }
        }

        textCol.addView(TextView(context).apply {
            text = title
            textSize = 13f
            typeface = if (isCurrent) android.graphics.Typeface.DEFAULT_BOLD else android.graphics.Typeface.DEFAULT
            setTextColor(if (isCurrent) Color.parseColor("#c084fc") else if (isPassed) Color.WHITE else Color.parseColor("#64748b"))
        })

        textCol.addView(TextView(context).apply {
            text = desc
            textSize = 11f
            setTextColor(if (isCurrent || isPassed) Color.parseColor("#94a3b8") else Color.parseColor("#475569"))
            setPadding(0, dp(2), 0, 0)
        })

        stageLayout.addView(textCol)
        container.addView(stageLayout)
    }

    private fun formatToman(amount: Int): String {
        // Uses the Persian locale, so digits and grouping are localized. For example, 4800000
        // becomes ۴٬۸۰۰٬۰۰۰ followed by the toman label. A new formatter is created on each call.
        return "${NumberFormat.getNumberInstance(Locale("fa", "IR")).format(amount)} تومان"
    }

    /**
     * Converts dp to pixels and truncates toward zero. For example, 16dp at density 2.75 gives
     * 44px.
     */
    private fun dp(v: Int): Int = (v * context.resources.displayMetrics.density).toInt()
}
