/*
 * Draws one gray divider per row in onDrawOver, which runs after the rows are drawn, so each line
 * is painted over its row's bottom edge; the drawable and its height are made once in the
 * constructor.
 */
package com.example.pc.mp3cutterringtonemaker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a thin line under every row of a RecyclerView but the last, so that rows stand apart.
 */
public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable mDivider;
    private int mHeight;

    public SimpleDividerItemDecoration(Context context) {
        mDivider = new ColorDrawable(ContextCompat.getColor(context, android.R.color.darker_gray));
        // One density-independent pixel rounded to whole pixels and never below 1: density 0.75
        // gives 1, and 2.625 gives 3.
        mHeight = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        // Stops one short of getChildCount, which counts only attached rows, so the last row on
        // screen gets no line.
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int top = child.getBottom() + params.bottomMargin;
            mDivider.setBounds(left, top - mHeight, right, top);
            mDivider.draw(c);
        }
    }
}
