/*
 * Receives progress as written length, total length and a finished flag.
 */
package org.wx.share.net.upload;

public interface ProgressListener {

    void onProgress(long hasWrittenLen, long totalLen, boolean hasFinish);
}
