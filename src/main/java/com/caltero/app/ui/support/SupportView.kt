package com.caltero.app.ui.support

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import com.caltero.app.R
import com.caltero.app.models.SupportTicket
import com.caltero.app.repository.CalteroRepository
import com.caltero.app.ui.navigation.AppNavigator
import com.caltero.app.ui.navigation.TopBarComponent

/**
 * Screen for creating support tickets and listing earlier ones; it builds its whole view tree in
 * code. Repository callbacks may arrive off the main thread, so every UI change they cause is
 * posted through mainHandler.
 */
class SupportView(context: Context, private val repository: CalteroRepository) : LinearLayout(context) {

    private val container = LinearLayout(context)
    private val ticketsContainer = LinearLayout(context)
    private val loadingIndicator = ProgressBar(context)
    private val mainHandler = Handler(Looper.getMainLooper())

    private lateinit var inputSubject: EditText
    private lateinit var inputMsg: EditText
    private lateinit var btnSubmit: TextView

    init {
        orientation = VERTICAL
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        setBackgroundColor(Color.parseColor("#0b0d17"))

        // top bar
        addView(TopBarComponent(context, "مرکز پشتیبانی و تیکت‌ها", "پاسخگویی آنلاین و ثبت درخواست راهنمایی", {
            // The back action works only when the hosting Context implements AppNavigator; with
            // any other Context the tap does nothing.
            val nav = context as? AppNavigator
            nav?.popScreen()
        }))

        // scroll container
        val sv = ScrollView(context)
        sv.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        sv.isVerticalScrollBarEnabled = false

        container.orientation = VERTICAL
        // FrameLayout params because the direct parent is a ScrollView; WRAP_CONTENT height lets
        // the content grow past the screen and scroll.
        container.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        container.setPadding(dp(16), dp(16), dp(16), dp(32))

        // 1. Section: new ticket
        setupNewTicketForm()

        // 2. My existing tickets
        val myTicketsHeader = TextView(context).apply {
            text = "تیکت‌ها و درخواست‌های پیشین شما:"
            textSize = 13f
            setTextColor(Color.WHITE)
            typeface = Typeface.DEFAULT_BOLD
            setPadding(0, dp(8), 0, dp(10))
        }
        container.addView(myTicketsHeader)

        // loading spinner
        val spLp = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.CENTER_HORIZONTAL
            setMargins(0, dp(12), 0, dp(12))
        }
        loadingIndicator.layoutParams = spLp
        loadingIndicator.visibility = View.GONE
        container.addView(loadingIndicator)

        ticketsContainer.orientation = VERTICAL
        ticketsContainer.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        container.addView(ticketsContainer)

        sv.addView(container)
        addView(sv)

