package org.signal.sdk.enumType;

/**
 * The kind of device that logs in; its value goes to the server with the login.
 */
public enum DeviceType {
    ANDROID(1);

    private final int value;

    DeviceType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
