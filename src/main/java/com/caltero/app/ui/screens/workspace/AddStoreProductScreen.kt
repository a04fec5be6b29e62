/*
 * Builds a form screen for publishing a store product: a category tab row, an optional gallery
 * image with preview, inputs for title, description, price and stock, and a publish button. The
 * chosen category and picked image are kept in fields that callbacks write and the publish handler
 * reads. On publish, the inputs are checked, the price is converted with tomanToRial and
 * everything goes to ApiClient.saveProductMultipart. A success stores the returned product locally
 * and closes the screen, while a failure shows the error message in a toast.
 */
package com.caltero.app.ui.screens.workspace

import android.content.Context
import android.graphics.BitmapFactory
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.ApiClient
import com.caltero.app.core.Theme
import com.caltero.app.storage.CalteroStorage
import com.caltero.app.ui.actionbar.BaseFragment
import com.caltero.app.ui.actionbar.LaunchActivity
import com.caltero.app.ui.cells.SettingTextCell
import com.caltero.app.ui.components.AtomicHeaderBar
import com.caltero.app.ui.components.AtomicInputBox
import com.caltero.app.ui.components.HorizontalPillTabs
import com.caltero.app.ui.components.PillActionButton

class AddStoreProductScreen : BaseFragment() {
    /**
     * Stays null until the user picks an image, and is passed as is to the upload, so a product
     * can be published without an image.
     */
    private var pickedImage: AndroidUtilities.PickedFileData? = null
    /**
     * The default matches what tab position 0 maps to, so the value is right even if no tab
     * callback ever fires.
     */
    private var selectedCategory = "clothing"

    override fun createView(context: Context): View {
        val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; setBackgroundColor(Theme.colorBg); layoutDirection = View.LAYOUT_DIRECTION_RTL }
        root.addView(AtomicHeaderBar(context, "افزودن محصول به فروشگاه من", "فروش آماده پوشاک و اکسسوری", onBack = { finishFragment() }))

        val scroll = ScrollView(context)
        val ll = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; setPadding(AndroidUtilities.dp(16f), AndroidUtilities.dp(14f), AndroidUtilities.dp(16f), AndroidUtilities.dp(40f)) }

        // Product category selectors
        val catPills = HorizontalPillTabs(context, listOf("پوشاک و لباس سنتی", "اکسسوری و دست‌دوز")) { pos ->
            selectedCategory = if (pos == 0) "clothing" else "accessory"
        }
        ll.addView(catPills)

        // Upload preview & picker
        val prevImg = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP; setBackgroundColor(Theme.colorSurface); visibility = View.GONE }
        ll.addView(prevImg, LinearLayout.LayoutParams(-1, AndroidUtilities.dp(200f)).apply { topMargin = AndroidUtilities.dp(10f); bottomMargin = AndroidUtilities.dp(8f) })

        val imgCell = SettingTextCell(context)
        imgCell.bind("تصویر اصلی محصول", "انتخاب از گالری")
        imgCell.setOnClickListener {
            LaunchActivity.pickMedia("image/*", false) { files ->
                val first = files.firstOrNull() ?: return@pickMedia
                // The file is kept even when it cannot be decoded below, so an image that cannot
                // be previewed is still uploaded.
                pickedImage = first
                imgCell.bind("تصویر محصول انتخاب شد", first.fileName)
                // decodeByteArray returns null for bytes it cannot decode, and in that case the
                // preview stays hidden.
                val bmp = BitmapFactory.decodeByteArray(first.bytes, 0, first.bytes.size)
                if (bmp != null) { prevImg.setImageBitmap(bmp); prevImg.visibility = View.VISIBLE }
            }
        }
        ll.addView(imgCell)

        val inTitle = AtomicInputBox(context, "عنوان محصول (مثال: پریوار دست‌دوز نخ ابریشم)")
        val inDesc = AtomicInputBox(context, "توضیحات سایز، جنس پارچه، رنگ و نکات ارسال...", isMultiline = true)
        val inPrice = AtomicInputBox(context, "قیمت فروش (به تومان، مثال: 4200000)", isNumeric = true)
        val inStock = AtomicInputBox(context, "موجودی انبار (عدد)", initialValue = "1", isNumeric = true)

        listOf(inTitle, inDesc, inPrice, inStock).forEach {
            ll.addView(it, LinearLayout.LayoutParams(-1, -2).apply { topMargin = AndroidUtilities.dp(10f) })
        }

        // Blocks repeated publishing while a request is in flight. It is cleared in the response
        // callback whether the request succeeds or fails.
        var ignoreClick = false
        // The click lambda below refers to the button before it is created. The button is assigned
        // before any click can happen, so reading it later is fine.
        lateinit var btnPublish: PillActionButton
        val onPublishClicked = {
            if (!ignoreClick) {
                val t = inTitle.editText.text.toString().trim()
                val d = inDesc.editText.text.toString().trim()
                // Text that does not parse after normalizing becomes 0, which then fails the
                // minimum-price check below.
                val pVal = AndroidUtilities.normalizePhone(inPrice.editText.text.toString()).toLongOrNull() ?: 0L
                // An unparseable stock falls back to 1, and a negative stock is raised to 0 when
                // it is sent.
                val sVal = AndroidUtilities.normalizePhone(inStock.editText.text.toString()).toIntOrNull() ?: 1

                // For example, the title "ab" or a price of 999 shows the toast and sends nothing,
                // while a price of 4200000 passes.
                if (t.length < 3 || pVal < 1000L) {
                    showToast(context, "عنوان محصول و قیمت معتبر به تومان الزامی است")
                } else {
                    ignoreClick = true
                    btnPublish.label = "در حال ثبت در سرور..."
                    btnPublish.invalidate()
                    val priceRials = AndroidUtilities.tomanToRial(pVal)

                    // The image travels in the same request as the fields. The callback restores
                    // the button first, so it comes back after any outcome.
                    ApiClient.saveProductMultipart(
                        title = t,
                        description = d,
                        priceRial = priceRials,
                        stock = sVal.coerceAtLeast(0),
                        category = selectedCategory,
                        imageFile = pickedImage
                    ) { res ->
                        ignoreClick = false
                        btnPublish.label = "انتشار محصول در فروشگاه"
                        btnPublish.invalidate()
                        res.onSuccess { p ->
                            CalteroStorage.saveProducts(listOf(p), false)
                            showToast(context, "محصول در فروشگاه منتشر شد!")
                            finishFragment()
                        }.onFailure { err ->
                            showToast(context, err.message ?: "خطا در ثبت محصول (نیاز به تایید فروشنده/خیاط)")
                        }
                    }
                }
            }
        }

        btnPublish = PillActionButton(context, "انتشار محصول در فروشگاه", PillActionButton.Style.GRADIENT, onClick = onPublishClicked)
        ll.addView(btnPublish, LinearLayout.LayoutParams(-1, AndroidUtilities.dp(54f)).apply { topMargin = AndroidUtilities.dp(18f) })

        scroll.addView(ll)
        // Height 0 with weight 1 makes the scroll area fill all the space under the header bar.
        root.addView(scroll, LinearLayout.LayoutParams(-1, 0, 1f))
        return root
    }
}
