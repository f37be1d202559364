/*
 * List view that sets its own layout height to cover all of its items whenever the item count
 * changes between draws.
 */
package ru.dalnedor.otf.legacy.component;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public class ListViewExtended  extends ListView {

    public ListViewExtended(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private ViewGroup.LayoutParams params;
    private int oldCount = 0;

    @Override
    protected void onDraw(Canvas canvas) {
        // Recalculation runs only when the count differs from the last one seen, so
        // setLayoutParams is not repeated on every draw.
        if (getCount() != oldCount) {
            View child = getChildAt(0);
            // Every item is taken to be as tall as the first child plus one pixel: 5 items with a
            // 40 px first child give 205 px; with no child the height becomes 0.
            int height = child != null ? child.getHeight() + 1 : 0;
            oldCount = getCount();
            params = getLayoutParams();
            params.height = getCount() * height;

            setLayoutParams(params);
        }

        super.onDraw(canvas);
    }
}
