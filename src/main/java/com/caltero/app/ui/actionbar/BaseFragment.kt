package com.caltero.app.ui.actionbar

import android.content.Context
import android.view.View
import android.widget.Toast

/**
 * Базовый экран. Фрагмент — это View-экран, который размещает
 * [ActionBarLayout]. Жизненный цикл упрощён до create/resume/pause/destroy.
 */
abstract class BaseFragment {

    /** Корневой View фрагмента, созданный в [createView]. */
    var fragmentView: View? = null
        /**
         * Only ActionBarLayout assigns this; onFragmentDestroy clears it.
         */
        internal set

    /** Контейнер, в который фрагмент вставлен. */
    var parentLayout: ActionBarLayout? = null
        internal set

    /**
     * This is checked on every intercepted event while this fragment is on top.
     */
    var isSwipeBackEnabled = true

    /**
     * Does nothing when the fragment is not attached to a layout.
     */
    fun presentFragment(fragment: BaseFragment, removeLast: Boolean = false) {
        parentLayout?.presentFragment(fragment, removeLast)
    }

    fun finishFragment(animated: Boolean = true) {
        parentLayout?.closeLastFragment(animated)
    }

    /**
     * Returning false aborts presentation before createView is called.
     */
    open fun onFragmentCreate(): Boolean = true
    abstract fun createView(context: Context): View
    open fun onResume() {}
    open fun onPause() {}
    /**
     * Overrides should call super so the detached view is released.
     */
    open fun onFragmentDestroy() {
        fragmentView = null
    }

    /** Перерисовать всё из-за смены темы. Вызывается на живых фрагментах. */
    open fun onThemeChanged() {
        fragmentView?.invalidate()
    }

    /** Возвращает true если событие "назад" должно закрыть фрагмент. */
    open fun onBackPressed(): Boolean = true

    fun showToast(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
}
