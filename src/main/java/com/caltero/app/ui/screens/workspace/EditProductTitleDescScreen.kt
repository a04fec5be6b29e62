/*
 * Builds a right-to-left screen for editing a stored product's title and description, then saves
 * them through a multipart API call. createView reads the product from local storage once and
 * seeds the two input boxes with its fields. The save button sends the edited text together with
 * the stored price, stock and category. On success, the product returned by the server replaces
 * the local copy and the screen closes. On failure, a toast shows the error message or a fallback
 * text.
 */
package com.caltero.app.ui.screens.workspace

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.ApiClient
import com.caltero.app.core.Theme
import com.caltero.app.storage.CalteroStorage
import com.caltero.app.ui.actionbar.BaseFragment
import com.caltero.app.ui.components.AtomicHeaderBar
import com.caltero.app.ui.components.AtomicInputBox
import com.caltero.app.ui.components.PillActionButton

class EditProductTitleDescScreen(private val productId: Int) : BaseFragment() {
    override fun createView(context: Context): View {
        // Read once when the view is built and may be null. If it is null, both boxes start empty
        // and the save button does nothing.
        val prod = CalteroStorage.getProductById(productId)

        val container = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Theme.colorBg)
            layoutDirection = View.LAYOUT_DIRECTION_RTL
        }

        // Atomic Header Bar
        container.addView(
            AtomicHeaderBar(
                context = context,
                title = "ویرایش عنوان و توضیحات",
                onBackClick = { finishFragment() }
            )
        )

        val body = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // The bottom padding is larger than the side and top padding, which leaves extra space
            // under the save button.
            setPadding(AndroidUtilities.dp(16f), AndroidUtilities.dp(16f), AndroidUtilities.dp(16f), AndroidUtilities.dp(24f))
        }

        val titleBox = AtomicInputBox(context, "عنوان محصول", initialValue = prod?.title ?: "")
        val descBox = AtomicInputBox(context, "توضیحات", initialValue = prod?.description ?: "", isMultiline = true)

        body.addView(titleBox, LinearLayout.LayoutParams(-1, -2).apply { bottomMargin = AndroidUtilities.dp(12f) })
        body.addView(descBox, LinearLayout.LayoutParams(-1, -2).apply { bottomMargin = AndroidUtilities.dp(18f) })

        val saveBtn = PillActionButton(context, "ذخیره تغییرات", PillActionButton.Style.GRADIENT) {
            // With no stored product there is no price, stock or category to send back, so the
            // click is ignored without any message.
            val currentProd = prod ?: return@PillActionButton
            // Price, stock and category come from the snapshot taken when the view was built, not
            // from a fresh read at click time.
            ApiClient.saveProductMultipart(
                productId = productId,
                title = titleBox.editText.text.toString(),
                description = descBox.editText.text.toString(),
                priceRial = currentProd.price,
                stock = currentProd.stock,
                category = currentProd.category
            ) { res ->
                res.fold(
                    onSuccess = { saved ->
                        CalteroStorage.updateProduct(saved)
                        showToast(context, "تغییرات ذخیره شد")
                        finishFragment()
                    },
                    onFailure = { err ->
                        showToast(context, err.message ?: "خطا در ویرایش")
                    }
                )
            }
        }
        // The button is full width and a fixed 52dp tall, unlike the input boxes, which wrap their
        // content.
        body.addView(saveBtn, LinearLayout.LayoutParams(-1, AndroidUtilities.dp(52f)))

        container.addView(body)
        return container
    }
}
