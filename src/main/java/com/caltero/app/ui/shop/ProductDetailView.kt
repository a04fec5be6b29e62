package com.caltero.app.ui.shop

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.view.GestureDetector
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import com.caltero.app.ImageUtils
import com.caltero.app.R
import com.caltero.app.models.Product
import com.caltero.app.repository.CalteroRepository
import com.caltero.app.ui.navigation.AppNavigator
import com.caltero.app.ui.navigation.TopBarComponent
import com.caltero.app.ui.utils.MentionTextHelper
import com.caltero.app.ui.utils.UiFeedbackUtils

import java.text.NumberFormat
import java.util.Locale

class ProductDetailView(context: Context, private val repository: CalteroRepository, private val product: Product) : LinearLayout(context) {

    init {
        orientation = VERTICAL
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        setBackgroundColor(Color.parseColor("#0b0d17"))

        // 1. Header
        val header = TopBarComponent(context, product.title, "فروشگاه محصولات دست‌دوز اصیل", { (context as? AppNavigator)?.popScreen() }, R.drawable.ic_package, { (context as? AppNavigator)?.openCart() })
        addView(header)

        // 2. scroll view wrap
        val scrollView = ScrollView(context).apply {
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f)
            isVerticalScrollBarEnabled = false
        }

        val scrollLayout = LinearLayout(context).apply {
            orientation = VERTICAL
            layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
            setPadding(dp(16), dp(16), dp(16), dp(24))
        }

        // 3. Main Product Image / Showcase with Gestures
        setupProductImage(scrollLayout)

        // 4. Details Seller Info and Description
        setupProductInfo(scrollLayout)

        // 5. Specification information summary
        setupTechnicalSpecs(scrollLayout)

        scrollView.addView(scrollLayout)
        addView(scrollView)

