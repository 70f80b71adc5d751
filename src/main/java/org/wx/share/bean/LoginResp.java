/*
 * Holder for the login reply, split into the token in DataBean and a nested user record in
 * UserBean. A bean mapper fills both by key names as written, so app_token keeps its snake_case
 * while the user fields are camelCase.
 */
package org.wx.share.bean;

/**
 * 登录返回：data.app_token 为令牌，data.user 为用户信息
 */
public class LoginResp {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        /**
         * The value WXClient.token() reads from WXApp.apptoken and sends on signed-in calls.
         */
        private String app_token;
        private UserBean user;

        public String getApp_token() {
            return app_token;
        }

        public void setApp_token(String app_token) {
            this.app_token = app_token;
        }

        public UserBean getUser() {
            return user;
        }

        public void setUser(UserBean user) {
            this.user = user;
        }
    }

    /**
     * uuid 为用户id；headPath 为头像的相对地址，使用时前面加 WXClient.HeadUrl
     */
    public static class UserBean {

        private String uuid;
        private String name;
        private String headPath;
        /**
         * Kept as a String even if it looks numeric, so compare it with equals.
         */
        private String roleId;

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getHeadPath() {
            return headPath;
        }

        public void setHeadPath(String headPath) {
            this.headPath = headPath;
        }

        public String getRoleId() {
            return roleId;
        }

        public void setRoleId(String roleId) {
            this.roleId = roleId;
        }
    }
}
