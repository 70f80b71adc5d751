/*
 * Account reply holder whose nested DataBean carries the role level and admin flag, both as
 * strings.
 */
package org.wx.share.bean;

/**
 * 账号信息：data.roleLevel 为角色级别，data.isAdmin 为 "1" 表示管理员
 */
public class AccounByUserIdResp {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private String roleLevel;
        /**
         * A String, not a boolean, so test it with "1".equals(isAdmin); a missing key leaves it
         * null.
         */
        private String isAdmin;

        public String getRoleLevel() {
            return roleLevel;
        }

        public void setRoleLevel(String roleLevel) {
            this.roleLevel = roleLevel;
        }

        public String getIsAdmin() {
            return isAdmin;
        }

        public void setIsAdmin(String isAdmin) {
            this.isAdmin = isAdmin;
        }
    }
}
