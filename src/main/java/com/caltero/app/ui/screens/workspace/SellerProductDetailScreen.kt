/*
 * Shows one product, looked up by id, in a right-to-left scrolling page: a header bar, an optional
 * image, the title, price, seller and stock rows, an optional description, and then either seller
 * management actions or buyer purchase buttons. createView builds the fixed frame and fills it at
 * most twice, first from the locally stored product if one exists, then again when the network
 * fetch for the same id returns a product that parses. Every fill goes through bindProduct, which
 * clears the body and rebuilds every row from the given product, so the later data replaces the
 * earlier data. The seller actions appear only when a signed-in user's username matches the
 * product's seller username, ignoring case.
 */
package com.caltero.app.ui.screens.workspace

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.ApiClient
import com.caltero.app.core.ProductDto
import com.caltero.app.core.Theme
import com.caltero.app.storage.ImageCache
import com.caltero.app.storage.CalteroStorage
import com.caltero.app.ui.actionbar.BaseFragment
import com.caltero.app.ui.actionbar.LaunchActivity
import com.caltero.app.ui.cells.SettingTextCell
import com.caltero.app.ui.components.AtomicHeaderBar
import com.caltero.app.ui.components.PillActionButton
import com.caltero.app.ui.components.SectionHeaderView
import com.caltero.app.ui.screens.home.PromoteContentScreen

/**
 * Screen keyed by productId; product remembers the last product passed to bindProduct, and body is
 * the scrolling container that bindProduct empties and refills.
 */
class SellerProductDetailScreen(private val productId: Int) : BaseFragment() {
    private var product: ProductDto? = null
    /**
     * Set in createView before either bindProduct call, so bindProduct must not run before
     * createView.
     */
    private lateinit var body: LinearLayout

