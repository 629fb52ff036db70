package com.zaldefen.ulifeplus.net.cyulife.model;

import java.util.List;

/**
 * Reply to query.camera: the account's cameras.
 */
public class CyuLifeGetCameraListResponse extends CyuLifeBaseResponse {
    private List<CyuLifeCamera> camera_list;

    public CyuLifeGetCameraListResponse() {
    }

    public List<CyuLifeCamera> getCamera_list() {
        return camera_list;
    }

    public void setCamera_list(List<CyuLifeCamera> camera_list) {
        this.camera_list = camera_list;
    }
}
