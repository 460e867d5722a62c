/*
 * Button that takes its typeface from the fontName attribute of the CustomFontTextView styleable
 * set, read in both constructors. Value 2 picks the Roboto_Bold string; 1 or any other value,
 * including an absent attribute, picks Roboto_Regular. The chosen string becomes the asset path
 * fonts/<name>.ttf.
 */
package com.evrito.fiber.parameter.Utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.evrito.fiber.parameter.R;

/**
 * <h>CustomFontButton</h>
 * <p>
 * Typeface set to <code>Button</code>.
 */
public class CustomFontButton extends AppCompatButton {
    String customFont;
    /**
     * Only the attribute-taking constructors exist, so this button is built from layout XML or
     * with explicit attributes.
     */
    public CustomFontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        style(context, attrs);
    }

    public CustomFontButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        style(context, attrs);
    }

    private void style(Context context, AttributeSet attrs) {
        @SuppressLint("CustomViewStyleable") TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomFontTextView);
        int fontId = a.getInteger(R.styleable.CustomFontTextView_fontName, 0);
        switch (fontId) {
            case 1:
                customFont = getResources().getString(R.string.Roboto_Regular);
                break;
            case 2:
                customFont = getResources().getString(R.string.Roboto_Bold);
                break;
            default:
                customFont = getResources().getString(R.string.Roboto_Regular);
        }
        // Each instance loads its font from assets again; no typeface is cached between buttons.
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + customFont + ".ttf");
        setTypeface(tf);
        a.recycle();
    }
}