        // The first fetch starts while the view is being constructed, so the spinner is already
        // visible the first time the screen is drawn.
        loadTickets()
    }

    private fun setupNewTicketForm() {
        val formCard = LinearLayout(context).apply {
            orientation = VERTICAL
            background = context.getDrawable(R.drawable.bg_card_luxury)
            setPadding(dp(16), dp(16), dp(16), dp(16))
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
                bottomMargin = dp(16)
            }
        }

        val title = TextView(context).apply {
            text = "ثبت تیکت و پیام جدید به پشتیبانی نژوا:"
            textSize = 13f
            setTextColor(Color.WHITE)
            typeface = Typeface.DEFAULT_BOLD
            setPadding(0, 0, 0, dp(10))
        }
        formCard.addView(title)

        val eSub = EditText(context).apply {
            hint = "موضوع تیکت (مثال: پیگیری ارسال بسته یا سوال درباره سایز)"
            styleInput(this)
        }
        inputSubject = eSub
        formCard.addView(eSub)

        val eMsg = EditText(context).apply {
            hint = "شرح پیام یا مشکل..."
            setLines(3)
            styleInput(this)
        }
        inputMsg = eMsg
        formCard.addView(eMsg)

        val btn = TextView(context).apply {
            text = "ارسال تیکت به واحد پشتیبانی"
            textSize = 13f
            setTextColor(Color.WHITE)
            typeface = Typeface.DEFAULT_BOLD
            gravity = Gravity.CENTER
            background = context.getDrawable(R.drawable.bg_button_gradient)
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, dp(44))
            setOnClickListener { handleSubmitTicket() }
        }
        btnSubmit = btn
        formCard.addView(btn)

        container.addView(formCard)
    }

    /**
     * Both fields are trimmed before the check, so input made only of spaces is rejected with a
     * toast and nothing is sent.
     */
    private fun handleSubmitTicket() {
        val title = inputSubject.text.toString().trim()
        val msg = inputMsg.text.toString().trim()
        if (title.isEmpty() || msg.isEmpty()) {
            Toast.makeText(context, "لطفاً موضوع و شرح پیام را وارد فرمایید.", Toast.LENGTH_SHORT).show()
            return
        }

        // The button stays disabled until the callback runs, which blocks double taps from
        // creating duplicate tickets; it is re-enabled on success and on failure alike.
        btnSubmit.isEnabled = false
        btnSubmit.alpha = 0.6f

        // Category and priority are fixed to "order" and "medium" for every ticket sent from this
        // form.
        repository.createSupportTicket(title, msg, "order", "medium") { success, err ->
            mainHandler.post {
                btnSubmit.isEnabled = true
                btnSubmit.alpha = 1f
                if (success) {
                    Toast.makeText(context, "تیکت شما ثبت گردید و کارشناسان نژوا به زودی پاسخ خواهند داد.", Toast.LENGTH_LONG).show()
                    // The inputs are cleared only on success, so on failure the user keeps the
                    // text and can retry.
                    inputSubject.setText("")
                    inputMsg.setText("")
                    // The list is reloaded after a successful submit so the new ticket shows up
                    // without leaving the screen.
                    loadTickets()
                } else {
                    Toast.makeText(context, err ?: "خطا در ثبت تیکت.", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * Each call clears and rebuilds the whole list, so overlapping loads do not add duplicate
     * cards; whichever callback runs last decides what is shown.
     */
    private fun loadTickets() {
        loadingIndicator.visibility = View.VISIBLE
        repository.fetchSupportTickets { tickets, err ->
            mainHandler.post {
                loadingIndicator.visibility = View.GONE
                // A null list counts as empty, so a failed fetch shows the error text in the
                // empty-state slot.
                renderTickets(tickets ?: emptyList(), err)
            }
        }
    }

    private fun renderTickets(tickets: List<SupportTicket>, err: String?) {
        // Earlier cards are removed first, so every call replaces the list rather than adding to
        // it.
        ticketsContainer.removeAllViews()
        if (tickets.isEmpty()) {
            val empty = TextView(context).apply {
                // The error message, when present, takes the place of the "no tickets yet" text;
                // an error that comes with a non-empty list is not shown.
                text = err ?: "هنوز تیکتی در سامانه ثبت نکرده‌اید."
                textSize = 12f
                setTextColor(Color.parseColor("#64748b"))
                gravity = Gravity.CENTER
                setPadding(0, dp(16), 0, dp(16))
            }
            ticketsContainer.addView(empty)
            return
        }

        tickets.forEach { ticket ->
            val card = LinearLayout(context).apply {
                orientation = VERTICAL
                background = context.getDrawable(R.drawable.bg_card_luxury)
                setPadding(dp(14), dp(12), dp(14), dp(12))
                layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
                    bottomMargin = dp(10)
                }
            }

            // title and status
            val rowTop = RelativeLayout(context).apply {
                layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            }
            val tTitle = TextView(context).apply {
                text = "شماره ${ticket.id} - ${ticket.title}"
                textSize = 13f
                setTextColor(Color.WHITE)
                typeface = Typeface.DEFAULT_BOLD
                layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
                    // The title sits on the right and the status on the left, matching the
                    // right-to-left layout of the Persian text.
                    addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                }
            }
            rowTop.addView(tTitle)

            // "resolved" and "closed" share one label, as do "answered" and "in_progress"; any
            // other status, null or unknown included, shows as under review.
            val statusTxt = when (ticket.status) {
                "resolved", "closed" -> Pair("حل شده", Color.parseColor("#10b981"))
                "answered", "in_progress" -> Pair("پاسخ داده شده", Color.parseColor("#38bdf8"))
                else -> Pair("در حال بررسی", Color.parseColor("#f59e0b"))
            }

            val tStatus = TextView(context).apply {
                text = statusTxt.first
                textSize = 11f
                setTextColor(statusTxt.second)
                layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
                    addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                }
            }
            rowTop.addView(tStatus)
            card.addView(rowTop)

            // body details
            val tBody = TextView(context).apply {
                text = ticket.content
                textSize = 11f
                setTextColor(Color.parseColor("#94a3b8"))
                setPadding(0, dp(4), 0, dp(4))
            }
            card.addView(tBody)

            // The date line is left out when createdAt is empty, so the card does not get a blank
            // row.
            if (ticket.createdAt.isNotEmpty()) {
                val tDate = TextView(context).apply {
                    text = ticket.createdAt
                    textSize = 10f
                    setTextColor(Color.parseColor("#64748b"))
                }
                card.addView(tDate)
            }

            ticketsContainer.addView(card)
        }
    }

    private fun styleInput(et: EditText) {
        et.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply { bottomMargin = dp(8) }
        et.background = context.getDrawable(R.drawable.bg_input_field)
        et.setTextColor(Color.WHITE)
        et.setHintTextColor(Color.parseColor("#64748b"))
        et.textSize = 12f
        et.setPadding(dp(12), dp(10), dp(12), dp(10))
        // Right gravity aligns both text and hint to the right for Persian input.
        et.gravity = Gravity.RIGHT
    }

    /**
     * Converts dp to pixels and truncates; with density 2.75, dp(16) gives 44 px.
     */
    private fun dp(v: Int): Int = (v * context.resources.displayMetrics.density).toInt()
}
