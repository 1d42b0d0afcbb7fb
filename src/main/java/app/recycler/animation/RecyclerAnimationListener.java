/*
 * Declares four callbacks for a RecyclerView holder: an add pair and a remove pair, each made of a
 * start notice and a hook that is handed a ViewPropertyAnimatorListener.
 */
package app.recycler.animation;

import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.widget.RecyclerView;

public interface RecyclerAnimationListener {

    void onAddStarting(RecyclerView.ViewHolder holder);

    void onAddAnimationListener(RecyclerView.ViewHolder holder, ViewPropertyAnimatorListener listener);

    void onRemoveStarting(RecyclerView.ViewHolder holder);

    void onRemoveAnimationListener(RecyclerView.ViewHolder holder, ViewPropertyAnimatorListener listener);
}
