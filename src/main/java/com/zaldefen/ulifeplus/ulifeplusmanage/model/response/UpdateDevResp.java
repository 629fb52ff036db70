package com.zaldefen.ulifeplus.ulifeplusmanage.model.response;

public class UpdateDevResp extends BaseResp {
    public UpdateDevResp() {
    }
}
