package app.recycler.animation;

import android.support.v4.view.y;
import android.support.v7.widget.RecyclerView;

/**
 * Add and remove each get two hooks, both receiving the same holder.
 */
public interface RecyclerAnimationListener {

    void onAddStarting(RecyclerView.x holder);

    void onAddAnimationListener(RecyclerView.x holder, y listener);

    void onRemoveStarting(RecyclerView.x holder);

    void onRemoveAnimationListener(RecyclerView.x holder, y listener);
}
