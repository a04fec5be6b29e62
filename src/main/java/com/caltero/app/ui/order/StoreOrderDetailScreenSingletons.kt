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
val lambda_3: @Composable RowScope.() -> Unit = StoreOrderDetailLambda3.lambda
val lambda_4: @Composable RowScope.() -> Unit = StoreOrderDetailLambda4.lambda
val lambda_5: @Composable RowScope.() -> Unit = StoreOrderDetailLambda5.lambda
val lambda_6: @Composable () -> Unit = StoreOrderDetailLambda6.lambda
val lambda_7: @Composable () -> Unit = StoreOrderDetailLambda7.lambda
}
