package com.zaldefen.ulifeplus.ulifeplusmanage.model;

/**
 * Result of an UlifeplusApi request: the parsed reply, or why there is none.
 */
public interface RequestCallBack {
    void onSuccess(Object resp);

    void onFailed(String msg);
}
