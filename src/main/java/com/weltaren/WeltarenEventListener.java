/*
 * Host callback for SDK errors, held in the static Weltaren.listener field.
 */
package com.weltaren;

public interface WeltarenEventListener {
	void onError(WeltarenError error);
}
