package app.view.compat;

import android.support.v4.view.t;
import android.view.View;
import android.view.animation.Interpolator;

public final class ViewResetHelper {

    public static void resetViewState(final View view) {

        // Reset view properties
        t.c(view, 1f);
        t.h(view, 1f);
        t.g(view, 1f);
        t.b(view, 0f);
        t.a(view, 0f);
        t.d(view, 0f);
        t.f(view, 0f);
        t.e(view, 0f);
        // Measured size is 0 before the first layout pass, so until then the pivot sits at the
        // corner.
        t.j(view, view.getMeasuredHeight() / 2);
        t.i(view, view.getMeasuredWidth() / 2);

        // Reset view animation

        t.n(view).a((Interpolator) null).b(0);
    }
}
