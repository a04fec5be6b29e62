/*
 * Shows the media and files shared in one chat room as a tappable list under a header bar whose
 * back action closes the screen. When the view is built, the room's stored messages are read once
 * and filtered to those with a media URL. Each row then routes a tap to the in-app media viewer or
 * the external browser, depending on the message kind.
 */
package com.caltero.app.ui.screens.chat

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.caltero.app.core.Theme
import com.caltero.app.storage.CalteroStorage
import com.caltero.app.ui.actionbar.BaseFragment
import com.caltero.app.ui.actionbar.LaunchActivity
import com.caltero.app.ui.cells.SettingTextCell
import com.caltero.app.ui.components.AtomicHeaderBar

/**
 * مدیا و فایل‌های مشترک یک گفتگو
 */
class SharedMediaScreen(
    private val peerName: String,
    private val roomId: Int = 0
) : BaseFragment() {

    override fun createView(context: Context): View {
        val rootView = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Theme.colorBg)
            layoutDirection = View.LAYOUT_DIRECTION_RTL
        }

        rootView.addView(
            AtomicHeaderBar(
                context, 
                "رسانه‌ها و فایل‌های گفتگو", 
                peerName, 
                "",
                { finishFragment() }
            )
        )

        // The default roomId of 0, or any non-positive id, yields an empty list. Items are
        // captured here once, so messages stored later appear only after the view is rebuilt.
        val items = if (roomId > 0) {
            CalteroStorage.getMessagesForRoom(roomId).filter { it.mediaUrl.isNotBlank() }
        } else emptyList()

        val list = RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                inner class VH(val cell: SettingTextCell) : RecyclerView.ViewHolder(cell)
                override fun onCreateViewHolder(p: ViewGroup, vt: Int) = VH(SettingTextCell(p.context))
                override fun getItemCount() = items.size
                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, pos: Int) {
                    val msg = items[pos]
                    val vh = holder as VH
                    // The title falls back to the message kind when the file name is blank; for
                    // example, an empty fileName with kind "image" shows "image".
                    vh.cell.bind(msg.fileName.ifBlank { msg.messageKind }, "${msg.timeLabel} • برای مشاهده ضربه بزنید")
                    vh.cell.setOnClickListener {
                        // Only the exact kind "image" opens the in-app viewer, with the message
                        // text passed along. Any other kind hands mediaUrl to the external
                        // browser.
                        if (msg.messageKind == "image") {
                            LaunchActivity.openMediaViewer(msg.mediaUrl, peerName, msg.text)
                        } else {
                            LaunchActivity.openExternalBrowser(msg.mediaUrl)
                        }
                    }
                }
            }
        }
        // Width -1 is MATCH_PARENT; a height of 0 with weight 1 makes the list fill the space left
        // below the header.
        rootView.addView(list, LinearLayout.LayoutParams(-1, 0, 1f))
        return rootView
    }
}