    override fun createView(context: Context): View {
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Theme.colorBg)
            // RTL direction mirrors the child layout, so rows and cells are laid out starting from
            // the right edge.
            layoutDirection = View.LAYOUT_DIRECTION_RTL
        }

        // The cart action is wrapped in requireAuth, so the cart screen opens only through that
        // sign-in gate.
        root.addView(
            AtomicHeaderBar(
                context = context,
                title = "جزئیات محصول فروشگاه",
                leftActionText = "سبد خرید",
                onBack = { finishFragment() },
                onAction = { LaunchActivity.requireAuth { presentFragment(ShoppingCartScreen()) } }
            )
        )

        val scroll = ScrollView(context)
        body = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(
                AndroidUtilities.dp(16f),
                AndroidUtilities.dp(10f),
                AndroidUtilities.dp(16f),
                AndroidUtilities.dp(40f)
            )
        }
        scroll.addView(body)
        // Zero height with weight 1 makes the scroll view fill all space left under the header
        // bar.
        root.addView(
            scroll,
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                0,
                1f
            )
        )

        // Binding the stored copy first shows content at once while the fetch is pending; when
        // nothing is stored for this id, the body stays empty until the fetch succeeds.
        CalteroStorage.getProductById(productId)?.let { bindProduct(context, it) }
        // A failed request or a response that does not parse into a product leaves whatever is
        // already shown untouched.
        ApiClient.getJson("products/$productId/", false) { result ->
            val dto = result.getOrNull()?.let { ApiClient.parseProductDto(it) }
            if (dto != null) {
                // Saving before rebinding keeps storage in step with the newer copy that is about
                // to be displayed.
                CalteroStorage.saveProducts(listOf(dto), false)
                bindProduct(context, dto)
            }
        }
        return root
    }

    private fun bindProduct(context: Context, p: ProductDto) {
        product = p
        // Clearing is required because this can run twice per screen; without it the second bind
        // would append a full duplicate set of rows below the first.
        body.removeAllViews()

        // The image row, together with its tap-to-open media viewer, is added only when the
        // product has a non-blank image URL.
        if (p.imageUrl.isNotBlank()) {
            val imageView = ImageView(context).apply {
                scaleType = ImageView.ScaleType.CENTER_CROP
                setBackgroundColor(Theme.colorSurface)
                setOnClickListener {
                    LaunchActivity.openMediaViewer(
                        p.imageUrl,
                        p.title,
                        AndroidUtilities.formatRialAsToman(p.price)
                    )
                }
            }
            // The bitmap is set whenever the load callback delivers it, which can be after the
            // rest of the body is built.
            ImageCache.load(p.imageUrl, false, 900) { bitmap -> imageView.setImageBitmap(bitmap) }
            body.addView(
                imageView,
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    AndroidUtilities.dp(250f)
                ).apply { bottomMargin = AndroidUtilities.dp(12f) }
            )
        }

        body.addView(
            TextView(context).apply {
                text = p.title
                typeface = AndroidUtilities.fontBold
                textSize = 18f
                setTextColor(Theme.colorTextPrimary)
            }
        )

        body.addView(
            TextView(context).apply {
                text = AndroidUtilities.formatRialAsToman(p.price)
                typeface = AndroidUtilities.fontBold
                textSize = 16.5f
                setTextColor(Theme.colorSuccess)
                setPadding(0, AndroidUtilities.dp(4f), 0, AndroidUtilities.dp(10f))
            }
        )

        val sellerCell = SettingTextCell(context)
        // Shows the display name followed by the username in parentheses with an @ prefix, for
        // example "Seller (@seller)".
        sellerCell.bind("فروشنده", "${p.sellerName} (@${p.sellerUsername})")
        body.addView(sellerCell)

        val statsCell = SettingTextCell(context)
        // Both counts are converted to Persian digits; stock 5 and salesCount 12 appear as those
        // numbers in Persian digits, separated by a bullet.
        statsCell.bind(
            "موجودی انبار و آمار فروش",
            "${AndroidUtilities.toPersianDigits(p.stock.toString())} عدد موجود • ${AndroidUtilities.toPersianDigits(p.salesCount.toString())} فروش"
        )
        body.addView(statsCell)

        if (p.description.isNotBlank()) {
            body.addView(
                TextView(context).apply {
                    text = p.description
                    typeface = AndroidUtilities.fontRegular
                    textSize = 14f
                    setTextColor(Theme.colorTextSecondary)
                    setPadding(
                        AndroidUtilities.dp(6f),
                        AndroidUtilities.dp(10f),
                        AndroidUtilities.dp(6f),
                        AndroidUtilities.dp(16f)
                    )
                }
            )
        }

        // The seller gets management actions; everyone else gets purchase actions.
        val isOwner = ApiClient.isAuthenticated() && p.sellerUsername.equals(ApiClient.currentUsername, true)
        // An unauthenticated viewer is never treated as the owner, and the case-insensitive
        // compare lets "Seller" match "seller".
        if (isOwner) {
            body.addView(SectionHeaderView(context, "مدیریت محصول توسط فروشنده"))

            val editContent = SettingTextCell(context)
            editContent.bind("ویرایش عنوان و توضیحات", "تغییر متن")
            editContent.setOnClickListener {
                presentFragment(EditProductTitleDescScreen(p.id))
            }
            body.addView(editContent)

            val editPrice = SettingTextCell(context)
            editPrice.bind("ویرایش قیمت و موجودی انبار", AndroidUtilities.formatRialAsToman(p.price))
            editPrice.setOnClickListener {
                presentFragment(EditProductPriceStockScreen(p.id))
            }
            body.addView(editPrice)

            val editImage = SettingTextCell(context)
            editImage.bind("تغییر تصویر محصول", "آپلود عکس جدید")
            editImage.setOnClickListener {
                presentFragment(ManageProductGalleryScreen(p.id))
            }
            body.addView(editImage)

            val promoteProduct = SettingTextCell(context)
            promoteProduct.bind("ارتقا و تبلیغ این محصول در فید", isAccent = true)
            promoteProduct.setOnClickListener {
                presentFragment(PromoteContentScreen(targetId = p.id, contentTitle = p.title, isProduct = true))
            }
            body.addView(promoteProduct)

            val deleteBtn = PillActionButton(
                context = context,
                text = "حذف این محصول از فروشگاه",
                style = PillActionButton.Style.DANGER
            ) {
                // On failure the error message is shown, or a fallback text when it is null, and
                // the screen stays open; on success the product is removed from local storage and
                // the screen closes.
                ApiClient.deleteProduct(p.id) { result ->
                    result.exceptionOrNull()?.let {
                        showToast(context, it.message ?: "خطا در حذف محصول")
                        // Leaves only the callback lambda, so a failed delete never touches
                        // storage or closes the screen.
                        return@deleteProduct
                    }

                    CalteroStorage.removeProduct(p.id)
                    showToast(context, "محصول حذف شد")
                    finishFragment()
                }
            }
            body.addView(
                deleteBtn,
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(50f)).apply {
                    topMargin = AndroidUtilities.dp(14f)
                }
            )
        } else {
            val addBtn = PillActionButton(
                context = context,
                text = "+ افزودن به سبد خرید",
                style = PillActionButton.Style.SURFACE
            ) {
                // The check uses the stock value from the bound product, so a stock of 0 or below
                // blocks adding to the cart.
                if (p.stock <= 0) {
                    showToast(context, "این محصول ناموجود است")
                    return@PillActionButton
                }
                // Adds a quantity of one; the toast then reports the cart's total count, which
                // already includes this item.
                CalteroStorage.addToCart(p, 1)
                showToast(context, "به سبد خرید اضافه شد (${AndroidUtilities.toPersianDigits(CalteroStorage.getCartTotalCount().toString())} قلم)")
            }
            body.addView(
                addBtn,
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(50f)).apply {
                    bottomMargin = AndroidUtilities.dp(10f)
                }
            )

            val buyNow = PillActionButton(
                context = context,
                text = "خرید مستقیم و تسویه فوری",
                style = PillActionButton.Style.GRADIENT
            ) {
                // Unlike adding to the cart, direct purchase goes through the sign-in gate before
                // opening checkout for this product with a quantity of one.
                LaunchActivity.requireAuth {
                    presentFragment(StoreCheckoutScreen(p, 1))
                }
            }
            body.addView(
                buyNow,
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(54f))
            )
        }
    }
}
