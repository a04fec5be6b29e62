package com.caltero.app.ui.order

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.caltero.app.R
import com.caltero.app.models.Order
import com.caltero.app.repository.CalteroRepository
import com.caltero.app.ui.navigation.AppNavigator
import com.caltero.app.ui.navigation.TopBarComponent
import com.caltero.app.ui.utils.MentionTextHelper
import com.caltero.app.ui.utils.UiFeedbackUtils

import java.text.NumberFormat
import java.util.Locale

 /**
  * This screen shows the user's orders as cards, with filter chips above a pull-to-refresh list.
  * It loads once when built and again on each pull.
  */
 class OrdersListView(context: Context, private val repository: CalteroRepository) : LinearLayout(context) {

    private val ordersContainer = LinearLayout(context)
    private val swipeRefresh = SwipeRefreshLayout(context)
    private val scrollView = ScrollView(context)
    private val loadingIndicator = ProgressBar(context)
    private val mainHandler = Handler(Looper.getMainLooper())

    private var allOrders: List<Order> = emptyList()
    private var activeFilter: String = "all" // "all", "in_progress", "pending", "completed"

    private val filterTabs = listOf(
        "all" to "همه",
        "in_progress" to "در حال دوخت",
        "pending" to "در انتظار خیاط",
        "completed" to "تحویل شده"
    )
    private val filterChipsRow = LinearLayout(context)

    init {
        orientation = VERTICAL
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        // Deep Prussian Blue Background
        setBackgroundColor(Color.parseColor("#0b0d17"))

        // Standard Premium Top Bar; the action icon opens a new order
        val navTopBar = TopBarComponent(context, "سفارش‌های دوخت من", "پیگیری زنده مراحل دوخت و کنترل کیفی", {
            // When the context is not an AppNavigator, navigation calls are skipped silently here,
            // in the order cards and in the context menu.
            val activity = context as? AppNavigator
            activity?.popScreen()
        }, R.drawable.ic_magic_wand) {
            UiFeedbackUtils.vibrateHaptic(context, 20)
            val activity = context as? AppNavigator
            activity?.openNewOrder()
        }
        addView(navTopBar)

        // Horizontal filter chips row
        setupFilterChips()

        // SwipeRefreshLayout setup
        swipeRefresh.layoutParams = LinearLayout.LayoutParams(-1, 0, 1f)
        swipeRefresh.setColorSchemeColors(Color.parseColor("#9333ea"), Color.parseColor("#f59e0b"))
        swipeRefresh.setProgressBackgroundColorSchemeColor(Color.parseColor("#101424"))
        swipeRefresh.setOnRefreshListener {
            loadOrders(true)
        }

        // Loading indicator
        val loadingParams = LinearLayout.LayoutParams(-2, -2).apply { 
            gravity = Gravity.CENTER_HORIZONTAL
            setMargins(0, 20.dp(), 0, 20.dp())
        }
        loadingIndicator.layoutParams = loadingParams
        loadingIndicator.visibility = View.GONE

        scrollView.layoutParams = ViewGroup.LayoutParams(-1, -1)
        scrollView.isVerticalScrollBarEnabled = false

        val scrollContent = LinearLayout(context)
        scrollContent.orientation = VERTICAL
        scrollContent.layoutParams = LinearLayout.LayoutParams(-1, -2)

        scrollContent.addView(loadingIndicator)

        ordersContainer.orientation = VERTICAL
        ordersContainer.layoutParams = LinearLayout.LayoutParams(-1, -2)
        ordersContainer.setPadding(16.dp(), 6.dp(), 16.dp(), 32.dp())
        scrollContent.addView(ordersContainer)

        scrollView.addView(scrollContent)
        swipeRefresh.addView(scrollView)
        addView(swipeRefresh)

        // Fetch orders
        loadOrders(false)
    }

    /**
     * Renders horizontal swiping filter chips.
     */
    private fun setupFilterChips() {
        val scrollHorizontal = HorizontalScrollView(context).apply {
            isHorizontalScrollBarEnabled = false
            layoutParams = LinearLayout.LayoutParams(-1, -2).apply {
                setMargins(16.dp(), 10.dp(), 16.dp(), 6.dp())
            }
        }
        filterChipsRow.orientation = HORIZONTAL
        scrollHorizontal.addView(filterChipsRow)
        // The chip scroller is added before the SwipeRefreshLayout is added in init, which keeps
        // it fixed above the list rather than scrolling with it.
        addView(scrollHorizontal)

        renderFilterChips()
    }

    private fun renderFilterChips() {
        // The row is rebuilt from scratch on every selection, so each chip's style and click
        // handler always match the current activeFilter.
        filterChipsRow.removeAllViews()
        for ((key, label) in filterTabs) {
            val isSelected = (key == activeFilter)
            val chip = TextView(context).apply {
                text = label
                textSize = 12f
                setTextColor(if (isSelected) Color.WHITE else Color.parseColor("#94a3b8"))
                typeface = if (isSelected) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
                background = context.getDrawable(if (isSelected) R.drawable.bg_chip_active else R.drawable.bg_chip_inactive)
                setPadding(14.dp(), 6.dp(), 14.dp(), 6.dp())
                layoutParams = LinearLayout.LayoutParams(-2, -2).apply {
                    rightMargin = 6.dp()
                }
                setOnClickListener {
                    UiFeedbackUtils.vibrateHaptic(context, 20)
                    // The selected key is stored before both redraws, because renderFilterChips
                    // reads it to style the selected chip and filterAndRenderOrders reads it to
                    // pick the subset. Filtering reuses allOrders and makes no new fetch.
                    activeFilter = key
                    renderFilterChips()
                    filterAndRenderOrders()
                }
            }
            filterChipsRow.addView(chip)
        }
    }

    private fun loadOrders(fromPull: Boolean) {
        // A pull already shows the SwipeRefreshLayout spinner, so the inline indicator appears
        // only on the first load. Both indicators are cleared together once results arrive.
        if (!fromPull) loadingIndicator.visibility = View.VISIBLE

        repository.fetchOrders { orders, error ->
            mainHandler.post {
                loadingIndicator.visibility = View.GONE
                swipeRefresh.isRefreshing = false
                // A null order list becomes empty, so a failed fetch clears whatever was shown
                // before. The error text then reaches the screen only through the empty-state
                // message.
                allOrders = orders ?: emptyList()
                filterAndRenderOrders(error)
            }
        }
    }

    private fun filterAndRenderOrders(error: String? = null) {
        // Each filter key matches two status values: "completed" also takes "delivered",
        // "in_progress" also takes "accepted", "pending" also takes "waiting". An order whose
        // status is none of these six shows only under "all", although its card chip reads as in
        // progress.
        val filtered = when (activeFilter) {
            "completed" -> allOrders.filter { it.status == "completed" || it.status == "delivered" }
            "in_progress" -> allOrders.filter { it.status == "in_progress" || it.status == "accepted" }
            "pending" -> allOrders.filter { it.status == "pending" || it.status == "waiting" }
            else -> allOrders
        }

        // Cards are rebuilt in full on each filter change or reload, so no card from an earlier
        // list survives.
        ordersContainer.removeAllViews()

        if (filtered.isEmpty()) {
            val emptyMsg = TextView(context).apply {
                // The error text replaces the empty-state message, so the error is visible only
                // when the filtered list is empty. With a non-null error and orders present, the
                // error is never shown.
                text = error ?: "سفارشی در این وضعیت ثبت نشده است."
                textSize = 13f
                setTextColor(Color.parseColor("#64748b"))
                gravity = Gravity.CENTER
                setPadding(0, 48.dp(), 0, 0)
            }
            ordersContainer.addView(emptyMsg)

            // Quick action button
            val createNewBtn = TextView(context).apply {
                text = "+ ثبت سفارش جدید دوخت"
                textSize = 13f
                setTextColor(Color.WHITE)
                typeface = Typeface.DEFAULT_BOLD
                gravity = Gravity.CENTER
                background = context.getDrawable(R.drawable.bg_button_gradient)
                layoutParams = LinearLayout.LayoutParams(-2, 42.dp()).apply {
                    gravity = Gravity.CENTER_HORIZONTAL
                    topMargin = 16.dp()
                }
                setPadding(24.dp(), 0, 24.dp(), 0)
                setOnClickListener {
                    UiFeedbackUtils.vibrateHaptic(context, 20)
                    val activity = context as? AppNavigator
                    activity?.openNewOrder()
                }
            }
            ordersContainer.addView(createNewBtn)
            return
        }

        for (ord in filtered) {
            val cardWrapper = LinearLayout(context).apply {
                orientation = VERTICAL
                background = context.getDrawable(R.drawable.bg_card_luxury)
                setPadding(16.dp(), 14.dp(), 16.dp(), 14.dp())
                layoutParams = LinearLayout.LayoutParams(-1, -2).apply {
                    bottomMargin = 12.dp()
                }
                setOnClickListener {
                    UiFeedbackUtils.vibrateHaptic(context, 25)
                    val activity = context as? AppNavigator
                    activity?.openOrderDetail(ord)
                }
            }

            // Row containing order code and status
            val headerRow = RelativeLayout(context).apply {
                layoutParams = LinearLayout.LayoutParams(-1, -2)
            }
            val codeText = TextView(context).apply {
                text = ord.code
                textSize = 14f
                setTextColor(Color.WHITE)
                typeface = Typeface.DEFAULT_BOLD
                layoutParams = RelativeLayout.LayoutParams(-2, -2).apply {
                    addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                }
            }
            headerRow.addView(codeText)

            val statusChip = TextView(context).apply {
                // Unknown statuses fall back to the in-progress label. The colour below uses the
                // same fallback, purple.
                text = when (ord.status) {
                    "accepted", "in_progress" -> "در حال دوخت"
                    "pending", "waiting" -> "در انتظار بررسی"
                    "completed", "delivered" -> "تحویل شده"
                    else -> "در حال دوخت"
                }
                textSize = 11f
                setTextColor(when (ord.status) {
                    "completed", "delivered" -> Color.parseColor("#10b981")
                    "pending", "waiting" -> Color.parseColor("#f59e0b")
                    else -> Color.parseColor("#a855f7")
                })
                background = context.getDrawable(R.drawable.bg_chip_inactive)
                setPadding(10.dp(), 3.dp(), 10.dp(), 3.dp())
                layoutParams = RelativeLayout.LayoutParams(-2, -2).apply {
                    addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                }
            }
            headerRow.addView(statusChip)
            cardWrapper.addView(headerRow)

            // Title / Description
            val descText = TextView(context).apply {
                text = ord.title
                textSize = 13f
                setTextColor(Color.parseColor("#f1f5f9"))
                typeface = Typeface.DEFAULT_BOLD
                setPadding(0, 8.dp(), 0, 4.dp())
            }
            cardWrapper.addView(descText)

            // Tailor and Cost Preview
            val detailRow = LinearLayout(context).apply {
                orientation = HORIZONTAL
                setPadding(0, 4.dp(), 0, 4.dp())
            }
            val tailorTxt = TextView(context).apply {
                // An empty tailor name shows a default label, and that label is not made
                // clickable. Only a real name gets the mention link.
                text = "خیاط: ${if (ord.tailorName.isNotEmpty()) ord.tailorName else "استاد نژوا"}"
                textSize = 11f
                setTextColor(Color.parseColor("#94a3b8"))
                layoutParams = LinearLayout.LayoutParams(0, -2, 1f)
                
                if (ord.tailorName.isNotEmpty()) {
                    com.caltero.app.ui.utils.MentionTextHelper.makeUserClickable(this, ord.tailorName)
                }
            }
            detailRow.addView(tailorTxt)

            val priceTxt = TextView(context).apply {
                text = formatToman(ord.price)
                textSize = 12f
                setTextColor(Color.parseColor("#f59e0b"))
                typeface = Typeface.DEFAULT_BOLD
            }
            detailRow.addView(priceTxt)
            cardWrapper.addView(detailRow)

            // Footer with creation date
            val footerRow = RelativeLayout(context).apply {
                setPadding(0, 8.dp(), 0, 0)
                layoutParams = LinearLayout.LayoutParams(-1, -2)
            }
            val dateTxt = TextView(context).apply {
                text = if (ord.createdAt.isNotEmpty()) ord.createdAt else "ثبت شده در سامانه نژوا"
                textSize = 10f
                setTextColor(Color.parseColor("#64748b"))
                layoutParams = RelativeLayout.LayoutParams(-2, -2).apply {
                    addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                    addRule(RelativeLayout.CENTER_VERTICAL)
                }
            }
            footerRow.addView(dateTxt)

            val arrowIconLeft = android.widget.ImageView(context).apply {
                layoutParams = RelativeLayout.LayoutParams(16.dp(), 16.dp()).apply {
                    addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                    addRule(RelativeLayout.CENTER_VERTICAL)
                }
                setImageResource(R.drawable.ic_nav_arrow_left)
                setColorFilter(Color.parseColor("#94a3b8"), android.graphics.PorterDuff.Mode.SRC_IN)
            }
            footerRow.addView(arrowIconLeft)

            cardWrapper.addView(footerRow)
            // Returning true consumes the long press, so the card's click handler does not also
            // open the detail screen.
            cardWrapper.setOnLongClickListener {
                UiFeedbackUtils.vibrateLongPress(context)
                showOrderContextMenu(ord)
                true
            }
            ordersContainer.addView(cardWrapper)
        }
    }

    /**
     * Displays a contextual menu when long pressing an order card.
     */
    private fun showOrderContextMenu(ord: com.caltero.app.models.Order) {
        val options = arrayOf("مشاهده تایم‌لاین دوخت و جزئیات", "گفتگو با خیاط در چت", "کپی کد رهگیری سفارش")
        android.app.AlertDialog.Builder(context)
            .setTitle(ord.code)
            .setItems(options) { _, which ->
                when (which) {
                    0 -> {
                        val activity = context as? AppNavigator
                        activity?.openOrderDetail(ord)
                    }
                    1 -> {
                        val activity = context as? AppNavigator
                        // The chat room is keyed by order id and receives the tailor name, which
                        // may be empty.
                        activity?.openChatRoom(ord.id, ord.tailorName)
                    }
                    2 -> {
                        UiFeedbackUtils.copyToClipboard(context, ord.code, "کد رهگیری ${ord.code} کپی شد")
                    }
                }
            }
            .show()
    }

    private fun formatToman(amount: Int): String {
        // The number is grouped with Persian-locale digits and separators, then the currency word
        // is appended.
        return java.text.NumberFormat.getNumberInstance(java.util.Locale("fa", "IR")).format(amount) + " تومان"
    }

    /**
     * The value is scaled by screen density and truncated. For example, 16 at density 2.625 gives
     * 42.
     */
    private fun Int.dp(): Int = (this * context.resources.displayMetrics.density).toInt()
}
