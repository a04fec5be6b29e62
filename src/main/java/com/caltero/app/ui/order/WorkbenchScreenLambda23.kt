package com.caltero.app.ui.order

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal object WorkbenchScreenLambda23 {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Empty-list placeholder for a lazy list. The receiver is LazyItemScope, so it can only be
        // invoked inside an item block of a LazyColumn or LazyRow.
        EmptyStateBox(
            "\u0633\u0641\u0627\u0631\u0634 \u062f\u0631 \u062d\u0627\u0644 \u0627\u0646\u062c\u0627\u0645\u06cc \u0628\u0627 \u0627\u06cc\u0646 \u0641\u06cc\u0644\u062a\u0631 \u0646\u062f\u0627\u0631\u06cc\u062f",
            "\u0633\u0641\u0627\u0631\u0634\u200c\u0647\u0627\u06cc \u062a\u0627\u06cc\u06cc\u062f \u0634\u062f\u0647\u060c \u067e\u0627\u0631\u0686\u0647\u200c\u0647\u0627\u06cc \u062f\u0631 \u0645\u0633\u06cc\u0631 \u0648 \u062f\u0631 \u062d\u0627\u0644 \u062f\u0648\u062e\u062a \u062f\u0631 \u0627\u06cc\u0646 \u0628\u062e\u0634 \u0642\u0631\u0627\u0631 \u0645\u06cc\u200c\u06af\u06cc\u0631\u0646\u062f."
        )
    }
}
