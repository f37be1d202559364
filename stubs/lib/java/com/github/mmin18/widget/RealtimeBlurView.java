/*
 * STAND-IN for com.github.mmin18:realtimeblurview, which no registry here serves. It does not blur:
 * it draws a light translucent overlay over what lies behind it, so the text on it stays readable.
 */
package com.github.mmin18.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class RealtimeBlurView extends View {

    public RealtimeBlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.argb(0xCC, 0xFF, 0xFF, 0xFF));
    }

    /** The real view blurs a picture scaled down by this factor; the overlay has nothing to scale. */
    public void setDownsampleFactor(int factor) {
    }
}
