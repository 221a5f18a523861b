/*
 * Lists four video orientations, each paired with the short string code that getVal returns.
 */
package com.weltaren;

public enum VideoOrientation {
    PORTRAIT("port"), LANDSCAPE("land"), PORTRAIT_FORCE("portForce"), LANDSCAPE_FORCE("landForce");
    
    private String mOrientation;
    
    VideoOrientation(String val) {
        mOrientation = val;
    }
    
    public String getVal() {
        return mOrientation;
    }
}
