package com.zaldefen.ulifeplus.ulifeplusmanage.model;

/**
 * The signed-in account, as the login reply gives it.
 */
public class UlifeplusUserInfo {
    private String userName;
    private String userId;
    private String pwd;

    public UlifeplusUserInfo(String userName, String userId, String pwd) {
        this.userName = userName;
        this.userId = userId;
        this.pwd = pwd;
    }

    public String getUserId() {
        return userId;
    }
}
