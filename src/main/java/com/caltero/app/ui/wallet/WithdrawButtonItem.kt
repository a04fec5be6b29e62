package com.caltero.app.ui.wallet

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.caltero.app.repository.CalteroRepository
import com.caltero.app.ui.theme.CalteroUiUx

/**
 * This is the lazy-list item that holds the submit button. It passes the same state holders to the
 * action and the label, so validation, submission and the spinner all see one isSubmitting flag.
 */
@Suppress("UNUSED_ANONYMOUS_PARAMETER", "ktlint:standard:function-naming")
internal class WithdrawButtonItem(
    val isSubmitting: MutableState<Boolean>,
    val context: Context,
    val availableBalanceToman: Long,
    val repo: CalteroRepository,
    val amountToman: MutableState<String>,
    val cardNumber: MutableState<String>,
    val sheba: MutableState<String>,
    val holderName: MutableState<String>,
    val onNavigateBack: () -> Unit,
) :
    @Composable
    LazyItemScope.() -> Unit {
    @Composable
    override fun LazyItemScope.invoke() {
        Button(
            onClick =
                WithdrawSubmitAction(
                    context,
                    availableBalanceToman,
                    repo,
                    amountToman,
                    cardNumber,
                    sheba,
                    holderName,
                    isSubmitting,
                    onNavigateBack,
                ),
            modifier = Modifier
                .fillMaxWidth()
                .height(50.dp),
            enabled = !withdrawSubmitting(isSubmitting),
            shape = RoundedCornerShape(16.dp),
            colors =
                ButtonDefaults.buttonColors(
                    containerColor = CalteroUiUx.purple,
                ),
            content = WithdrawButtonLabel(isSubmitting),
        )
    }
}
