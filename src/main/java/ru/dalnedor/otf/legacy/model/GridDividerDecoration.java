/*
 * Gives every grid cell an equal border on all four sides and paints it in the separator colour.
 * getItemOffsets reserves `width` pixels around each child, and onDraw, which runs beneath the
 * items, fills a rectangle grown by that same amount around each laid-out child. Two neighbouring
 * cells therefore show a line twice as thick as the outer edge: at density 2.0 the gap between
 * them is 4 px.
 */
package ru.dalnedor.otf.legacy.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import ru.dalnedor.otf.legacy.ColorManagerLegacy;

/**
 * Draws a line of the separator colour round each cell of a grid.
 */
public class GridDividerDecoration extends RecyclerView.ItemDecoration {
    private final int width;
    private final Paint paint = new Paint();

    public GridDividerDecoration(Context context) {
        // The thickness is one density unit rounded to whole pixels, with a floor of one pixel.
        // For example, 0.75 rounds to 1 and 1.5 rounds to 2, and a density under 0.5 would round
        // to 0 without the max.
        width = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
        paint.setColor(ColorManagerLegacy.getColorSeparatorLine());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(width, width, width, width);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            canvas.drawRect(child.getLeft() - width, child.getTop() - width,
                    child.getRight() + width, child.getBottom() + width, paint);
        }
    }
}
