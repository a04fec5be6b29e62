package com.caltero.app.ui.support

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import com.caltero.app.R
import com.caltero.app.models.SupportTicket
import com.caltero.app.repository.CalteroRepository

/**
 * Full-screen dialog for creating a support ticket and listing existing ones; all views are built
 * in code rather than from a layout file.
 */
class SupportDialog(
    context: Context,
    private val repository: CalteroRepository
) : Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {

    private val container = LinearLayout(context)
    private val ticketsContainer = LinearLayout(context)
    private val loadingIndicator = ProgressBar(context)
    private lateinit var inputSubject: EditText
    private lateinit var inputMsg: EditText
    private lateinit var btnSubmit: TextView
    private val mainHandler = Handler(Looper.getMainLooper())

    init {
        // Must be requested before setContentView, otherwise the window feature call throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        val scrollView = ScrollView(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            )
            setBackgroundColor(Color.parseColor("#0b0d17"))
        }

        container.apply {
            orientation = LinearLayout.VERTICAL
            // FrameLayout params because the parent is a ScrollView, which is a FrameLayout; its
            // height wraps content so the page can scroll.
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
            setPadding(context.dp(20), context.dp(24), context.dp(20), context.dp(32))
        }

        // Header
        val header = RelativeLayout(context).apply {
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, context.dp(48))
            val title = LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                layoutParams = RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    // The title sits on the right and the close button on the left, matching the
                    // right-to-left Persian text.
                    addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                    addRule(RelativeLayout.CENTER_VERTICAL)
                }

                val icon = ImageView(context).apply {
                    layoutParams = LinearLayout.LayoutParams(context.dp(22), context.dp(22))
                    setImageResource(R.drawable.ic_headset_help)
                    setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
                }
                addView(icon)

                val txt = TextView(context).apply {
                    text = " مرکز پشتیبانی نژوا"
                    textSize = 16f
                    setTextColor(Color.WHITE)
                    setTypeface(Typeface.DEFAULT_BOLD)
                    setPadding(context.dp(6), 0, 0, 0)
                }
                addView(txt)
            }
            addView(title)

            val close = ImageView(context).apply {
                layoutParams = RelativeLayout.LayoutParams(context.dp(28), context.dp(28)).apply {
                    addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                    addRule(RelativeLayout.CENTER_VERTICAL)
                }
                setImageResource(R.drawable.ic_xmark)
                setColorFilter(Color.parseColor("#94a3b8"), PorterDuff.Mode.SRC_IN)
                setOnClickListener { dismiss() }
            }
            addView(close)
        }
        container.addView(header)

        // New ticket form
        setupNewTicketForm()

        // Tickets list
        val labelTickets = TextView(context).apply {
            text = "تیکت‌های شما:"
            textSize = 14f
            setTextColor(Color.WHITE)
            setTypeface(Typeface.DEFAULT_BOLD)
            setPadding(0, 0, 0, context.dp(10))
        }
        container.addView(labelTickets)

        loadingIndicator.layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = Gravity.CENTER_HORIZONTAL
            setMargins(0, context.dp(12), 0, context.dp(12))
        }
        // Hidden until a load starts; loadTickets shows it and hides it again when the reply
        // arrives.
        loadingIndicator.visibility = View.GONE
        container.addView(loadingIndicator)

        ticketsContainer.orientation = LinearLayout.VERTICAL
        ticketsContainer.layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        container.addView(ticketsContainer)

        scrollView.addView(container)
        setContentView(scrollView)

        // The first load starts as soon as the dialog is built, before it is shown.
        loadTickets()
    }

    private fun setupNewTicketForm() {
        val formLayout = LinearLayout(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                setMargins(0, context.dp(10), 0, context.dp(20))
            }
            orientation = LinearLayout.VERTICAL
            background = context.getDrawable(R.drawable.bg_card_luxury)
            setPadding(context.dp(16), context.dp(16), context.dp(16), context.dp(16))
        }

        val formTitle = TextView(context).apply {
            text = "ارسال تیکت و پیام جدید به پشتیبانی:"
            textSize = 14f
            setTextColor(Color.WHITE)
            setTypeface(Typeface.DEFAULT_BOLD)
            setPadding(0, 0, 0, context.dp(10))
        }
        formLayout.addView(formTitle)

        inputSubject = EditText(context).apply {
            hint = "موضوع تیکت (مثال: پیگیری سفارش دوخت)"
            styleInput(this)
        }
        formLayout.addView(inputSubject)

        inputMsg = EditText(context).apply {
            hint = "شرح پیام یا مشکل..."
            setLines(3)
            styleInput(this)
        }
        formLayout.addView(inputMsg)

        btnSubmit = TextView(context).apply {
            text = "ثبت و ارسال تیکت"
            textSize = 13f
            setTextColor(Color.WHITE)
            setTypeface(Typeface.DEFAULT_BOLD)
            background = context.getDrawable(R.drawable.bg_button_gradient)
            gravity = Gravity.CENTER
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, context.dp(42)
            )

            setOnClickListener {
                val sub = inputSubject.text.toString().trim()
                val cnt = inputMsg.text.toString().trim()
                // Both fields are trimmed first, so a subject or message made only of spaces
                // counts as empty and no request is sent.
                if (sub.isNotEmpty() && cnt.isNotEmpty()) {
                    btnSubmit.isEnabled = false
                    btnSubmit.alpha = 0.6f
                    // The callback may run off the main thread, so every view change is posted to
                    // the main looper; the button stays disabled until the reply arrives, which
                    // blocks a second submit while one request is in flight.
                    repository.createSupportTicket(sub, cnt, "order", "medium") { success, message ->
                        mainHandler.post {
                            // The button is re-enabled on both outcomes, so a failed request can
                            // be retried without reopening the dialog.
                            btnSubmit.isEnabled = true
                            btnSubmit.alpha = 1f
                            if (success) {
                                Toast.makeText(context, "تیکت شما با موفقیت ثبت گردید.", Toast.LENGTH_SHORT).show()
                                // Inputs are cleared only on success; after a failure the typed
                                // subject and message stay in place for another attempt.
                                inputSubject.setText("")
                                inputMsg.setText("")
                                // Reloading after a successful submit shows the new ticket without
                                // the user refreshing by hand.
                                loadTickets()
                            } else {
                                Toast.makeText(context, message ?: "خطا در ثبت تیکت", Toast.LENGTH_LONG).show()
                            }
                        }
                    }
                } else {
                    Toast.makeText(context, "لطفاً موضوع و متن پیام را وارد کنید.", Toast.LENGTH_SHORT).show()
                }
            }
        }
        formLayout.addView(btnSubmit)

        container.addView(formLayout)
    }

    private fun loadTickets() {
        loadingIndicator.visibility = View.VISIBLE
        repository.fetchSupportTickets { data, error ->
            mainHandler.post {
                loadingIndicator.visibility = View.GONE
                // A null list becomes empty, so an error with no data falls into the empty-state
                // branch and shows the error text there.
                renderTickets(data ?: emptyList(), error)
            }
        }
    }

    private fun renderTickets(tickets: List<SupportTicket>, errorMessage: String?) {
        // Old cards are removed first so each load replaces the list instead of appending
        // duplicates after every submit.
        ticketsContainer.removeAllViews()

        // An error is shown only when the list is empty; if data arrives together with an error
        // message, the message is ignored and the tickets are drawn.
        if (tickets.isEmpty()) {
            val empty = TextView(context).apply {
                text = errorMessage ?: "هنوز تیکتی ثبت نکرده‌اید."
                textSize = 13f
                setTextColor(Color.parseColor("#94a3b8"))
                gravity = Gravity.CENTER
                setPadding(0, context.dp(16), 0, context.dp(16))
            }
            ticketsContainer.addView(empty)
            return
        }

        for (ticket in tickets) {
            // Two server statuses share each label, and any unknown or new status falls back to
            // the pending label rather than failing.
            val (statusText, statusColor) = when (ticket.status) {
                "answered", "in_progress" -> Pair("پاسخ داده شده", Color.parseColor("#38bdf8"))
                "resolved", "closed" -> Pair("حل شده", Color.parseColor("#10b981"))
                else -> Pair("در حال بررسی", Color.parseColor("#f59e0b"))
            }

            val card = LinearLayout(context).apply {
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply { setMargins(0, 0, 0, context.dp(10)) }
                orientation = LinearLayout.VERTICAL
                background = context.getDrawable(R.drawable.bg_card_luxury)
                setPadding(context.dp(14), context.dp(12), context.dp(14), context.dp(12))

                val head = RelativeLayout(context).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    val subject = TextView(context).apply {
                        text = "شماره ${ticket.id} - ${ticket.title}"
                        textSize = 13f
                        setTextColor(Color.WHITE)
                        setTypeface(Typeface.DEFAULT_BOLD)
                        layoutParams = RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        ).apply { addRule(RelativeLayout.ALIGN_PARENT_RIGHT) }
                    }
                    addView(subject)

                    val statusLabel = TextView(context).apply {
                        text = statusText
                        textSize = 11f
                        setTextColor(statusColor)
                        layoutParams = RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        ).apply { addRule(RelativeLayout.ALIGN_PARENT_LEFT) }
                    }
                    addView(statusLabel)
                }
                addView(head)

                val description = TextView(context).apply {
                    text = ticket.content
                    textSize = 11f
                    setTextColor(Color.parseColor("#94a3b8"))
                    setPadding(0, context.dp(4), 0, context.dp(4))
                }
                addView(description)

                // The date row is added only when the text is not empty, so cards without a date
                // do not get a blank line.
                if (ticket.createdAt.isNotEmpty()) {
                    val dateLabel = TextView(context).apply {
                        text = ticket.createdAt
                        textSize = 10f
                        setTextColor(Color.parseColor("#64748b"))
                    }
                    addView(dateLabel)
                }
            }
            ticketsContainer.addView(card)
        }
    }

    private fun styleInput(et: EditText) {
        et.layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply { setMargins(0, 0, 0, context.dp(8)) }
        et.background = context.getDrawable(R.drawable.bg_input_field)
        et.setTextColor(Color.WHITE)
        et.setHintTextColor(Color.parseColor("#64748b"))
        et.textSize = 13f
        et.setPadding(context.dp(12), context.dp(10), context.dp(12), context.dp(10))
        // Right gravity aligns input text for right-to-left Persian entry.
        et.gravity = Gravity.RIGHT
    }

    /**
     * Converts density-independent pixels to pixels by truncation; for example 20 at density 2.75
     * gives 55, and 42 at density 1.5 gives 63.
     */
    private fun Context.dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()
}
