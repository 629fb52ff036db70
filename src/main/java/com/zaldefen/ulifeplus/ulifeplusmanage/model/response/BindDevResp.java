package com.zaldefen.ulifeplus.ulifeplusmanage.model.response;

public class BindDevResp extends BaseResp {
    public BindDevResp() {
    }
}
