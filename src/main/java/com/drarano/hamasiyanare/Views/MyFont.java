/*
 * A TextView that, on inflation from layout attributes, replaces its typeface with a font file
 * loaded from the app's assets.
 */
package com.drarano.hamasiyanare.Views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyFont extends TextView {



    public MyFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "abc.ttf"));
    }
}
