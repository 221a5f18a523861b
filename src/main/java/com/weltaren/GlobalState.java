package com.weltaren;

/**
 * Process-wide SDK state in plain static fields with no locking. Each starts at its listed default
 * when the class loads.
 */
public class GlobalState {
    public enum NetworkState {
        DISCONNECTED, WIFI, CELLULAR, WALLED_GARDEN
    }

    public enum UIState {
        SHOWING_AD, NOT_SHOWING_AD
    }

    public enum OpenRTBState {
        ENABLED, DISABLED
    }
    
    public enum InitState {
        NOT_STARTED, IN_PROGRESS, FAILED, SUCCESSFUL
    }

    public static InitState sInitState = InitState.NOT_STARTED;
    public static NetworkState sNetworkState = NetworkState.DISCONNECTED;
    /**
     * WeltarenBoardAd uses this to turn away a second show() while one is in progress.
     */
    public static UIState sUIState = UIState.NOT_SHOWING_AD;
    public static OpenRTBState sOpenRTBState = OpenRTBState.DISABLED;
}
