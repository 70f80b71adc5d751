/*
 * Serializable row bean whose accessors store and return fields as given, with no checks. getDate
 * is the one derived value: it formats lastModifyTime on each call. Because equals and hashCode
 * are not overridden, a copy read back from an Intent extra never equals the row it came from, so
 * lookups must compare paths.
 */
package org.wx.share.ui.filepick;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One row of the pickers: a file (type 0) or a day header (type 1). Passed between screens as a
 * Serializable extra, so equality stays by instance and callers match copies by path.
 */
public class FileItem implements Serializable {

    /**
     * Fixed so that serialized rows read back while the fields stay compatible; changing it makes
     * rows serialized with the old value fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private String path;
    private String name;
    private String title;
    private String timelen;
    /**
     * Bytes of the file. MediaServer keeps the media type (1 video, 2 audio) here instead.
     */
    private long fileSize;
    /**
     * Milliseconds since the epoch.
     */
    private long lastModifyTime;
    /**
     * Stored without a check, so any int is accepted, not only 0 or 1.
     */
    private int type;
    private boolean file;
    private boolean data;
    private boolean read;
    /**
     * Uploaded mark, shown on the photo grid.
     */
    private boolean check;
    /**
     * Selection state.
     */
    private boolean checked;
    private boolean upload;
    private boolean loading;
    private String fileUrl;
    private String sortLetters;
    private String dataSize;
    private String dataDate;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTimelen() {
        return timelen;
    }

    public void setTimelen(String timelen) {
        this.timelen = timelen;
    }

    public long getFileSize() {
        return fileSize;
    }

    /**
     * No check; MediaServer's media type code is stored through this same setter.
     */
    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getLastModifyTime() {
        return lastModifyTime;
    }

    /**
     * Must be milliseconds. A value in seconds, such as 1700000000, read as milliseconds lands
     * about 19.7 days after the epoch, and getDate shows that day.
     */
    public void setLastModifyTime(long lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }

    /**
     * The day of lastModifyTime in the device time zone, e.g. "2023年11月14日".
     */
    public String getDate() {
        // A new formatter per call shares none between threads, since a SimpleDateFormat instance
        // must not be used by several threads at once. The day follows the device's default time
        // zone, so one instant can show different days on devices in different zones.
        return new SimpleDateFormat("yyyy年MM月dd日").format(new Date(lastModifyTime));
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isFile() {
        return file;
    }

    public void setFile(boolean file) {
        this.file = file;
    }

    public void setData(boolean data) {
        this.data = data;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isUpload() {
        return upload;
    }

    public void setUpload(boolean upload) {
        this.upload = upload;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public String getDataSize() {
        return dataSize;
    }

    public void setDataSize(String dataSize) {
        this.dataSize = dataSize;
    }

    public String getDataDate() {
        return dataDate;
    }

    public void setDataDate(String dataDate) {
        this.dataDate = dataDate;
    }
}
