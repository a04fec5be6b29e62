/*
 * Lists search results for a typed query: each keystroke filters the locally cached products and
 * posts, and a short pause then asks the server, whose results replace the list. The text watcher
 * drives both paths, and both write into the shared rows list that the adapter reads directly. The
 * server path is debounced through a main-looper Handler. A response is swapped in only if it is
 * non-empty and its query still equals currentQuery, so late replies for older text are dropped.
 * Because the adapter reads rows directly, every change to rows is followed by
 * notifyDataSetChanged.
 */
package com.caltero.app.ui.screens.home

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.ApiClient
import com.caltero.app.core.Theme
import com.caltero.app.storage.CalteroStorage
import com.caltero.app.ui.actionbar.BaseFragment
import com.caltero.app.ui.actionbar.LaunchActivity
import com.caltero.app.ui.cells.SettingTextCell
import com.caltero.app.ui.components.AtomicHeaderBar
import com.caltero.app.ui.components.AtomicInputBox
import com.caltero.app.ui.screens.profile.UserProfileScreen
import com.caltero.app.ui.screens.workspace.OpenRequisitionsScreen
import com.caltero.app.ui.screens.workspace.SellerProductDetailScreen

class GlobalSearchScreen : BaseFragment() {

    private lateinit var recycler: RecyclerView
    /**
     * Single list shared by the local filter, the server callback and the adapter; it is cleared
     * and refilled in place, never replaced.
     */
    private val rows = ArrayList<SearchRow>()
    private val debounceHandler = Handler(Looper.getMainLooper())
    /**
     * Holds the last scheduled server fetch so the next keystroke or the fragment's destruction
     * can cancel it.
     */
    private var pendingSearch: Runnable? = null
    /**
     * Latest trimmed input, compared against the query a server response belongs to.
     */
    private var currentQuery = ""

