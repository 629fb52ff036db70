package com.zaldefen.ulifeplus.net.cyulife;

import com.zaldefen.ulifeplus.net.HttpRet;

/**
 * Receives an HttpUtils result on the handler's thread.
 */
public interface NetCallback {
    void onResult(HttpRet result);
}
