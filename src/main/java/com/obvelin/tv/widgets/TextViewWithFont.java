/*
 * A text view whose font and style come from the custom font attributes. Each constructor keeps
 * the context and calls init. init reads both attributes, picks an asset font through
 * initializeFont and applies it through applyTypeface.
 */
package com.obvelin.tv.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.obvelin.tv.R;

public class TextViewWithFont extends AppCompatTextView {

    private int TYPE_NORMAL = 0;

    private int fontType;
    private Context context;

    public TextViewWithFont(Context context) {
        super(context);
        this.context = context;
        init(null, 0);
    }

    public TextViewWithFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(attrs, 0);
    }

    public TextViewWithFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.font, defStyle, 0);

        // Index 0 selects the font file and defaults to 1. Index 1 selects the style and defaults
        // to TYPE_NORMAL.
        int font =a.getInt(0, 1);
        fontType = a.getInt(1, TYPE_NORMAL);

        // The TypedArray is released once both values are read, before any font is loaded.
        a.recycle();
        Typeface typeface =  initializeFont(font);
        applyTypeface(typeface);

    }

    public Typeface initializeFont(int font){
        Typeface typeface;
        // 2 selects bold.ttf and 4 selects the icon font file. Any other value, including the
        // default 1, selects normal.ttf. All three load through the application context's assets.
        if(font==2){
            typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "bold.ttf");
        }else if(font==4){
            typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fontawesome-webfont.ttf");
        }else{
            typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "normal.ttf");
        }
        return typeface;
    }

    public void applyTypeface(Typeface typeface){
        // Style codes 0, 1 and 2 map to NORMAL, BOLD and ITALIC, and any other value sets the font
        // with no style. For example, font 2 with style 1 draws bold.ttf with BOLD.
        if (fontType == TYPE_NORMAL){
            setTypeface(typeface, Typeface.NORMAL);
        } else if(fontType==1){
            setTypeface(typeface, Typeface.BOLD);
        } else if(fontType ==2){
            setTypeface(typeface, Typeface.ITALIC);
        } else {
            setTypeface(typeface);
        }
    }
}
