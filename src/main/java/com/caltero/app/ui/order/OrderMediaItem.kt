package com.caltero.app.ui.order

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import org.json.JSONArray

internal class OrderMediaItem(private val referenceImagesArray: JSONArray, private val previewImageUrlState: MutableState<String>) : (LazyItemScope, Composer, Int) -> Unit {
    override fun invoke(p1: LazyItemScope, p2: Composer, p3: Int) {
        // Skips recomposition when the composer reports the item inputs unchanged.
        if (((p3 and 0x51) == 0x10) && p2.skipping) {
            p2.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                2121605314,
                p3,
                -1,
                "com.caltero.app.ui.order.OrderDetailScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (OrderDetailScreen.kt:250)"
            )
        }
        // The selection callback is remembered in its own group, so the gallery keeps one stable
        // listener across recompositions.
        p2.startReplaceableGroup(1478463799)
        val value = p2.rememberedValue()
        val remembered = if (value === androidx.compose.runtime.Composer.Companion.Empty) {
            val it = PreviewImageSelected(previewImageUrlState)
            p2.updateRememberedValue(it)
            it
        } else {
            value
        }
        // The cast matches the stored type because only a PreviewImageSelected is ever written to
        // this slot.
        val onImageSelected = remembered as Function1<kotlin.String, kotlin.Unit>
        p2.endReplaceableGroup()
        OrderMediaGalleryCard(referenceImagesArray, onImageSelected, p2, 56)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }

}
