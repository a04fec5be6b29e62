package com.caltero.app.ui.search

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caltero.app.models.Post
import com.caltero.app.models.Product
import com.caltero.app.models.Tailor
import com.caltero.app.models.User
import com.caltero.app.repository.CalteroRepository
import com.caltero.app.ui.theme.CalteroUiUx

/** `item` body showing the quick search chips in a flow row. */
@Suppress("FunctionName")
private class SearchQuickChipsItem(
    private val quickChips: List<String>,
    private val queryState: MutableState<String>,
    private val repository: CalteroRepository,
    private val usersListState: MutableState<List<User>>,
    private val tailorsListState: MutableState<List<User>>,
    private val postsListState: MutableState<List<Post>>,
    private val productsListState: MutableState<List<Product>>,
    private val openOrdersListState: MutableState<List<OpenOrderSearchResult>>,
    private val isLoadingState: MutableState<Boolean>,
    private val showcasePostsState: MutableState<List<Post>>,
    private val showcaseTailorsState: MutableState<List<Tailor>>,
    private val context: Context,
) : @Composable LazyItemScope.() -> Unit {
    /**
     * Runs as the body of a lazy list item, so the heading, spacer and chip row scroll with the
     * rest of the list and recompose together.
     */
    @Composable
    @OptIn(ExperimentalLayoutApi::class)
    override fun LazyItemScope.invoke() {
        // The heading is a fixed escaped string and is not tied to what quickChips holds; an empty
        // list still shows the heading with an empty row below it.
        Text(
            text = "\u062f\u0633\u062a\u0647\u200c\u0628\u0646\u062f\u06cc\u200c\u0647\u0627 \u0648 \u062c\u0633\u062a\u062c\u0648\u0647\u0627\u06cc \u067e\u0631\u0637\u0631\u0641\u062f\u0627\u0631",
            color = CalteroUiUx.textMain,
            fontSize = 14.5.sp,
            fontWeight = FontWeight.Bold,
        )
        // Gap between the heading and the first row of chips.
        Spacer(Modifier.height(10.dp))
        // FlowRow wraps chips onto new lines once the width runs out; the 8dp spacing applies both
        // between chips and between wrapped rows.
        FlowRow(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Chips are drawn in list order, so a duplicate string gives two chips with the same
            // label and the same click behaviour.
            for (chip in quickChips) {
                // Clip comes before background and clickable so both the fill and the press ripple
                // stay inside the 18dp rounded shape; padding comes last so the whole padded area
                // takes the tap.
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(18.dp))
                        .background(CalteroUiUx.surfaceCard)
                        .border(1.dp, CalteroUiUx.border, RoundedCornerShape(18.dp))
                        .clickable(
                            onClick = QuickChipClick(
                                chip,
                                queryState,
                                repository,
                                usersListState,
                                tailorsListState,
                                postsListState,
                                productsListState,
                                openOrdersListState,
                                isLoadingState,
                                showcasePostsState,
                                showcaseTailorsState,
                                context,
                            ),
                        )
                        .padding(horizontal = 14.dp, vertical = 8.dp),
                ) {
                    // The label is the chip string itself, which is also what gets handed to
                    // QuickChipClick.
                    Text(
                        text = chip,
                        color = CalteroUiUx.textMain,
                        fontSize = 12.5.sp,
                        fontWeight = FontWeight.Medium,
                    )
                }
            }
        }
    }
}
