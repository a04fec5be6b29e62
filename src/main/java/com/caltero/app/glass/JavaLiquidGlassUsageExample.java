package com.caltero.app.glass;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.caltero.app.glass.contrast.LegibilityEngine;
import com.caltero.app.glass.core.GlassConfig;
import com.caltero.app.glass.core.GlassLevel;
import com.caltero.app.glass.core.GlassMaterial;
import com.caltero.app.glass.motion.LiquidMotion;
import com.caltero.app.glass.view.LiquidGlassButton;
import com.caltero.app.glass.view.LiquidGlassCard;
import com.caltero.app.glass.view.LiquidGlassDialog;
import com.caltero.app.glass.view.LiquidGlassLayout;
import com.caltero.app.glass.view.LiquidGlassSlider;
import com.caltero.app.glass.view.LiquidGlassSwitch;
import com.caltero.app.glass.view.LiquidGlassTextField;

import kotlin.Unit;

public class JavaLiquidGlassUsageExample {

    public static FrameLayout buildSampleGlassContainer(Context context) {

        // 1. Initialize LiquidGlassLayout + Config
        LiquidGlassLayout glassLayout = new LiquidGlassLayout(context);
        // The arguments are positional, so their order must match the GlassConfig constructor
        // exactly. Swapping two floats or two booleans still compiles but changes the look.
        glassLayout.setConfig(new GlassConfig(
            GlassMaterial.REGULAR,
            GlassLevel.RAISED,
            48f,
            32f,
            0.4f,
            0.25f,
            0.7f,
            Color.argb(20, 255, 255, 255),
            Color.argb(60, 255, 255, 255),
            3.5f,
            true,
            true,
            false,
            false,
            true
        ));

        // 2. Create standard button and set click
        LiquidGlassButton button = new LiquidGlassButton(context);
        button.setText("تایید و ادامه (Java)");
        button.setVariant(LiquidGlassButton.ButtonVariant.FILLED);
        button.setPressScale(1.08f);
        // A new TextView and a new dialog are built on every click, so repeated taps each show a
        // separate dialog.
        button.setOnClickListener(v -> {
            // Show glass dialog from Java
            TextView messageView = new TextView(context);
            messageView.setText("پیام تایید دیالوگ شیشه‌ای از کدهای جاوا");
            messageView.setTextColor(Color.WHITE);
            messageView.setPadding(32, 32, 32, 32);

            // The clicked view v is passed through to the dialog along with the message view.
            LiquidGlassDialog dialog = new LiquidGlassDialog(
                context,
                messageView,
                false,
                v
            );
            dialog.show();
        });
        // Children are added in this order, which is the order they are attached to the glass
        // layout.
        glassLayout.addView(button);

        // 3. Create standalone standard glass card
        LiquidGlassCard glassCard = new LiquidGlassCard(context);
        TextView cardText = new TextView(context);
        cardText.setText("کارت شیشه‌ای ساخته شده با جاوا");
        cardText.setTextSize(16f);
        LegibilityEngine.applyToTextView(cardText, null, 0, 0, 200, 50);
        glassCard.addView(cardText);
        glassLayout.addView(glassCard);

        // 4. Create standard text field
        LiquidGlassTextField textField = new LiquidGlassTextField(context);
        textField.setHint("متن جست‌وجو...");
        textField.setGlowOnFocus(true);
        glassLayout.addView(textField);

        // 5. Create standard switch
        LiquidGlassSwitch switchWidget = new LiquidGlassSwitch(context);
        switchWidget.setChecked(true);
        // The listener is a Kotlin function type that returns Unit, so a Java lambda must return
        // Unit.INSTANCE explicitly. Without it the lambda does not compile.
        switchWidget.setOnCheckedChangeListener((v, checked) -> {
            return Unit.INSTANCE;
        });
        glassLayout.addView(switchWidget);

        // 6. Create standard slider
        LiquidGlassSlider sliderWidget = new LiquidGlassSlider(context);
        sliderWidget.setValue(0.75f);
        // Same rule as the switch: the Kotlin callback expects Unit, so the lambda returns
        // Unit.INSTANCE even though it does nothing with the value.
        sliderWidget.setOnValueChangedListener((v, val) -> {
            return Unit.INSTANCE;
        });
        glassLayout.addView(sliderWidget);

        // 7. Create View and attach press feedback
        View interactiveTile = new View(context);
        LiquidMotion.attachPressFeedback(interactiveTile, 1.06f, 200f, 0.5f);
        glassLayout.addView(interactiveTile);

        // Returning the LiquidGlassLayout as a FrameLayout requires it to be a FrameLayout
        // subclass.
        return glassLayout;
    }
}
