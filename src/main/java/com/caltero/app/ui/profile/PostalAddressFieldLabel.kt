package com.caltero.app.ui.profile

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Residence / workshop postal address field label
val PostalAddressFieldLabel: @Composable () -> Unit = {
    Text("آدرس پستی دقیق محل سکونت / کارگاه")
}
