package com.caltero.app.ui.viewmodel

import androidx.lifecycle.viewModelScope
import com.caltero.app.CalteroApiClient
import com.caltero.app.models.NotificationItem
import com.caltero.app.repository.CalteroRepository
import kotlinx.coroutines.launch
import org.json.JSONObject

class NotificationViewModel(
    private val repository: CalteroRepository
) : BaseViewModel<NotificationState, NotificationEvent, NotificationEffect>() {
    
    /**
     * Cached list that the mark and delete events update locally; rendered state only carries it
     * after a successful load.
     */
    internal var _notifications: List<NotificationItem> = emptyList()
    
    override fun initialState(): NotificationState = NotificationState.Loading
    
    /**
     * Network work is launched from here and finishes later through setState, so the returned
     * state is only the immediate one.
     */
    override fun reduce(state: NotificationState, event: NotificationEvent): NotificationState {
        return when (event) {
            is NotificationEvent.LoadNotifications -> {
                loadNotifications()
                NotificationState.Loading
            }
            
            is NotificationEvent.MarkAsRead -> {
                markAsRead(event.notificationId)
                // Optimistic update applied before the server answers; the error callback in
                // markAsRead reverts just this id.
                _notifications = _notifications.map { notif ->
                    if (notif.id == event.notificationId) notif.copy(isRead = true)
                    else notif
                }
                NotificationState.MarkedAsRead(event.notificationId)
            }
            
            is NotificationEvent.MarkAllAsRead -> {
                markAllAsRead()
                _notifications = _notifications.map { it.copy(isRead = true) }
                NotificationState.AllMarkedAsRead
            }
            
            is NotificationEvent.DeleteNotification -> {
                // Only the cached list changes; the current state is returned as is, so nothing is
                // re-emitted and the server is not called.
                _notifications = _notifications.filterNot { it.id == event.notificationId }
                state
            }
            
            is NotificationEvent.RefreshNotifications -> {
                // Unlike LoadNotifications, keeps showing the current state until the fetch
                // finishes.
                loadNotifications()
                state
            }
        }
    }
    
    private fun loadNotifications() {
        viewModelScope.launch {
            repository.fetchNotifications { notifications, error ->
                if (error == null) {
                    // Unread count is computed from this result, so any earlier optimistic flags
                    // are replaced by server data.
                    _notifications = notifications.toMutableList()
                    val unreadCount = notifications.count { !it.isRead }
                    setState(NotificationState.Loaded(_notifications, unreadCount))
                } else {
                    // On failure the cached list is kept, so a later mark or delete still works on
                    // the last loaded items.
                    setState(NotificationState.Error(error))
                }
            }
        }
    }
    
    private fun markAsRead(notificationId: Int) {
        viewModelScope.launch {
            repository.api.markNotificationRead(notificationId, object : CalteroApiClient.Callback<JSONObject> {
                override fun onSuccess(result: JSONObject) {
                    // Already updated in reduce
                }
                override fun onError(error: String) {
                    // Undo the optimistic read flag
                    _notifications = _notifications.map { notif ->
                        if (notif.id == notificationId) notif.copy(isRead = false)
                        else notif
                    }
                }
            })
        }
    }
    
    private fun markAllAsRead() {
        viewModelScope.launch {
            repository.api.markAllNotificationsRead(object : CalteroApiClient.Callback<JSONObject> {
                override fun onSuccess(result: JSONObject) {
                    // Already updated in reduce
                }
                override fun onError(error: String) {
                    // Undo the optimistic read flags
                    _notifications = _notifications.map { it.copy(isRead = false) }
                }
            })
        }
    }
    
    override fun handleEffect(effect: NotificationEffect) {}
}
