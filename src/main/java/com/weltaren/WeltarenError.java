/*
 * Error codes passed to the host's event listener through onError.
 */
package com.weltaren;

public enum WeltarenError {
	API_ERRROR_ALREADY_SHOWING_OFFER, API_ERROR_SERVER
}
