package com.caltero.app.ui.order

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Each content lambda is held once, so every recomposition passes the same instance. RowScope
 * entries only fit Row-scoped slots such as button content.
 */
internal object StoreOrderDetailScreenSingletons {
val lambda_1: @Composable RowScope.() -> Unit = StoreOrderDetailLambda1.lambda
val lambda_2: @Composable LazyItemScope.() -> Unit = StoreOrderDetailLambda2.lambda
val statusAndShipmentButtonContent: @Composable RowScope.() -> Unit = StoreOrderStatusAndShipmentButtonContent.lambda
val cancelOrderButtonLabel: @Composable RowScope.() -> Unit = StoreOrderCancelButtonLabel.lambda
val statusDialogCancelLabel: @Composable RowScope.() -> Unit = StoreOrderStatusDialogCancelLabel.lambda
val statusDialogTitle: @Composable () -> Unit = StoreOrderStatusDialogTitle.lambda
val trackingCodeFieldLabel: @Composable () -> Unit = StoreOrderTrackingCodeFieldLabel.lambda
}
