package org.signal.sdk.enumType;

/**
 * Whether the server keeps a sent message; USaveT_UnSave delivers it to users online only.
 */
public enum EUSaveType {
    USaveT_UnSave
}
