/*
 * Draws the line_divider drawable under each visible RecyclerView child, spanning the list's width
 * inside its left and right padding.
 */
package com.RenleNor.MP3MusicDownloader.custom_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.RenleNor.MP3MusicDownloader.R;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider ;

    public DividerItemDecoration(Context context) {
        divider = ContextCompat.getDrawable(context, R.drawable.line_divider);

    }

    /**
     * onDrawOver paints after the items, so each divider lies on top of any item content it
     * overlaps.
     */
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // Example: a child bottom of 200 with bottomMargin 8 and a 2-pixel-high drawable gives
            // bounds from 208 to 210. The last child gets a divider too.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
}
