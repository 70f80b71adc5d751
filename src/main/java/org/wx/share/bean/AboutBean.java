/*
 * Plain holder for the version-check reply: the outer object carries status and message, DataBean
 * says whether an update exists, and UpdateInfoBean describes the new build. Field, getter and
 * setter names copy the reply's keys as written, snake_case included, so a bean mapper can fill
 * them by name.
 */
package org.wx.share.bean;

/**
 * 版本检查返回：code 200 为成功；data.has_update 为是否有新版本，data.update_info 为新版本信息
 */
public class AboutBean {

    private int code;
    private String msg;
    /**
     * Null unless set, for example when the reply has no data object, so callers must check it
     * before reading has_update.
     */
    private DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        /**
         * Defaults to false, so a reply without this key reads as no update.
         */
        private boolean has_update;
        /**
         * Null unless set; read it only after has_update is true.
         */
        private UpdateInfoBean update_info;

        public boolean isHas_update() {
            return has_update;
        }

        public void setHas_update(boolean has_update) {
            this.has_update = has_update;
        }

        public UpdateInfoBean getUpdate_info() {
            return update_info;
        }

        public void setUpdate_info(UpdateInfoBean update_info) {
            this.update_info = update_info;
        }
    }

    /**
     * app_force_update 为 1 表示强制更新；app_size 为安装包字节数
     */
    public static class UpdateInfoBean {

        private String app_name;
        private String app_version;
        private int app_version_code;
        private String app_update_desc;
        private String app_url;
        /**
         * Kept as a long, so sizes above 2147483647 bytes, past the int range, still fit.
         */
        private long app_size;
        private String app_logo;
        /**
         * An int flag, not a boolean; when the key is missing it stays 0, which is not 1, so the
         * update is treated as optional.
         */
        private int app_force_update;

        public String getApp_name() {
            return app_name;
        }

        public void setApp_name(String app_name) {
            this.app_name = app_name;
        }

        public String getApp_version() {
            return app_version;
        }

        public void setApp_version(String app_version) {
            this.app_version = app_version;
        }

        public int getApp_version_code() {
            return app_version_code;
        }

        public void setApp_version_code(int app_version_code) {
            this.app_version_code = app_version_code;
        }

        public String getApp_update_desc() {
            return app_update_desc;
        }

        public void setApp_update_desc(String app_update_desc) {
            this.app_update_desc = app_update_desc;
        }

        public String getApp_url() {
            return app_url;
        }

        public void setApp_url(String app_url) {
            this.app_url = app_url;
        }

        public long getApp_size() {
            return app_size;
        }

        public void setApp_size(long app_size) {
            this.app_size = app_size;
        }

        public String getApp_logo() {
            return app_logo;
        }

        public void setApp_logo(String app_logo) {
            this.app_logo = app_logo;
        }

        public int getApp_force_update() {
            return app_force_update;
        }

        public void setApp_force_update(int app_force_update) {
            this.app_force_update = app_force_update;
        }
    }
}
