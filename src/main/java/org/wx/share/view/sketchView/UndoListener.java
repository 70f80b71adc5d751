/*
 * Callback with one method, addData, which takes and returns nothing.
 */
package org.wx.share.view.sketchView;

public interface UndoListener{
    void addData();
}