    override fun createView(context: Context): View {
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Theme.colorBg)
            layoutDirection = View.LAYOUT_DIRECTION_RTL
        }
        root.addView(
            AtomicHeaderBar(
                context = context,
                title = "جستجوی سراسری",
                subtitle = "کاربران، خیاطان، نمونه کارها، محصولات و سفارش‌ها",
                leftActionText = "تحلیل نقوش AI",
                onBack = { finishFragment() },
                onAction = { presentFragment(PatternAnalyzerScreen()) }
            )
        )

        val inputBox = AtomicInputBox(context, "نام خیاط، نام کاربری، مدل دوخت یا شهر...")
        root.addView(
            inputBox,
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                leftMargin = AndroidUtilities.dp(16f)
                rightMargin = AndroidUtilities.dp(16f)
                topMargin = AndroidUtilities.dp(10f)
                bottomMargin = AndroidUtilities.dp(8f)
            }
        )

        inputBox.editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Null text becomes the empty string, which runLocalFilter treats as blank and
                // answers with every cached item.
                val query = s?.toString()?.trim() ?: ""
                currentQuery = query
                runLocalFilter(query)
                // Debounce the server query; only queries of two or more characters hit the server
                pendingSearch?.let { debounceHandler.removeCallbacks(it) }
                // A one-character query still cancels the earlier pending fetch, so the list then
                // shows only local matches.
                if (query.length >= 2) {
                    val runnable = Runnable { fetchServerSearch(query) }
                    pendingSearch = runnable
                    // Typing "abc" quickly posts three runnables, but each one cancels the one
                    // before, so only fetchServerSearch("abc") runs, 280 ms after the last
                    // keystroke.
                    debounceHandler.postDelayed(runnable, 280)
                }
            }
        })

        recycler = RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = SearchAdapter()
        }
        // A height of 0 with weight 1 makes the list fill whatever space the header and input box
        // leave.
        root.addView(recycler, LinearLayout.LayoutParams(-1, 0, 1f))
        // Must run after recycler is assigned, since runLocalFilter touches the lateinit field;
        // the empty query fills the list with all cached products and posts.
        runLocalFilter("")
        return root
    }

    /**
     * Rebuilds rows from scratch with products first, then posts. Products match on title or
     * seller name and posts on caption, author name or category, each by case-insensitive
     * substring; a blank query matches everything.
     */
    private fun runLocalFilter(query: String) {
        rows.clear()
        CalteroStorage.productsCache.forEach { product ->
            if (query.isBlank() || product.title.contains(query, ignoreCase = true) || product.sellerName.contains(query, ignoreCase = true)) {
                rows.add(SearchRow(product.title, "محصول • ${AndroidUtilities.formatRialAsToman(product.price)}") {
                    presentFragment(SellerProductDetailScreen(product.id))
                })
            }
        }
        CalteroStorage.postsCache.forEach { post ->
            if (query.isBlank() || post.caption.contains(query, ignoreCase = true) || post.authorName.contains(query, ignoreCase = true) || post.category.contains(query, ignoreCase = true)) {
                // The caption is cut to its first 55 characters for the subtitle; the server path
                // below does the same.
                rows.add(SearchRow("${post.authorName} (@${post.authorUsername})", post.caption.take(55)) {
                    presentFragment(PostDetailScreen(post.id, post))
                })
            }
        }
        recycler.adapter?.notifyDataSetChanged()
    }

    private fun fetchServerSearch(query: String) {
        // A failed result gives null from getOrNull, so nothing changes and the local rows stay on
        // screen.
        ApiClient.searchGlobal(query) { result ->
            result.getOrNull()?.let { data ->
                val newRows = ArrayList<SearchRow>()

                data.optJSONArray("tailors")?.let { arr ->
                    for (i in 0 until arr.length()) {
                        val user = ApiClient.parseUserDto(arr.getJSONObject(i))
                        // A blank city falls back to a fixed label so the subtitle is never left
                        // empty after the bullet.
                        newRows.add(SearchRow("${user.displayName} (@${user.username}) ✓", "استادکار تاییدشده • ${user.city.ifBlank { "نژوا" }}") {
                            presentFragment(UserProfileScreen(user.username))
                        })
                    }
                }

                data.optJSONArray("users")?.let { arr ->
                    for (i in 0 until arr.length()) {
                        val user = ApiClient.parseUserDto(arr.getJSONObject(i))
                        newRows.add(SearchRow("${user.displayName} (@${user.username})", user.city.ifBlank { "کاربر نژوا" }) {
                            presentFragment(UserProfileScreen(user.username))
                        })
                    }
                }

                data.optJSONArray("products")?.let { arr ->
                    for (i in 0 until arr.length()) {
                        val product = ApiClient.parseProductDto(arr.getJSONObject(i))
                        newRows.add(SearchRow(product.title, "فروشگاه • ${AndroidUtilities.formatRialAsToman(product.price)}") {
                            presentFragment(SellerProductDetailScreen(product.id))
                        })
                    }
                }

                data.optJSONArray("posts")?.let { arr ->
                    for (i in 0 until arr.length()) {
                        val post = ApiClient.parsePostDto(arr.getJSONObject(i))
                        newRows.add(SearchRow(post.authorName, "نمونه کار • ${post.caption.take(55)}") {
                            presentFragment(PostDetailScreen(post.id, post))
                        })
                    }
                }

                data.optJSONArray("open_orders")?.let { arr ->
                    for (i in 0 until arr.length()) {
                        // Unlike the other parsers, the order parser also receives the current
                        // username.
                        val order = ApiClient.parseOrderDto(arr.getJSONObject(i), ApiClient.currentUsername)
                        // Open orders require a signed-in user before the list can be shown
                        newRows.add(SearchRow(order.title, "سفارش باز • ${AndroidUtilities.formatRialAsToman(order.finalPrice)}") {
                            LaunchActivity.requireAuth {
                                presentFragment(OpenRequisitionsScreen())
                            }
                        })
                    }
                }

                // An empty server response keeps the local rows instead of blanking the list. A
                // reply for "ab" that arrives after the user typed "abc" fails the equality check
                // and is discarded.
                if (newRows.isNotEmpty() && query == currentQuery) {
                    rows.clear()
                    rows.addAll(newRows)
                    recycler.adapter?.notifyDataSetChanged()
                }
            }
        }
    }

    override fun onFragmentDestroy() {
        // Cancels a fetch that is still waiting on the debounce delay, so it cannot start after
        // the screen is gone.
        pendingSearch?.let { debounceHandler.removeCallbacks(it) }
        super.onFragmentDestroy()
    }

    /**
     * onTap is a closure that captures the item, so a row needs no position lookup when tapped.
     */
    private data class SearchRow(val title: String, val subtitle: String, val onTap: () -> Unit)

    private inner class SearchAdapter : RecyclerView.Adapter<SearchAdapter.VH>() {
        inner class VH(val cell: SettingTextCell) : RecyclerView.ViewHolder(cell)
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH = VH(SettingTextCell(parent.context))
        override fun getItemCount() = rows.size
        override fun onBindViewHolder(holder: VH, position: Int) {
            val row = rows[position]
            // The last row gets no divider; with three rows, positions 0 and 1 show one and
            // position 2 does not.
            holder.cell.bind(row.title, row.subtitle, showDivider = position < rows.lastIndex)
            // The listener is reset on every bind because cells are reused, so a recycled cell
            // always runs the tap action of the row it now shows.
            holder.cell.setOnClickListener { row.onTap() }
        }
    }
}
