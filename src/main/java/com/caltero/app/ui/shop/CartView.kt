package com.caltero.app.ui.shop

import android.app.AlertDialog
import android.graphics.Color
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import com.caltero.app.ImageUtils
import com.caltero.app.R
import com.caltero.app.repository.CalteroRepository
import com.caltero.app.ui.MainActivity
import com.caltero.app.ui.navigation.AppNavigator
import com.caltero.app.ui.navigation.TopBarComponent
import com.caltero.app.ui.utils.UiFeedbackUtils
import android.content.Context
import java.text.NumberFormat
import java.util.Locale

/**
 * صفحه سبد خرید و تسویه‌حساب محصولات دست‌دوز.
 */
class CartView(context: Context, private val repository: CalteroRepository) : LinearLayout(context) {

    private lateinit var emptyStateView: LinearLayout
    private val itemsContainer = LinearLayout(context)
    private lateinit var etAddress: EditText
    private lateinit var etPhone: EditText
    private lateinit var tvSubtotal: TextView
    private lateinit var tvShipping: TextView
    private lateinit var tvTotal: TextView
    private lateinit var btnCheckout: TextView
    private val mainHandler = Handler(Looper.getMainLooper())

    init {
        orientation = VERTICAL
        layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        setBackgroundColor(Color.parseColor("#0b0d17"))
        
        // هدر اختصاصی سبد خرید
        addView(TopBarComponent(context, "سبد خرید و تسویه‌حساب", "محصولات دست‌دوز انتخاب‌شده", { (context as? AppNavigator)?.popScreen() }, R.drawable.ic_xmark, { repository.clearCart(); renderCart() }))

        // بخش محتوای اسکرول شده
        val scrollView = ScrollView(context).apply {
            // Zero height with weight 1 lets the scroll area take whatever space the top bar and
            // bottom checkout bar leave.
            layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f)
            isVerticalScrollBarEnabled = false
        }

        val innerContent = LinearLayout(context).apply {
            orientation = VERTICAL
            // FrameLayout params because the parent is a ScrollView, which is a FrameLayout.
            layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setPadding(dp(16), dp(16), dp(16), dp(24))
        }

        // منطقه لیست محصولات سبد خرید
        itemsContainer.orientation = VERTICAL
        itemsContainer.layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        innerContent.addView(itemsContainer)

        // حالت خالی بودن سبد خرید
        setupEmptyState(innerContent)

        // فرم آدرس و تلفن گیرنده
        setupAddressCard(innerContent)

        // کارت محاسبات صورتحساب (مبالغ، هزینه ارسال، قیمت تومان)
        setupInvoiceCard(innerContent)

        scrollView.addView(innerContent)
        addView(scrollView)

        // نوار پایینی دکمه تسویه‌حساب و پرداخت امن
        setupBottomCheckoutBar()

