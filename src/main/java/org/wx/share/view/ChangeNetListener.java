/*
 * Callback that ChangeNetDialog calls when its cancel button is clicked.
 */
package org.wx.share.view;

public interface ChangeNetListener {
    void onCancel();
}
