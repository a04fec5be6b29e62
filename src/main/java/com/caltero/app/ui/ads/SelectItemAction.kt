package com.caltero.app.ui.ads

import androidx.compose.runtime.MutableState

// Stores the tapped item's id as the selected post or product, depending on the ad type.
private class SelectItemAction(
    private val item: PromotablePost,

    private val adType: MutableState<String>,

    private val selectedPostId: MutableState<Int>,

    private val selectedProductId: MutableState<Int>
) : Function0<Unit> {
    /**
     * Any type other than "promoted_post", including "banner", writes to selectedProductId.
     */
    override operator fun invoke() {
        // Only one id is written per tap; the other id keeps its earlier value.
        if (adType.value == "promoted_post") {
            selectedPostId.value =
                item.id
        } else {
            selectedProductId.value =
                item.id
        }
    }
}
