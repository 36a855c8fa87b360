/*
 * Stand-in for Google Mobile Ads' NativeExpressAdView, which is not served here and is not
 * rebuilt: the same empty view as the AdView stand-in, which keeps its size and unit id and never
 * loads an ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;

public class NativeExpressAdView extends AdView {

    public NativeExpressAdView(Context context) {
        super(context);
    }

    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
