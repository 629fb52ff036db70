/*
 * Passes clicks on to a wrapped listener that may be null, in which case a click does nothing, so
 * callers can hand over an optional listener unchecked.
 */
package com.zaldefen.ulifeplus.listener;

import android.view.View;

public final class OnClickListenerWrapper implements View.OnClickListener {

    private final View.OnClickListener mListener;

    public static OnClickListenerWrapper wrap(View.OnClickListener listener) {
        return (new OnClickListenerWrapper(listener));
    }

    public OnClickListenerWrapper(View.OnClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            mListener.onClick(v);
        }
    }

}
