/*
 * Lets the user search tailors by username, name or city and open a chat with the chosen one. A
 * tap on the button trims the query, sends it to the tailor search endpoint and rebuilds the
 * result list from the response. Tapping a result asks the server for that user's chat room. The
 * returned dialog is saved to local storage, and the search screen is then replaced by the chat
 * screen for that room id.
 */
package com.caltero.app.ui.screens.chat

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import com.caltero.app.core.ApiClient
import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.Theme
import com.caltero.app.storage.CalteroStorage
import com.caltero.app.ui.actionbar.BaseFragment
import com.caltero.app.ui.cells.SettingTextCell
import com.caltero.app.ui.components.AtomicHeaderBar
import com.caltero.app.ui.components.AtomicInputBox
import com.caltero.app.ui.components.PillActionButton

/**
 * شروع گفتگوی جدید
 */
class StartNewChatScreen : BaseFragment() {

    override fun createView(context: Context): View {
        val rootView = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Theme.colorBg)
            layoutDirection = View.LAYOUT_DIRECTION_RTL
        }

        rootView.addView(
            AtomicHeaderBar(
                context, 
                "شروع گفتگوی جدید", 
                "نام کاربری یا نام خیاط را وارد کنید", 
                "",
                { finishFragment() }
            )
        )

        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(AndroidUtilities.dp(16f), AndroidUtilities.dp(14f), AndroidUtilities.dp(16f), AndroidUtilities.dp(24f))
        }

        val qIn = AtomicInputBox(context, "نام کاربری یا شهر (مثال: sample_tailor)")
        val resultsWrap = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        
        val searchBtn = PillActionButton(context, "جستجو و شروع گفتگو", PillActionButton.Style.ACCENT) {
            // Trims spaces and strips one leading "@"; for example, " @sample_tailor " becomes
            // "sample_tailor". A blank query sends no request.
            val query = qIn.editText.text.toString().trim().removePrefix("@")
            if (query.isNotBlank()) {
                // The query is searched in usernames and names, and tailors are included whether
                // verified or not.
                ApiClient.fetchTailors(verifiedOnly = false, query = query) { res ->
                    resultsWrap.removeAllViews()
                    // Earlier results are cleared before each response is drawn. A failed search
                    // leaves the list empty with no message, because getOrNull returns null.
                    res.getOrNull()?.forEach { dto ->
                        val itemCell = SettingTextCell(context)
                        itemCell.bind(dto.displayName, "@${dto.username} • ${dto.city}")
                        itemCell.setOnClickListener {
                            // A failed room request does nothing: no dialog is saved and the
                            // screen stays open.
                            ApiClient.openChatRoom(userId = dto.id, username = dto.username) { roomRes ->
                                roomRes.getOrNull()?.let { dialog ->
                                    CalteroStorage.saveDialogs(listOf(dialog), false)
                                    // removeLast drops this search screen, so going back from
                                    // the chat skips it.
                                    presentFragment(OrderChatScreen(roomId = dialog.roomId), removeLast = true)
                                }
                            }
                        }
                        resultsWrap.addView(itemCell)
                    }
                }
            }
        }
        
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT; the button below gets a fixed 48dp height
        // instead.
        content.addView(qIn, LinearLayout.LayoutParams(-1, -2).apply { bottomMargin = AndroidUtilities.dp(10f) })
        content.addView(searchBtn, LinearLayout.LayoutParams(-1, AndroidUtilities.dp(48f)).apply { bottomMargin = AndroidUtilities.dp(14f) })
        // Rows are added and removed here on every search, while the input box and button stay in
        // place above.
        content.addView(resultsWrap)

        rootView.addView(content)
        return rootView
    }
}
