package com.zaldefen.ulifeplus.listener;

import com.zaldefen.ulifeplus.db.Account;

/**
 * The pages of the main screen hand the clicks the activity handles (add device, logout, ...) on
 * through this.
 */
public interface MainPageViewClickListener {
    void onViewClick(int viewId, Account account);
}
