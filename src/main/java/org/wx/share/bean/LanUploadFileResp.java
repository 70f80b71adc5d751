/*
 * Upload reply holder: a status code plus one filename and url entry for each uploaded file.
 */
package org.wx.share.bean;

import java.util.List;

/**
 * 上传到接收端的回复：code 0 为成功；data 按上传顺序给出每个文件的 filename 与 url
 */
public class LanUploadFileResp {

    private int code;
    /**
     * Null unless set; entry i belongs to file i of the upload, so indexes match the order in
     * which the files were sent.
     */
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {

        private String filename;
        private String url;

        public String getFilename() {
            return filename;
        }

        public void setFilename(String filename) {
            this.filename = filename;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
