/*
 * Overlay panel inflated from its own layout with a progress spinner and one line of text.
 * showLoading and showDesc make the panel visible with or without the spinner, and hide sets the
 * whole panel GONE. Each method checks the current visibility first and changes only what differs.
 */
package android.zaldefen.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldefen.ulifeplus.R;

public class CoverView extends RelativeLayout {
    private ProgressBar mPbLoading;
    private TextView mTxtDesc;

    public CoverView(Context context) {
        this(context, null);
    }

    public CoverView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CoverView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.widget_converview, this);
        mPbLoading = (ProgressBar) findViewById(R.id.pb_cover_loading);
        mTxtDesc = (TextView) findViewById(R.id.txt_cover_desc);
    }

    /**
     * Leaves the current text in place; only the spinner and the panel are made visible.
     */
    public void showLoading() {
        // Only GONE is changed, so a spinner or panel set INVISIBLE elsewhere stays invisible
        // here.
        if (View.GONE == mPbLoading.getVisibility()) {
            mPbLoading.setVisibility(View.VISIBLE);
        }
        if (View.GONE == getVisibility()) {
            setVisibility(View.VISIBLE);
        }
    }

    public void showLoading(@StringRes int strRes) {
        mTxtDesc.setText(strRes);
        if (View.GONE == mPbLoading.getVisibility()) {
            mPbLoading.setVisibility(View.VISIBLE);
        }
        if (View.GONE == getVisibility()) {
            setVisibility(View.VISIBLE);
        }
    }

    public void showDesc(@StringRes int strRes) {
        mTxtDesc.setText(strRes);
        // Hides the spinner with GONE, which the showLoading checks then detect and undo.
        if (mPbLoading.getVisibility() == View.VISIBLE) {
            mPbLoading.setVisibility(View.GONE);
        }
        if (View.GONE == getVisibility()) {
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * GONE removes the panel from layout; its text and spinner state are kept for the next show
     * call.
     */
    public void hide() {
        if (getVisibility() != View.GONE) {
            setVisibility(View.GONE);
        }
    }
}
