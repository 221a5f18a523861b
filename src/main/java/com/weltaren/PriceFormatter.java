package com.weltaren;

import java.util.Locale;

public class PriceFormatter {

	/**
	 * Gives "Free" for 0, else the price in US dollars with two decimals, for example "$0.99".
	 */
	public static String format(double price) {
		if (price == 0) {
			return "Free";
		}
		return String.format(Locale.US, "$%.2f", price);
	}
}
