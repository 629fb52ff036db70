package com.zaldefen.ulifeplus.net.cyulife;

/**
 * Result of a CyuLifeApi request: the reply when its ret is 0, else the server's message.
 */
public interface GosgamCallBack<T> {
    void onSuccess(T response);

    void onFail(String msg);
}
