/*
 * Holds one version-check response: a status code and message, an optional DataEntity describing
 * an app build, and an ErrorMsgEntity. Every getter returns whatever the matching setter last
 * stored, with no checks or conversion. Strings and objects that were never set stay null, and
 * ints stay 0.
 */
package org.wx.share.ui.me;

public class CheckVersionBean {

        private String msg;
        /**
         * A numeric status; this class gives no meaning to any value.
         */
        private int code;
        /**
         * Null until set, so callers must check it before reading any DataEntity field.
         */
        private DataEntity data;
        /**
         * Being present or null is the only information this field can carry.
         */
        private ErrorMsgEntity errorMsg;

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public void setData(DataEntity data) {
            this.data = data;
        }

        public void setErrorMsg(ErrorMsgEntity errorMsg) {
            this.errorMsg = errorMsg;
        }

        public String getMsg() {
            return msg;
        }

        public int getCode() {
            return code;
        }

        public DataEntity getData() {
            return data;
        }

        public ErrorMsgEntity getErrorMsg() {
            return errorMsg;
        }

        /**
         * A non-static inner class, so each instance is tied to an enclosing CheckVersionBean and
         * can only be created through one, as outer.new DataEntity().
         */
        public class DataEntity {

            private String appVersion;
            private String creator;
            private String fileName;
            /**
             * Size as an int byte count, while fileSize below holds a size as a String. The two
             * are set independently and nothing keeps them consistent.
             */
            private int fileByte;
            /**
             * appAllPath and appPath, like iconAllPath and iconPath, are separate strings with no
             * link between them in this class.
             */
            private String appAllPath;
            private String appName;
            private String fileSuffix;
            private String appDescription;
            /**
             * Times are kept as raw strings. Nothing here parses them, so their format is whatever
             * the setter received.
             */
            private String updateTime;
            /**
             * When never set, this and the other int fields such as appStatus, appUsage, appAttr,
             * appType and appWork read as 0, which looks the same as an explicit 0.
             */
            private int sort;
            private String appPath;
            private int appStatus;
            private int appUsage;
            private String updater;
            private String iconAllPath;
            private String createTime;
            private String fileSize;
            private int appAttr;
            private int appType;
            /**
             * An int, so a value above Integer.MAX_VALUE cannot be stored here.
             */
            private int appId;
            /**
             * appVcode and appVersion are strings, so any ordering of versions is left to the
             * caller; compared as strings, "10" sorts before "9".
             */
            private String appVcode;
            private String packageName;
            private int appWork;
            private String iconPath;

            /**
             * Each setter stores its argument as given, null included, and replaces the earlier
             * value.
             */
            public void setAppVersion(String appVersion) {
                this.appVersion = appVersion;
            }

            public void setCreator(String creator) {
                this.creator = creator;
            }

            public void setFileName(String fileName) {
                this.fileName = fileName;
            }

            public void setFileByte(int fileByte) {
                this.fileByte = fileByte;
            }

            public void setAppAllPath(String appAllPath) {
                this.appAllPath = appAllPath;
            }

            public void setAppName(String appName) {
                this.appName = appName;
            }

            public void setFileSuffix(String fileSuffix) {
                this.fileSuffix = fileSuffix;
            }

            public void setAppDescription(String appDescription) {
                this.appDescription = appDescription;
            }

            public void setUpdateTime(String updateTime) {
                this.updateTime = updateTime;
            }

            public void setSort(int sort) {
                this.sort = sort;
            }

            public void setAppPath(String appPath) {
                this.appPath = appPath;
            }

            public void setAppStatus(int appStatus) {
                this.appStatus = appStatus;
            }

            public void setAppUsage(int appUsage) {
                this.appUsage = appUsage;
            }

            public void setUpdater(String updater) {
                this.updater = updater;
            }

            public void setIconAllPath(String iconAllPath) {
                this.iconAllPath = iconAllPath;
            }

            public void setCreateTime(String createTime) {
                this.createTime = createTime;
            }

            public void setFileSize(String fileSize) {
                this.fileSize = fileSize;
            }

            public void setAppAttr(int appAttr) {
                this.appAttr = appAttr;
            }

            public void setAppType(int appType) {
                this.appType = appType;
            }

            public void setAppId(int appId) {
                this.appId = appId;
            }

            public void setAppVcode(String appVcode) {
                this.appVcode = appVcode;
            }

            public void setPackageName(String packageName) {
                this.packageName = packageName;
            }

            public void setAppWork(int appWork) {
                this.appWork = appWork;
            }

            public void setIconPath(String iconPath) {
                this.iconPath = iconPath;
            }

            /**
             * Each getter returns the stored value itself; a String comes back as the same
             * instance the setter received.
             */
            public String getAppVersion() {
                return appVersion;
            }

            public String getCreator() {
                return creator;
            }

            public String getFileName() {
                return fileName;
            }

            public int getFileByte() {
                return fileByte;
            }

            public String getAppAllPath() {
                return appAllPath;
            }

            public String getAppName() {
                return appName;
            }

            public String getFileSuffix() {
                return fileSuffix;
            }

            public String getAppDescription() {
                return appDescription;
            }

            public String getUpdateTime() {
                return updateTime;
            }

            public int getSort() {
                return sort;
            }

            public String getAppPath() {
                return appPath;
            }

            public int getAppStatus() {
                return appStatus;
            }

            public int getAppUsage() {
                return appUsage;
            }

            public String getUpdater() {
                return updater;
            }

            public String getIconAllPath() {
                return iconAllPath;
            }

            public String getCreateTime() {
                return createTime;
            }

            public String getFileSize() {
                return fileSize;
            }

            public int getAppAttr() {
                return appAttr;
            }

            public int getAppType() {
                return appType;
            }

            public int getAppId() {
                return appId;
            }

            public String getAppVcode() {
                return appVcode;
            }

            public String getPackageName() {
                return packageName;
            }

            public int getAppWork() {
                return appWork;
            }

            public String getIconPath() {
                return iconPath;
            }
        }

        /**
         * Declares no fields or methods, so an instance holds no error details.
         */
        public class ErrorMsgEntity {
        }


}
