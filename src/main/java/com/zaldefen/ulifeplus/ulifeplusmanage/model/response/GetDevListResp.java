package com.zaldefen.ulifeplus.ulifeplusmanage.model.response;

import com.zaldefen.ulifeplus.ulifeplusmanage.model.UlifeplusDevice;

import java.util.List;

/**
 * Reply to the device list request: the user's devices.
 */
public class GetDevListResp extends BaseResp {
    private List<UlifeplusDevice> devs;

    public GetDevListResp() {
    }

    public List<UlifeplusDevice> getDevs() {
        return devs;
    }

    public void setDevs(List<UlifeplusDevice> devs) {
        this.devs = devs;
    }
}
