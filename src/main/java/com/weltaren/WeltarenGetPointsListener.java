/*
 * Receives the user's points from PointsTracker on the main thread.
 */
package com.weltaren;

public interface WeltarenGetPointsListener {
	void onGetPoints(int points);
}
