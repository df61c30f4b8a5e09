/*
 * CoordinatorLayout behavior that slides a FloatingActionButton down while content scrolls toward
 * its end and back while it scrolls the other way. onStartNestedScroll accepts only vertical
 * nested scrolls, so onNestedScroll receives only those. CoordinatorLayout needs the (Context,
 * AttributeSet) constructor to create the behavior when it is named in layout XML.
 */
package com.RenleNor.MP3MusicDownloader.custom_view;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.LinearInterpolator;

public class ScrollAwareFABBehavior extends FloatingActionButton.Behavior {
    public ScrollAwareFABBehavior(Context context, AttributeSet attributeSet) {
        super();
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int nestedScrollAxes) {
        // This is an equality test, not a bit test, so a scroll whose axes include both vertical
        // and horizontal is refused.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);


          // Example: a 56-pixel button with a 16-pixel bottom margin is translated down by 72. A
          // dyConsumed of zero leaves the button where it is.
          if (dyConsumed > 0) {
            ViewPropertyAnimator animator = child.animate();
            int childHeight = child.getHeight();
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
            int marginBottom = params.bottomMargin;
            animator.translationY(childHeight + marginBottom).setInterpolator(new LinearInterpolator()).start();
        } else if (dyConsumed < 0) {
            // User scrolled up
            child.animate().translationY(0).setInterpolator(new LinearInterpolator()).start();
        }
    }


}
