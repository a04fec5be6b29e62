/*
 * Shows a screen with one button that lets the user pick an image from the device and re-save the
 * product with it. The product is read from local storage once, when the view is built. Its title,
 * description, price, stock and category are sent to the server unchanged together with the new
 * image file. On success the returned product replaces the stored copy and the screen closes; on
 * failure only a toast is shown.
 */
package com.caltero.app.ui.screens.workspace

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.ApiClient
import com.caltero.app.core.Theme
import com.caltero.app.storage.CalteroStorage
import com.caltero.app.ui.actionbar.BaseFragment
import com.caltero.app.ui.actionbar.LaunchActivity
import com.caltero.app.ui.components.AtomicHeaderBar
import com.caltero.app.ui.components.PillActionButton

/** Change gallery image: picks one image and uploads it with the product's current fields. */
class ManageProductGalleryScreen(private val productId: Int) : BaseFragment() {
    override fun createView(context: Context): View {
        // Snapshot taken once at view creation, so the upload sends the field values as they were
        // when the screen opened, not any later local edits.
        val p = CalteroStorage.getProductById(productId)
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Theme.colorBg)
            layoutDirection = View.LAYOUT_DIRECTION_RTL
            addView(AtomicHeaderBar(context, "تصویر محصول", onBack = { finishFragment() }))
            addView(LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER_HORIZONTAL
                setPadding(AndroidUtilities.dp(16f), AndroidUtilities.dp(24f), AndroidUtilities.dp(16f), AndroidUtilities.dp(24f))
                addView(PillActionButton(
                    context,
                    "انتخاب تصویر جدید از گالری و آپلود",
                    PillActionButton.Style.GRADIENT
                ) {
                    // With no stored product for this id, tapping the button does nothing at all.
                    if (p != null) {
                        // Only the first returned file is used, even if the picker hands back
                        // several.
                        LaunchActivity.pickMedia("image/*", false) { files ->
                            val f = files.firstOrNull()
                            // An empty selection, such as a cancelled picker, leaves the product
                            // untouched and the screen open.
                            if (f != null) {
                                // All current fields go with the image, so the save carries the
                                // existing product data alongside the new picture.
                                ApiClient.saveProductMultipart(
                                    productId = productId,
                                    title = p.title,
                                    description = p.description,
                                    priceRial = p.price,
                                    stock = p.stock,
                                    category = p.category,
                                    imageFile = f
                                ) { r ->
                                    val e = r.exceptionOrNull()
                                    // The exception's message is shown when present; a null
                                    // message falls back to the generic upload-error text.
                                    if (e != null) showToast(context, e.message ?: "خطا در آپلود") else {
                                        // getOrThrow cannot throw here because the failure case
                                        // was handled on the branch above.
                                        val dto = r.getOrThrow()
                                        // Storing the server's returned DTO keeps the local copy
                                        // in line with what was saved, including the new image.
                                        CalteroStorage.updateProduct(dto)
                                        showToast(context, "تصویر محصول ذخیره شد")
                                        finishFragment()
                                    }
                                }
                            }
                        }
                    }
                }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(54f)))
            })
        }
    }
}
