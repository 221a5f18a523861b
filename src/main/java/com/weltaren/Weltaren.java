package com.weltaren;

public class Weltaren {
	/**
	 * The host's event listener. Errors are only logged while it is null.
	 */
	public static WeltarenEventListener listener;

	public static WeltarenEventListener getEventListener() {
		return listener;
	}
}