        // 6. Bottom Checkout Actions Bar
        setupBottomActionBar()
    }

    private fun setupProductImage(parent: LinearLayout) {
        val imageWrapper = FrameLayout(context).apply {
            val imgParams = LayoutParams(LayoutParams.MATCH_PARENT, dp(280))
            imgParams.bottomMargin = dp(16)
            layoutParams = imgParams
            background = context.getDrawable(R.drawable.bg_card_luxury)
        }

        val imgView = ImageView(context).apply {
            layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            scaleType = ImageView.ScaleType.CENTER_CROP
            setImageResource(R.mipmap.ic_launcher)
            
            // 1. Tactile Interactions: Double-tap to "Like" and Long-press to "Copy Product Link"
            val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
                override fun onDoubleTap(e: MotionEvent): Boolean {
                    UiFeedbackUtils.showDoubleTapHeart(imageWrapper)
                    Toast.makeText(context, "اثر «${product.title}» پسندیده شد", Toast.LENGTH_SHORT).show()
                    return true
                }

                override fun onLongPress(e: MotionEvent) {
                    UiFeedbackUtils.vibrateLongPress(context)
                    val link = "https://shop.example/products/${product.id}"
                    UiFeedbackUtils.copyToClipboard(context, link, "لینک محصول کپی شد")
                }

                override fun onSingleTapConfirmed(e: MotionEvent): Boolean = true
            })

            imageWrapper.setOnTouchListener { _, event ->
                gestureDetector.onTouchEvent(event)
                true
            }
        }
        
        if (product.imageUrl.isNotEmpty()) {
            ImageUtils.load(product.imageUrl, imgView)
        }
        imageWrapper.addView(imgView)

        val filterBadge = TextView(context).apply {
            text = "تضمین اصالت سوزن‌دوزی نژوا"
            textSize = 10f
            setTextColor(Color.WHITE)
            typeface = Typeface.DEFAULT_BOLD
            background = context.getDrawable(R.drawable.bg_chip_active)
            setPadding(dp(10), dp(4), dp(10), dp(4))
            val badgeParams = FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            badgeParams.gravity = Gravity.BOTTOM or Gravity.RIGHT
            badgeParams.setMargins(0, 0, dp(12), dp(12))
            layoutParams = badgeParams
        }
        imageWrapper.addView(filterBadge)

        parent.addView(imageWrapper)
    }

    private fun setupProductInfo(parent: LinearLayout) {
        val infoWrapper = LinearLayout(context).apply {
            orientation = VERTICAL
            background = context.getDrawable(R.drawable.bg_card_luxury)
            setPadding(dp(16), dp(16), dp(16), dp(16))
            val inParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            inParams.bottomMargin = dp(14)
            layoutParams = inParams
        }

        val title = TextView(context).apply {
            text = product.title
            textSize = 16f
            setTextColor(Color.WHITE)
            typeface = Typeface.DEFAULT_BOLD
        }
        infoWrapper.addView(title)

        val sellerLayout = LinearLayout(context).apply {
            orientation = HORIZONTAL
            setPadding(0, dp(8), 0, dp(12))
            gravity = Gravity.CENTER_VERTICAL
        }
        val sIcon = ImageView(context).apply {
            layoutParams = LayoutParams(dp(16), dp(16)).apply { rightMargin = dp(6) }
            setImageResource(R.drawable.ic_user)
            setColorFilter(Color.parseColor("#c084fc"), PorterDuff.Mode.SRC_IN)
        }
        sellerLayout.addView(sIcon)

        val sellerUsername = product.sellerUsername
        val sellerName = TextView(context).apply {
            text = "هنرمند / فروشنده: ${if (sellerUsername.isNotEmpty()) sellerUsername else "مزون اصیل نژوا"}"
            textSize = 11f
            setTextColor(Color.parseColor("#94a3b8"))
            
            if (sellerUsername.isNotEmpty()) {
                MentionTextHelper.makeUserClickable(this, sellerUsername)
                MentionTextHelper.makeUserClickable(sIcon, sellerUsername)
            }
        }
        sellerLayout.addView(sellerName)
        infoWrapper.addView(sellerLayout)

        val price = TextView(context).apply {
            text = formatToman(product.price)
            textSize = 18f
            setTextColor(Color.parseColor("#f59e0b"))
            typeface = Typeface.DEFAULT_BOLD
        }
        infoWrapper.addView(price)

        if (product.description.isNotEmpty()) {
            val divider = View(context).apply {
                layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, dp(1)).apply { setMargins(0, dp(10), 0, dp(10)) }
                setBackgroundColor(Color.parseColor("#1f2438"))
            }
            infoWrapper.addView(divider)

            val descView = TextView(context).apply {
                textSize = 12f
                setTextColor(Color.parseColor("#cbd5e1"))
                setLineSpacing(0f, 1.3f)
            }
            // Render the description through the mention helper
            MentionTextHelper.applyToTextView(descView, product.description)
            infoWrapper.addView(descView)
        }

        parent.addView(infoWrapper)
    }

    private fun setupTechnicalSpecs(parent: LinearLayout) {
        val techWrapper = LinearLayout(context).apply {
            orientation = VERTICAL
            background = context.getDrawable(R.drawable.bg_card_luxury)
            setPadding(dp(16), dp(16), dp(16), dp(16))
            val tParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            tParams.bottomMargin = dp(14)
            layoutParams = tParams
        }

        val specTitle = TextView(context).apply {
            text = "شناسنامه و مشخصات فنی اثر:"
            textSize = 13f
            setTextColor(Color.WHITE)
            typeface = Typeface.DEFAULT_BOLD
            setPadding(0, 0, 0, dp(10))
        }
        techWrapper.addView(specTitle)

        addSpecRow(techWrapper, "دسته‌بندی اثر", product.category)
        addSpecRow(techWrapper, "نوع نخ", "نخ ابریشم طبیعی درجه یک هندی")
        addSpecRow(techWrapper, "تکنیک دوخت", "سوزن‌دوزی پرکار دست‌دوز اصیل بلوچی")
        addSpecRow(techWrapper, "مبدأ جغرافیایی", "سیستان و بلوچستان (چابهار / ایرانشهر)")
        addSpecRow(techWrapper, "وضعیت انبار", if (product.stock > 0) "موجود در کارگاه هنرمند" else "سفارش دوخت اختصاصی")

        parent.addView(techWrapper)
    }

    private fun addSpecRow(parent: LinearLayout, key: String, value: String) {
        val row = LinearLayout(context).apply {
            orientation = HORIZONTAL
            setPadding(0, dp(4), 0, dp(4))
        }
        val k = TextView(context).apply {
            text = key
            textSize = 11f
            setTextColor(Color.parseColor("#94a3b8"))
            layoutParams = LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)
        }
        row.addView(k)
        val v = TextView(context).apply {
            text = value
            textSize = 11f
            setTextColor(Color.WHITE)
            gravity = Gravity.LEFT
        }
        row.addView(v)
        parent.addView(row)
    }

    private fun setupBottomActionBar() {
        val bottom = LinearLayout(context).apply {
            orientation = HORIZONTAL
            background = context.getDrawable(R.drawable.bg_card_luxury)
            setPadding(dp(16), dp(12), dp(16), dp(12))
            gravity = Gravity.CENTER_VERTICAL
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        }

        // CART ADD
        val btnCart = TextView(context).apply {
            text = "افزودن به سبد خرید"
            textSize = 13f
            setTextColor(Color.WHITE)
            typeface = Typeface.DEFAULT_BOLD
            gravity = Gravity.CENTER
            background = context.getDrawable(R.drawable.bg_chip_active)
            val cParams = LayoutParams(0, dp(46), 1f)
            cParams.rightMargin = dp(6)
            layoutParams = cParams
            
            setOnClickListener {
                // 2. Tactile Interaction: Success Haptic Ping
                UiFeedbackUtils.vibrateSuccess(context)
                
                repository.addToCart(product, 1)
                Toast.makeText(context, "«${product.title}» به سبد خرید افزوده شد.", Toast.LENGTH_SHORT).show()
            }
        }
        bottom.addView(btnCart)

        // BUY Express
        val btnBuy = TextView(context).apply {
            text = "خرید سریع و پرداخت"
            textSize = 13f
            setTextColor(Color.WHITE)
            typeface = Typeface.DEFAULT_BOLD
            gravity = Gravity.CENTER
            background = context.getDrawable(R.drawable.bg_button_gradient)
            val bParams = LayoutParams(0, dp(46), 1f)
            bParams.leftMargin = dp(6)
            layoutParams = bParams
            
            setOnClickListener {
                // 2. Tactile Interaction: Normal Haptic Pop
                UiFeedbackUtils.vibrateHaptic(context, 25L)
                
                repository.addToCart(product, 1)
                (context as? AppNavigator)?.openCart()
            }
        }
        bottom.addView(btnBuy)

        addView(bottom)
    }

    private fun formatToman(amount: Int): String {
        val nf = NumberFormat.getNumberInstance(Locale("fa", "IR"))
        return nf.format(amount) + " تومان"
    }

    private fun dp(v: Int): Int = (v * context.resources.displayMetrics.density).toInt()
}
