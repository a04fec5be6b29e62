package com.caltero.app.ui.order

/**
 * Click handler for seller product cards that does nothing.
 */
private object SellerProductCardNoOp : Function0<Unit> { override fun invoke() {} }
