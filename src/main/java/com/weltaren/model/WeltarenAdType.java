package com.weltaren.model;

public enum WeltarenAdType {
    APP_INSTALL, VIDEO;

    public static WeltarenAdType fromOrdinal(int value) {
        // Throws ArrayIndexOutOfBoundsException for a value outside 0..1.
        return WeltarenAdType.values()[value];
    }
}
