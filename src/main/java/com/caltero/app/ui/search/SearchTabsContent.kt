package com.caltero.app.ui.search

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.caltero.app.models.Post
import com.caltero.app.models.Product
import com.caltero.app.models.User
import com.caltero.app.ui.theme.CalteroUiUx

/**
 * Builds the row of tab chips for a LazyRow; each chip shows its label with a result count. Counts
 * read the list states at composition time, so changing any list recomposes the chips.
 */
internal class SearchTabsContent(
    private val totalCount: Int,
    private val selectedTab: MutableState<SearchTab>,
    private val usersList: MutableState<List<User>>,
    private val tailorsList: MutableState<List<User>>,
    private val postsList: MutableState<List<Post>>,
    private val productsList: MutableState<List<Product>>,
    private val openOrdersList: MutableState<List<OpenOrderSearchResult>>
) : Function1<LazyListScope, Unit> {
    /**
     * Adds one item per SearchTab value, in enum declaration order; adding an enum constant forces
     * a new branch in the count switch below.
     */
    override fun invoke(
        lazyRow: LazyListScope
    ): Unit {
        val tabs = SearchTab.values()
        lazyRow.items(items = tabs, itemContent =  { tab ->
            val isSelected = selectedTab.value == tab
            // Number of results shown next to each tab label
            val count = when(tab){
                // ALL uses the passed-in total rather than summing the lists, so it can differ
                // from the per-tab counts.
                SearchTab.ALL -> totalCount
                SearchTab.USERS -> usersList.value.size
                SearchTab.TAILORS -> tailorsList.value.size
                SearchTab.POSTS -> postsList.value.size
                SearchTab.PRODUCTS -> productsList.value.size
                // An empty list gives a count of zero, and the chip still shows, as "Label (0)".
                SearchTab.ORDERS -> openOrdersList.value.size
            }
            val clip = RoundedCornerShape(20.dp)
            val clipModifier = Modifier.clip(clip)
            val backgroundColor = if (isSelected) CalteroUiUx.primary else CalteroUiUx.surfaceCard
            val row4 = clipModifier.background(backgroundColor)
            val borderModifier = row4.border(width = 1.dp, color = if (isSelected) Color.Transparent else CalteroUiUx.border, shape = RoundedCornerShape(20.dp))
            val row5 = borderModifier.clickable(onClick = remember(tab) { SelectTabAction(tab, selectedTab) })
            val row6 = row5.padding(horizontal = 14.dp, vertical = 8.dp)
            val alignment = Alignment.TopStart
            Box(modifier = row6, contentAlignment = alignment) {
                // Selected chips use white bold text on the primary colour and drop the border to
                // transparent; unselected chips use the main text colour on the card surface with
                // a 1dp border.
                val tabText = tab.label
                val animatedColor = (if (isSelected) Color.White else CalteroUiUx.textMain)
                val fontSize = 12.5.sp
                val fontWeight = (if (isSelected) FontWeight.Bold else FontWeight.Medium)
                // For example, a tab labelled "Posts" with 3 results shows "Posts (3)".
                val text = "$tabText ($count)"
                Text(text = text, color = animatedColor, fontSize = fontSize, fontWeight = fontWeight)
            }
        })
    }
}
