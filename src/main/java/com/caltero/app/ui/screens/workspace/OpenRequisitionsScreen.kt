/*
 * Shows a right-to-left screen listing requisition orders, either the open ones or the archived
 * ones depending on the constructor flag, with a header bar, a list and an empty-state label. The
 * list is first filled from locally stored orders of the matching role. For the open view it is
 * then replaced by server results, minus any ids archived locally, and those results are saved.
 * Every change to the shared orders list is followed by an adapter refresh and an update of the
 * empty label. Tapping a row opens a bottom sheet that leads to bidding, order details, or
 * toggling archive state with a reload.
 */
package com.caltero.app.ui.screens.workspace

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.ApiClient
import com.caltero.app.core.OrderDto
import com.caltero.app.core.Theme
import com.caltero.app.storage.CalteroStorage
import com.caltero.app.ui.actionbar.BaseFragment
import com.caltero.app.ui.cells.TailorWorkOrderCell
import com.caltero.app.ui.components.AtomicHeaderBar
import com.caltero.app.ui.components.BottomSheet

/**
 * Tailor-facing feed of open customer requisitions (or archived ones when [showArchived]),
 * from which a bid can be submitted.
 */
class OpenRequisitionsScreen(private val showArchived: Boolean = false) : BaseFragment() {

    /**
     * Backing list that the adapter reads directly; both the local load and the network callback
     * clear and refill it in place.
     */
    private val orders = mutableListOf<OrderDto>()
    /**
     * Assigned in createView before reload runs, so calling reload before createView would throw
     * on these lateinit fields.
     */
    private lateinit var recycler: RecyclerView
    private lateinit var emptyTv: TextView

    override fun createView(context: Context): View {
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Theme.colorBg)
            this.layoutDirection = View.LAYOUT_DIRECTION_RTL
        }

        root.addView(
            AtomicHeaderBar(
                context = context,
                title = if (showArchived) "درخواست‌های بایگانی‌شده" else "فرصت‌های دوخت آزاد مشتریان",
                subtitle = "ارسال پیشنهاد قیمت و زمان برای سفارش‌های بدون خیاط",
                leftActionText = "مناقصات RFx",
                onBack = { finishFragment() },
                onAction = { presentFragment(TailoringRequestsHubScreen(0)) },
            ),
        )

        recycler = RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = ReqAdapter()
        }
        // A height of 0 with weight 1 lets the list take whatever height the header and the empty
        // label leave over.
        val params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            0,
            1f
        )
        root.addView(recycler, params)

        emptyTv = TextView(context).apply {
            text = "سفارش آزادی در حال حاضر موجود نیست."
            typeface = AndroidUtilities.fontRegular
            setTextColor(Theme.colorTextMuted)
            gravity = Gravity.CENTER
            visibility = View.GONE
            setPadding(0, AndroidUtilities.dp(40f), 0, AndroidUtilities.dp(40f))
        }
        root.addView(emptyTv)

        // Runs only after recycler and emptyTv are assigned, because reload touches both.
        reload(context)
        return root
    }

    fun reload(context: Context) {
        orders.clear()

        // Load persisted orders matching the target role
        val role = if (showArchived) "archived_requisition" else "open_requisition"
        // Stored orders are shown at once, so the screen has content before any network reply
        // arrives.
        orders.addAll(CalteroStorage.getOrdersByRole(role))
        recycler.adapter?.notifyDataSetChanged()
        emptyTv.visibility = if (orders.isEmpty()) View.VISIBLE else View.GONE

        // The archived view is built from local storage alone; only the open view asks the server.
        if (!showArchived) {
            ApiClient.fetchOpenRequisitions { result ->
                result.onSuccess { body ->
                    val results = body.optJSONArray("results") ?: return@onSuccess
                    // Archived ids are read when the reply arrives, so an item archived while the
                    // request was in flight is still left out.
                    val archivedIds = CalteroStorage.getOrdersByRole("archived_requisition").map { it.id }.toSet()
                    val fetched = (0 until results.length()).map { i ->
                        val json = results.getJSONObject(i)
                        val parsed = ApiClient.parseOrderDto(json, ApiClient.currentUsername)
                        // The role is forced so that later local lookups for open requisitions
                        // find these saved orders.
                        parsed.copy(role = "open_requisition")
                    }.filter { it.id !in archivedIds } // orders archived locally stay archived
                    CalteroStorage.saveOrders(fetched)
                    orders.clear()
                    orders.addAll(fetched)
                    recycler.adapter?.notifyDataSetChanged()
                    emptyTv.visibility = if (orders.isEmpty()) View.VISIBLE else View.GONE
                }
            }
        }
    }

    private inner class ReqAdapter : RecyclerView.Adapter<ReqAdapter.VH>() {
        inner class VH(val cell: TailorWorkOrderCell) : RecyclerView.ViewHolder(cell)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val cell = TailorWorkOrderCell(parent.context)
            return VH(cell)
        }

        override fun getItemCount() = orders.size

        override fun onBindViewHolder(holder: VH, position: Int) {
            val item = orders[position]
            holder.cell.bind(item, requisitionMode = true, selected = false)
            // The listener is set again on each bind because cells are recycled; it captures the
            // item for the current position.
            holder.cell.setOnClickListener {
                val ctx: Context = holder.cell.context
                BottomSheet(
                    context = ctx,
                    title = item.title,
                    items = listOf(
                        BottomSheet.SheetItem(
                            label = "ارسال پیشنهاد قیمت و زمان (اعلام آمادگی)",
                            subtitle = AndroidUtilities.formatRialAsToman(item.finalPrice),
                            isAccent = true
                        ),
                        BottomSheet.SheetItem("مشاهده جزئیات کامل سفارش"),
                        BottomSheet.SheetItem(if (showArchived) "خروج از بایگانی" else "انتقال به بایگانی"),
                    ),
                    onItemClick = { which ->
                        when (which) {
                            // which is the index in the items list above: 0 submits a bid, 1 opens
                            // full details, 2 toggles archiving.
                            0 -> presentFragment(SubmitBidOrderScreen(item))
                            1 -> presentFragment(TailorOrderManageScreen(item.id))
                            2 -> {
                                // Passing !showArchived moves the item into the archive from the
                                // open view and out of it from the archived view; the reload then
                                // drops it from the current list.
                                CalteroStorage.moveRequisitionsArchive(setOf(item.id), !showArchived)
                                reload(ctx)
                            }
                        }
                    },
                ).show()
            }
        }
    }
}
