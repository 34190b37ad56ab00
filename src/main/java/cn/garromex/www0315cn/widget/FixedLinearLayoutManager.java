/*
 * Catches an IndexOutOfBoundsException thrown by the normal layout pass, logs it and returns. The
 * RecyclerView then skips that pass instead of crashing; other exceptions still propagate.
 */
package cn.garromex.www0315cn.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import cn.garromex.www0315cn.util.Logger;

/**
 * A LinearLayoutManager that survives RecyclerView's "Inconsistency detected" error, thrown when
 * the list behind the adapter changes before the adapter is told.
 */
public class FixedLinearLayoutManager extends LinearLayoutManager {
    public FixedLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // Only the message is logged, not the stack trace.
            Logger.error("FixedLinearLayoutManager: " + e.getMessage());
        }
    }
}
