/*
 * Main screen that wires a click handler to the push message edit text in the title bar and makes
 * the user press back twice within two seconds to leave.
 */
package com.zaldefen.ulifeplus.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.zaldefen.ulifeplus.R;

public class MainActivity extends MainActivityBase {
    private long mExitTime;
    private TextView tv_push_msg_edit;

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        tv_push_msg_edit = (TextView) findViewById(R.id.tv_push_msg_edit);
        tv_push_msg_edit.setOnClickListener(this);
    }

    @Override
    protected boolean replaceFragment(int id, Bundle bundle) {
        return super.replaceFragment(id, bundle);
    }

    @Override
    public void onBackPressed() {
        if (canExit()) {
            super.onBackPressed();
        }
    }

    /**
     * Returns false and records the time when more than 2000 ms have passed since the last
     * recorded press. E.g. with mExitTime at 0, the first press only shows the toast, and a second
     * press 1500 ms later returns true.
     */
    public boolean canExit() {
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            mExitTime = System.currentTimeMillis();
            showToast("Press again to exit the program");
            return false;
        }
        return true;
    }
}
