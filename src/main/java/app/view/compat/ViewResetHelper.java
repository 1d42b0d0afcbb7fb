/*
 * Puts a view's alpha, scale, translation, rotation and pivot back to their defaults and clears
 * the interpolator and start delay on the view's compat animator.
 */
package app.view.compat;

import android.support.v4.view.ViewCompat;
import android.view.View;

public final class ViewResetHelper {

    public static void resetViewState(final View view) {

        // Reset view properties
        ViewCompat.setAlpha(view, 1f);
        ViewCompat.setScaleY(view, 1f);
        ViewCompat.setScaleX(view, 1f);
        ViewCompat.setTranslationY(view, 0f);
        ViewCompat.setTranslationX(view, 0f);
        ViewCompat.setRotation(view, 0f);
        ViewCompat.setRotationY(view, 0f);
        ViewCompat.setRotationX(view, 0f);
        // The pivots use integer division before they are widened to float, so a measured height
        // of 101 puts the pivot at 50, and an unmeasured view with size 0 gets a pivot of 0.
        ViewCompat.setPivotY(view, view.getMeasuredHeight() / 2);
        ViewCompat.setPivotX(view, view.getMeasuredWidth() / 2);

        // Reset view animation

        ViewCompat.animate(view).setInterpolator(null).setStartDelay(0);
    }
}
