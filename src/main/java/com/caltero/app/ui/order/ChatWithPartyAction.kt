package com.caltero.app.ui.order

/**
 * Starts a chat, passing the party's username and display name.
 */
private class ChatWithPartyAction(
    private val onChat: (String, String) -> Unit,
    private val username: String,
    private val name: String
) : () -> Unit {
    override fun invoke() {
        onChat(username, name)
    }
}
