package com.zaldefen.ulifeplus.ulifeplusmanage;

import com.zaldefen.ulifeplus.ulifeplusmanage.model.RequestCallBack;

/**
 * The account and device requests of the cloud server. Each reply reaches the callback on the
 * main thread.
 */
public interface Api {

    void getDevlist(RequestCallBack callBack) throws Exception;

    void addDev(String devId, boolean shared, String devName, RequestCallBack callBack) throws Exception;

    void deleteDev(String devId, RequestCallBack callBack) throws Exception;

    void updateDev(String devId, String devName, RequestCallBack callBack) throws Exception;

    void login(String userName, String pwd, RequestCallBack callBack) throws Exception;

    void updatePwdByOldPwd(String userName, String newPwd, String oldPwd, RequestCallBack callBack) throws Exception;

    void getForgetPwdCheckCode(String userName, int productKey, int expireTime, RequestCallBack callBack) throws Exception;

    void updatePwdByCheckCode(String userName, String newPwd, String checkCode, RequestCallBack callBack) throws Exception;

    void register(String userName, String pwd, String email, String customKey, int expireTime, RequestCallBack callBack) throws Exception;

    /** The "cmdType" of each request body. */
    enum CMD_ENUM {
        GET_DEV_LIST_REQ("GetDevListReq"),
        BIND_DEV_REQ("BindDevReq"),
        UN_BIND_DEV_REQ("UnBindDevReq"),
        UPDATE_DEV_REQ("UpdateDevReq"),
        LOGIN_REQ("LoginReq"),
        UPDATE_PWD_BY_OLD_PWD_REQ("UpdatePwdByOldPwdReq"),
        GET_CHECK_CODE_REQ("GetCheckCodeReq"),
        UPDATE_PWD_BY_CHECK_CODE_REQ("UpdatePwdByCheckCodeReq"),
        REGISTER_REQ("RegisterReq");

        private final String value;

        CMD_ENUM(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
