package com.caltero.app.ui.navigation

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.navigation.NavHostController
import com.caltero.app.ui.actionbar.ActionBarLayout
import com.caltero.app.ui.actionbar.BaseFragment

/**
 * Shows a fragment screen of ui/screens as a route: an ActionBarLayout rooted at [create]'s
 * fragment. Back closes the fragments pushed inside it first, then leaves the route, as does the
 * root fragment closing itself.
 */
@Composable
internal fun FragmentScreen(navController: NavHostController, create: () -> BaseFragment) {
    val context = LocalContext.current
    val layout = remember {
        ActionBarLayout(context).apply {
            setRootFragment(create())
            onRootClose = { if (navController.previousBackStackEntry != null) navController.popBackStack() }
        }
    }
    BackHandler {
        if (layout.onBackPressed()) return@BackHandler
        if (navController.previousBackStackEntry != null) navController.popBackStack()
        else (context as? android.app.Activity)?.finish()
    }
    DisposableEffect(layout) {
        onDispose { layout.clearStack() }
    }
    AndroidView(factory = { layout }, modifier = Modifier.fillMaxSize())
}
