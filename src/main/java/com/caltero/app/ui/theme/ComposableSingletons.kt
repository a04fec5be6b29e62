package com.caltero.app.ui.theme

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.caltero.app.R

/**
 * Holds composable lambdas as single stored values so each is built once rather than recreated on
 * every recomposition.
 */
internal object ComposableSingletons {

    //region -------------------- CalteroUiUx file --------------------
    internal object CalteroUiUxKt {

        // Large red heart icon shown inside an AnimatedVisibility.
        internal val lambda_1: @Composable AnimatedVisibilityScope.() -> Unit = {
            Icon(
                painter = painterResource(id = R.drawable.ic_heart),
                contentDescription = null,
                modifier = Modifier.size(92.dp),
                tint = CalteroUiUx.Red
            )
        }
    }
    //endregion
}
