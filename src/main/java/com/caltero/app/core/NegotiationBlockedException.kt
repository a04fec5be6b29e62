package com.caltero.app.core

/** The server refused a negotiation message; the message is the server's text for the user. */
class NegotiationBlockedException(message: String) : Exception(message)
