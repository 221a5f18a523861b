package com.weltaren;

/**
 * The SDK's settings. Each starts at its default and can be changed with set, for example to
 * point the SDK at a test server.
 */
public enum Config {
	PREFS_NAME("weltaren_prefs"),
	WINTRACK_ROOT("https://api.weltaren.com/track"),
	OFFERS_ROOT("https://api.weltaren.com/offers"),
	POINTS_ROOT("https://api.weltaren.com/points");

	private String value;

	Config(String value) {
		this.value = value;
	}

	public String get() {
		return value;
	}

	public void set(String value) {
		this.value = value;
	}
}
