/*
 * Receives the outcome of an advertising id lookup on the main thread, one method per outcome.
 */
package com.weltaren;

public interface AdvertiserListener {
	void onAdvertiserLookupFailed();

	void onAdvertiserIdReceived(String advertiserId);
}
