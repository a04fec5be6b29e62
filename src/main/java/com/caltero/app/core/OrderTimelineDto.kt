/*
 * Immutable data holder for one order timeline entry: an integer id plus five text fields.
 */
package com.caltero.app.core

data class OrderTimelineDto(
    val id: Int,
    val stage: String,
    val title: String,
    val description: String,
    val authorName: String,
    val createdAtLabel: String,
)
