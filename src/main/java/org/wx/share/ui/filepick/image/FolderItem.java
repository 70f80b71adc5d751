/*
 * Groups one directory's pictures under its name and path; WxImageLoader fills images in cursor
 * order.
 */
package org.wx.share.ui.filepick.image;

import java.util.ArrayList;

import org.wx.share.ui.filepick.FileItem;

/**
 * The pictures of one directory, newest first.
 */
public class FolderItem {
    public String name;
    public String path;
    public ArrayList<FileItem> images = new ArrayList<>();

    public FolderItem(String name, String path) {
        this.name = name;
        this.path = path;
    }
}
