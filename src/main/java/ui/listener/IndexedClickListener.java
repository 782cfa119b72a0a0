/*
 * Turns a plain View click into a call on a shared Listener, tagged with the sourceId fixed at
 * construction. This lets one listener serve many clickable views through a single method that
 * tells them apart by id.
 */
package ui.listener;

import android.view.View;

/**
 * Stands in for the click listener that the data-binding compiler generates for a bound
 * android:onClick: it hands the click to its binding together with the id of the callback.
 */
public final class IndexedClickListener implements View.OnClickListener {
    final Listener mListener;
    final int mSourceId;

    public IndexedClickListener(Listener listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }

    @Override
    public void onClick(View callbackArg_0) {
        // The clicked view is passed on unchanged.
        mListener._internalCallbackOnItemClick(mSourceId, callbackArg_0);
    }

    public interface Listener {
        void _internalCallbackOnItemClick(int sourceId, View callbackArg_0);
    }
}
