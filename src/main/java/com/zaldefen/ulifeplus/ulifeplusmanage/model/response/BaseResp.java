package com.zaldefen.ulifeplus.ulifeplusmanage.model.response;

import java.io.Serializable;

/**
 * A server reply: its result code (DevAndUserManager.ULIFE20_*).
 */
public class BaseResp implements Serializable {
    private int resultCode;

    public BaseResp() {
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }
}
