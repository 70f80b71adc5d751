/*
 * Upload reply holder with a nested DataBean that carries the uploaded file's relative address.
 */
package org.wx.share.bean;

/**
 * 头像上传返回：data.accessUrl 为文件的相对地址，使用时前面加 WXClient.HeadUrl
 */
public class UploadFileResp {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        /**
         * Begins with /, for example "/h.png", so HeadUrl + accessUrl forms the full address
         * without a double slash.
         */
        private String accessUrl;

        public String getAccessUrl() {
            return accessUrl;
        }

        public void setAccessUrl(String accessUrl) {
            this.accessUrl = accessUrl;
        }
    }
}
