/*
 * Immutable record of one active session: device, IP, last activity, current flag.
 */
package com.caltero.app.core

data class ActiveSessionDto(
    val id: String,
    val deviceName: String,
    val locationIp: String,
    val lastActive: String,
    val isCurrent: Boolean,
)
