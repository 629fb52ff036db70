package com.zaldefen.ulifeplus.net;

/**
 * Result of an HttpUtils request: the HTTP status (or 1000x for a local failure) and, on 200,
 * the body.
 */
public class HttpRet {
    public int code;
    public String content;

    public HttpRet() {
    }
}