        // Runs last because it writes to tvSubtotal, tvShipping, tvTotal, btnCheckout and
        // emptyStateView, which are lateinit; calling it before the setup helpers have assigned
        // them would throw on first access.
        renderCart()
    }

    private fun setupEmptyState(parent: LinearLayout) {
        emptyStateView = LinearLayout(context).apply {
            orientation = VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(0, dp(48), 0, dp(48))
            layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // Hidden by default; only the render step decides whether the cart is empty.
            visibility = View.GONE
        }
        val icon = ImageView(context).apply {
            layoutParams = LayoutParams(dp(64), dp(64)).apply { bottomMargin = dp(12) }
            setImageResource(R.drawable.ic_package)
            setColorFilter(Color.parseColor("#475569"), android.graphics.PorterDuff.Mode.SRC_IN)
        }
        emptyStateView.addView(icon)
        val title = TextView(context).apply {
            text = "سبد خرید شما خالی است."
            textSize = 15f
            setTextColor(Color.WHITE)
            typeface = Typeface.DEFAULT_BOLD
        }
        emptyStateView.addView(title)
        val desc = TextView(context).apply {
            text = "می‌توانید از بخش اکسپلور یا فروشگاه محصولات دست‌دوز را انتخاب کنید."
            textSize = 11f
            setTextColor(Color.parseColor("#94a3b8"))
            setPadding(0, dp(4), 0, 0)
        }
        emptyStateView.addView(desc)
        parent.addView(emptyStateView)
    }

    private fun setupAddressCard(parent: LinearLayout) {
        val card = LinearLayout(context).apply {
            orientation = VERTICAL
            setBackground(context.getDrawable(R.drawable.bg_card_luxury))
            setPadding(dp(16), dp(16), dp(16), dp(16))
            layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                bottomMargin = dp(14)
            }
        }
        val lbl = TextView(context).apply {
            text = "اطلاعات گیرنده و آدرس تحویل مرسوله:"
            textSize = 13f
            setTextColor(Color.WHITE)
            typeface = Typeface.DEFAULT_BOLD
            setPadding(0, 0, 0, dp(10))
        }
        card.addView(lbl)

        etAddress = EditText(context).apply {
            hint = "استان، شهر، آدرس دقیق پستی و پلاک..."
            setLines(2)
            styleInput(this)
        }
        card.addView(etAddress)

        etPhone = EditText(context).apply {
            hint = "شماره تماس گیرنده (مثال: ۰۹۱۲xxxxxxx)"
            inputType = android.text.InputType.TYPE_CLASS_PHONE
            styleInput(this)
        }
        card.addView(etPhone)

        parent.addView(card)
    }

    private fun setupInvoiceCard(parent: LinearLayout) {
        val card = LinearLayout(context).apply {
            orientation = VERTICAL
            setBackground(context.getDrawable(R.drawable.bg_card_luxury))
            setPadding(dp(16), dp(16), dp(16), dp(16))
            layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                bottomMargin = dp(14)
            }
        }
        val lbl = TextView(context).apply {
            text = "فاکتور نهایی و محاسبه قیمت:"
            textSize = 13f
            setTextColor(Color.WHITE)
            typeface = Typeface.DEFAULT_BOLD
            setPadding(0, 0, 0, dp(10))
        }
        card.addView(lbl)

        val rowSubtotal = createInvoiceRow("مجموع اقلام:")
        tvSubtotal = rowSubtotal.second
        card.addView(rowSubtotal.first)

        val rowShipping = createInvoiceRow("هزینه بیمه و ارسال پستی:")
        tvShipping = rowShipping.second
        card.addView(rowShipping.first)

        // خط جداکننده فاکتور
        val divider = View(context).apply {
            layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(1)).apply {
                setMargins(0, dp(8), 0, dp(8))
            }
            setBackgroundColor(Color.parseColor("#1f2438"))
        }
        card.addView(divider)

        val rowTotal = createInvoiceRow("مبلغ کل قابل پرداخت:")
        tvTotal = rowTotal.second
        tvTotal.setTextColor(Color.parseColor("#f59e0b")) // طلایی
        tvTotal.typeface = Typeface.DEFAULT_BOLD
        card.addView(rowTotal.first)

        parent.addView(card)
    }

    private fun createInvoiceRow(label: String): Pair<LinearLayout, TextView> {
        val row = LinearLayout(context).apply {
            orientation = HORIZONTAL
            setPadding(0, dp(4), 0, dp(4))
        }
        val lbl = TextView(context).apply {
            text = label
            textSize = 12f
            setTextColor(Color.parseColor("#94a3b8"))
            layoutParams = LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f)
        }
        row.addView(lbl)

        val value = TextView(context).apply {
            // Placeholder until the first render fills in real amounts.
            text = "۰ تومان"
            textSize = 12f
            setTextColor(Color.WHITE)
            // Values are pinned left while the label fills the remaining weight, so in this
            // right-aligned layout amounts line up on the opposite edge.
            gravity = Gravity.LEFT
        }
        row.addView(value)

        return Pair(row, value)
    }

    private fun setupBottomCheckoutBar() {
        val bar = LinearLayout(context).apply {
            orientation = HORIZONTAL
            setBackground(context.getDrawable(R.drawable.bg_card_luxury))
            setPadding(dp(16), dp(12), dp(16), dp(12))
            gravity = Gravity.CENTER_VERTICAL
            layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        btnCheckout = TextView(context).apply {
            text = "ثبت سفارش و پرداخت امن"
            textSize = 14f
            setTextColor(Color.WHITE)
            typeface = Typeface.DEFAULT_BOLD
            gravity = Gravity.CENTER
            setBackground(context.getDrawable(R.drawable.bg_button_gradient))
            layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48))
            setOnClickListener { handleCheckout() }
        }
        bar.addView(btnCheckout)
        addView(bar)
    }

    private fun renderCart() {
        // Every edit (stepper, remove, clear, successful checkout) re-enters here and rebuilds all
        // rows from the repository list, so row views keep no state of their own between renders.
        val items = repository.getCartItems()
        itemsContainer.removeAllViews()

        // An empty cart zeroes all three invoice lines and disables checkout; the early return
        // skips the shipping rule, so an empty cart shows zero shipping rather than the 45,000
        // flat fee.
        if (items.isEmpty()) {
            emptyStateView.visibility = View.VISIBLE
            tvSubtotal.text = "۰ تومان"
            tvShipping.text = "۰ تومان"
            tvTotal.text = "۰ تومان"
            btnCheckout.isEnabled = false
            btnCheckout.alpha = 0.5f
            return
        }

        emptyStateView.visibility = View.GONE
        btnCheckout.isEnabled = true
        btnCheckout.alpha = 1.0f

        // Prices and quantities are Int, so subtotal and lineTotal are plain Int sums with no
        // overflow guard.
        var subtotal = 0
        for (item in items) {
            val product = item.product
            // lineTotal is price times quantity, e.g. 120,000 × 3 = 360,000, and is shown on the
            // row instead of the unit price.
            val lineTotal = product.price * item.quantity
            subtotal += lineTotal

            val row = LinearLayout(context).apply {
                orientation = HORIZONTAL
                setBackground(context.getDrawable(R.drawable.bg_card_luxury))
                setPadding(dp(12), dp(12), dp(12), dp(12))
                layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    bottomMargin = dp(10)
                }
                gravity = Gravity.CENTER_VERTICAL
                
                setOnLongClickListener {
                    UiFeedbackUtils.vibrateLongPress(context)
                    val options = arrayOf("حذف از سبد خرید", "مشاهده صفحه محصول")
                    AlertDialog.Builder(context)
                        .setTitle(product.title)
                        .setItems(options) { _, which ->
                            when (which) {
                                // The option index follows the order of the options array above: 0
                                // removes, 1 opens the product page.
                                0 -> {
                                    UiFeedbackUtils.vibrateHaptic(context, 30L)
                                    repository.removeFromCart(product.id)
                                    renderCart()
                                    Toast.makeText(context, "محصول از سبد خرید حذف شد", Toast.LENGTH_SHORT).show()
                                }
                                1 -> (context as? AppNavigator)?.openProductDetail(product)
                            }
                        }
                        .show()
                    // Returning true consumes the long press so it is not also handled as a normal
                    // click.
                    true
                }
            }

            // تصویر کوچک محصول
            val img = ImageView(context).apply {
                layoutParams = LayoutParams(dp(72), dp(72)).apply { rightMargin = dp(12) }
                scaleType = ImageView.ScaleType.CENTER_CROP
                // The launcher icon is set first as a placeholder, so rows whose product has an
                // empty imageUrl still show an image.
                setImageResource(R.mipmap.ic_launcher)
                if (product.imageUrl.isNotEmpty()) {
                    ImageUtils.load(product.imageUrl, this)
                }
            }
            row.addView(img)

            val details = LinearLayout(context).apply {
                orientation = VERTICAL
                layoutParams = LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f)
            }
            val tTitle = TextView(context).apply {
                text = product.title
                textSize = 13f
                setTextColor(Color.WHITE)
                typeface = Typeface.DEFAULT_BOLD
            }
            details.addView(tTitle)
            val tPrice = TextView(context).apply {
                text = formatToman(lineTotal)
                textSize = 12f
                setTextColor(Color.parseColor("#f59e0b"))
                setPadding(0, dp(4), 0, dp(4))
            }
            details.addView(tPrice)

            // Stepper تعداد خرید مستقیم در سبد
            val stepper = LinearLayout(context).apply {
                orientation = HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
            }
            val btnDec = TextView(context).apply {
                text = "-"
                textSize = 14f
                setTextColor(Color.WHITE)
                gravity = Gravity.CENTER
                setBackground(context.getDrawable(R.drawable.bg_chip_inactive))
                layoutParams = LayoutParams(dp(28), dp(28))
                setOnClickListener {
                    UiFeedbackUtils.vibrateHaptic(context, 20L)
                    // Decrementing from 1 removes the product rather than leaving a zero-quantity
                    // line, so quantities in the list stay at 1 or more through this control.
                    if (item.quantity > 1) {
                        // getCartItems hands out copies, so the new quantity goes through the
                        // repository for the following render to read it back.
                        repository.updateCartQuantity(product.id, item.quantity - 1)
                    } else {
                        repository.removeFromCart(product.id)
                    }
                    renderCart()
                }
            }
            stepper.addView(btnDec)
            val tQty = TextView(context).apply {
                text = "  ${item.quantity}  "
                textSize = 12f
                setTextColor(Color.WHITE)
            }
            stepper.addView(tQty)
            val btnInc = TextView(context).apply {
                text = "+"
                textSize = 14f
                setTextColor(Color.WHITE)
                gravity = Gravity.CENTER
                setBackground(context.getDrawable(R.drawable.bg_chip_inactive))
                layoutParams = LayoutParams(dp(28), dp(28))
                setOnClickListener {
                    UiFeedbackUtils.vibrateHaptic(context, 20L)
                    // No upper bound is applied here; each tap adds one and re-renders.
                    repository.updateCartQuantity(product.id, item.quantity + 1)
                    renderCart()
                }
            }
            stepper.addView(btnInc)
            details.addView(stepper)
            row.addView(details)

            // دکمه حذف
            val btnRemove = ImageView(context).apply {
                layoutParams = LayoutParams(dp(24), dp(24))
                setImageResource(R.drawable.ic_xmark)
                setColorFilter(Color.parseColor("#ef4444"), android.graphics.PorterDuff.Mode.SRC_IN)
                setOnClickListener {
                    UiFeedbackUtils.vibrateHaptic(context, 25L)
                    repository.removeFromCart(product.id)
                    renderCart()
                }
            }
            row.addView(btnRemove)

            itemsContainer.addView(row)
        }

        // محاسبه هزینه ارسال: تا ۲ میلیون تومان = ۴۵,۰۰۰ تومان هزینه پست و بالای آن رایگان است
        val shippingCost = if (subtotal > 2000000) 0 else 45000
        val grandTotal = subtotal + shippingCost

        tvSubtotal.text = formatToman(subtotal)
        tvShipping.text = if (shippingCost == 0) "رایگان (سفارش بالای ۲ میلیون)" else formatToman(shippingCost)
        tvTotal.text = formatToman(grandTotal)
    }

    private fun handleCheckout() {
        val address = etAddress.text.toString().trim()
        val phone = etPhone.text.toString().trim()

        // Both fields are checked only for being blank after trimming; no format check is applied
        // to the phone number or address.
        if (address.isEmpty() || phone.isEmpty()) {
            Toast.makeText(context, "لطفاً آدرس دقیق تحویل و شماره تماس را وارد فرمایید.", Toast.LENGTH_SHORT).show()
            return
        }

        val items = repository.getCartItems()
        // Only product id and quantity go to the order request; prices and the shipping total
        // computed for display are not sent.
        val checkoutItems = items.map { Pair(it.product.id, it.quantity) }

        // The button is disabled before the request so repeated taps cannot submit the same cart
        // twice while it is in flight.
        btnCheckout.isEnabled = false
        btnCheckout.alpha = 0.6f

        val mainActivity = context as? MainActivity
        val loadingManager = mainActivity?.loadingManager
        // The callback passed here re-enables the button if the loading overlay is dismissed, so
        // checkout does not stay locked without a result. When the context is not MainActivity no
        // overlay is shown and the button stays disabled until the result arrives.
        loadingManager?.showLoading("در حال ثبت سفارش و انتقال به صندوق امن...") {
            btnCheckout.isEnabled = true
            btnCheckout.alpha = 1.0f
        }

        repository.checkoutStoreOrder(checkoutItems, address, phone) { success, error ->
            mainHandler.post {
                loadingManager?.hideLoading()
                btnCheckout.isEnabled = true
                btnCheckout.alpha = 1.0f
                if (success) {
                    UiFeedbackUtils.vibrateSuccess(context)
                    Toast.makeText(context, "سفارش شما با موفقیت ثبت شد و در صف ارسال قرار گرفت.", Toast.LENGTH_LONG).show()
                    // After a successful order the cart is re-rendered before leaving, then this
                    // screen is popped and the orders list opened.
                    renderCart()
                    (context as? AppNavigator)?.popScreen()
                    (context as? AppNavigator)?.openOrdersList()
                } else {
                    // The repository's error text is shown when present, with a generic message as
                    // fallback.
                    Toast.makeText(context, error ?: "خطا در ثبت سفارش فروشگاهی.", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    private fun styleInput(et: EditText) {
        et.layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            bottomMargin = dp(8)
        }
        et.setBackground(context.getDrawable(R.drawable.bg_input_field))
        et.setTextColor(Color.WHITE)
        et.setHintTextColor(Color.parseColor("#64748b"))
        et.textSize = 12f
        et.setPadding(dp(12), dp(10), dp(12), dp(10))
        et.gravity = Gravity.RIGHT
    }

    private fun formatToman(amount: Int): String {
        // Persian digits and grouping come from the fa-IR locale, e.g. 45000 is formatted as
        // ۴۵٬۰۰۰ followed by the currency word.
        val formatter = NumberFormat.getNumberInstance(Locale("fa", "IR"))
        return "${formatter.format(amount)} تومان"
    }

    private fun dp(value: Int): Int {
        // Converts density-independent pixels to pixels and truncates; at density 2.75, dp(16) is
        // 44.
        return (value * context.resources.displayMetrics.density).toInt()
    }
}
