/*
 * Text view that draws its text in the typeface from the bundled asset fonts/HelveticaNeue.ttf,
 * applied at inflation time.
 */
package ru.dalnedor.otf.legacy.component;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.Log;

public class BZTextViewHelveticaNeue  extends AppCompatTextView {
    /**
     * No font is applied here, so a view created in code with only a Context shows the default
     * typeface until setCustomFont runs.
     */
    public BZTextViewHelveticaNeue(Context context) {
        super(context);
    }

    public BZTextViewHelveticaNeue(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context, attrs);
    }

    public BZTextViewHelveticaNeue(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setCustomFont(context, attrs);
    }

    /**
     * Loads the font anew on every call; if createFromAsset throws, the error is logged under the
     * tag "otf" and false is returned without touching the view.
     */
    public boolean setCustomFont(Context context, AttributeSet attrs) {
        Typeface tf = null;
        try {
            tf = Typeface.createFromAsset(context.getAssets(), "fonts/HelveticaNeue.ttf");
        } catch (Exception e) {
            Log.e("otf", "Could not get typeface: "+e.getMessage());
            return false;
        }

        setTypeface(tf);
        return true;
    }
}
