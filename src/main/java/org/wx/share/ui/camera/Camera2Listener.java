package org.wx.share.ui.camera;

import android.hardware.camera2.CameraDevice;
import android.util.Size;

/**
 * What Camera2Helper reports about the camera, called on its camera thread.
 */
public interface Camera2Listener {
    /**
     * @param displayOrientation degrees the preview is turned to stand upright on the display
     * @param isMirror           whether the camera faces the user
     */
    void onCameraOpened(CameraDevice cameraDevice, String cameraId, Size previewSize, int displayOrientation, boolean isMirror);

    void onCameraClosed();

    void onCameraError(Exception e);
}
