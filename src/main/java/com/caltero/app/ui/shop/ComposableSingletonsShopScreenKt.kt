package com.caltero.app.ui.shop

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caltero.app.ui.theme.CalteroUiUx

/**
 * Shared composable content used by ShopScreen that captures no state:
 * button labels, dialog titles and text-field labels.
 */
object ComposableSingletonsShopScreenKt {

    // Content lambdas without captured state, created once and reused
    internal val lambda_1: @Composable () -> Unit = @Composable {
        Spacer(modifier = Modifier.height(4.dp))
    }

    internal val lambda_2: @Composable RowScope.() -> Unit = @Composable {
        Text("مشاهده جزئیات", color = CalteroUiUx.textMain, fontSize = 13.sp, fontWeight = FontWeight.Bold)
    }

    internal val lambda_3: @Composable RowScope.() -> Unit = @Composable {
        Text("افزودن به سبد خرید", color = androidx.compose.ui.graphics.Color.White, fontSize = 13.5.sp, fontWeight = FontWeight.Bold)
    }

    internal val lambda_4: @Composable RowScope.() -> Unit = @Composable {
        Text("بازگشت به فروشگاه", color = androidx.compose.ui.graphics.Color.White)
    }

    internal val lambda_5: @Composable LazyItemScope.() -> Unit = @Composable {
        Spacer(Modifier.height(4.dp))
    }

    internal val lambda_6: @Composable RowScope.() -> Unit = @Composable {
        Text("شروع خرید حضوری", color = androidx.compose.ui.graphics.Color.White, fontSize = 13.5.sp)
    }

    internal val lambda_7: @Composable RowScope.() -> Unit = @Composable {
        Text("ادامه سفارش آنلاین", color = androidx.compose.ui.graphics.Color.White, fontSize = 13.5.sp)
    }

    internal val lambda_8: @Composable RowScope.() -> Unit = @Composable {
        Text("ثبت سفارش و ارسال به فروشگاه", color = androidx.compose.ui.graphics.Color.White)
    }

    internal val lambda_9: @Composable RowScope.() -> Unit = @Composable {
        Text("پرداخت با درگاه امن", color = androidx.compose.ui.graphics.Color.White)
    }

    internal val lambda_10: @Composable () -> Unit = @Composable {
        Text("حذف محصول از فروشگاه", color = CalteroUiUx.textMain, fontSize = 16.sp, fontWeight = FontWeight.Bold)
    }

    internal val lambda_11: @Composable RowScope.() -> Unit = @Composable {
        Text("انصراف", color = CalteroUiUx.text3)
    }

    internal val lambda_12: @Composable () -> Unit = @Composable {
        Text("سفارش دوخت اختصاصی این اثر", color = CalteroUiUx.textMain, fontSize = 16.sp, fontWeight = FontWeight.Bold)
    }

    internal val lambda_13: @Composable () -> Unit = @Composable {
        Text("عنوان سفارش (اختیاری)", color = CalteroUiUx.text3, fontSize = 11.sp)
    }

    internal val lambda_14: @Composable () -> Unit = @Composable {
        Text("توضیحات و اندازه\u200cها (رنگ، سایز، تغییرات موردنظر)", color = CalteroUiUx.text3, fontSize = 11.sp)
    }
}
