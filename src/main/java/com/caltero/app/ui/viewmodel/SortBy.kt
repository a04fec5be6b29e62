package com.caltero.app.ui.viewmodel

/**
 * Sort keys for a list screen; adding a value means every exhaustive when over it must handle the
 * new case.
 */
enum class SortBy { MatchScore, Rating, CompletedOrders, Distance, Price }
