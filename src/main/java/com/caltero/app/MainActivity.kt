package com.caltero.app

/**
 * Launcher activity in the app package; all behaviour comes from the ui layer's MainActivity.
 */
class MainActivity : com.caltero.app.ui.MainActivity()
