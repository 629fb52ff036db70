package com.zaldefen.ulifeplus.net.cyulife.model;

/**
 * An E-Life reply: ret 0 is success, msg says why not.
 */
public class CyuLifeBaseResponse {
    private int ret;
    private String msg;

    public CyuLifeBaseResponse() {
    }

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
