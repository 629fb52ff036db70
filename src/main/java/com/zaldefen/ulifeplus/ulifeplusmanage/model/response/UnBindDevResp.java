package com.zaldefen.ulifeplus.ulifeplusmanage.model.response;

public class UnBindDevResp extends BaseResp {
    public UnBindDevResp() {
    }
}
