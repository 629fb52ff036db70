package com.zaldefen.ulifeplus.net.cyulife.model;

/**
 * A camera of the E-Life account: its UID and name.
 */
public class CyuLifeCamera {
    private String id;
    private String name;

    public CyuLifeCamera() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
