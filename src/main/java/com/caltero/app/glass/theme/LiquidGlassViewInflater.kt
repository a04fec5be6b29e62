package com.caltero.app.glass.theme

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.caltero.app.glass.view.LiquidGlassButton
import com.caltero.app.glass.view.LiquidGlassCard
import com.caltero.app.glass.view.LiquidGlassSlider
import com.caltero.app.glass.view.LiquidGlassSwitch
import com.caltero.app.glass.view.LiquidGlassTextField
import com.caltero.app.glass.view.LiquidGlassToolbar

/**
 * Custom LayoutInflater.Factory2 to seamlessly swap standard and Material 
 * views with their Liquid Glass counterparts during layout inflation.
 * 
 * Usage: call install(activity) in onCreate before setContentView.
 */
class LiquidGlassViewInflater(
    private val delegate: LayoutInflater.Factory2? = null
) : LayoutInflater.Factory2 {

    companion object {
        @JvmStatic
        fun install(activity: AppCompatActivity) {
            val inflater = LayoutInflater.from(activity)
            val current = inflater.factory2
            // Skips wrapping when this inflater is already installed, so calling install twice
            // does not chain two instances.
            if (current !is LiquidGlassViewInflater) {
                // The previous factory is kept as the delegate so names not mapped here still go
                // through it.
                inflater.factory2 = LiquidGlassViewInflater(current)
            }
        }
    }

    override fun onCreateView(parent: View?, name: String, context: Context, attrs: AttributeSet): View? {
        // A glass view is tried first; only when that yields null does the delegate get the name,
        // and null from both lets the inflater build the view itself.
        return tryCreateLiquidGlassView(name, context, attrs) ?: delegate?.onCreateView(parent, name, context, attrs)
    }

    override fun onCreateView(name: String, context: Context, attrs: AttributeSet): View? {
        return tryCreateLiquidGlassView(name, context, attrs) ?: delegate?.onCreateView(name, context, attrs)
    }

    private fun tryCreateLiquidGlassView(name: String, context: Context, attrs: AttributeSet): View? {
        return try {
            // Names are matched exactly, so a subclass or an unlisted fully qualified name is not
            // swapped.
            when (name) {
                "com.google.android.material.button.MaterialButton",
                "androidx.appcompat.widget.AppCompatButton",
                "Button" -> LiquidGlassButton(context, attrs)

                "com.google.android.material.card.MaterialCardView",
                "androidx.cardview.widget.CardView" -> LiquidGlassCard(context, attrs)

                "com.google.android.material.slider.Slider",
                "SeekBar" -> LiquidGlassSlider(context, attrs)

                "com.google.android.material.switchmaterial.SwitchMaterial",
                "androidx.appcompat.widget.SwitchCompat",
                "Switch" -> LiquidGlassSwitch(context, attrs)

                "com.google.android.material.textfield.TextInputEditText",
                "androidx.appcompat.widget.AppCompatEditText",
                "EditText" -> LiquidGlassTextField(context, attrs)

                "androidx.appcompat.widget.Toolbar",
                "com.google.android.material.appbar.MaterialToolbar" -> LiquidGlassToolbar(context, attrs)

                else -> null
            }
        } catch (t: Throwable) {
            // Any failure while building a glass view, Errors included, is swallowed and the
            // delegate or default inflation builds the original view instead.
            null
        }
    }
}
