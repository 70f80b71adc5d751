// Stand-in for ZXingLite 1.x's scan result callback (com.king.zxing, not served by a registry).
package com.king.zxing;

public interface OnCaptureCallback {
    /**
     * Gets the text of a decoded code on the main thread.
     *
     * @return true when the result is taken; false lets the scanner go on decoding
     */
    boolean onResultCallback(String result);
}
