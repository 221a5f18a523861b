/*
 * Turns a string into a lowercase hex MD5 or SHA-1 digest. Each hash method feeds bytes to
 * MessageDigest and passes the digest to its own private hex encoder.
 */
package com.weltaren.util;

import com.weltaren.Logger;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {

	/**
	 * Generates MD5 hash string
	 * @param textToEncrypt
	 * @return
	 */
	public static String md5(String textToEncrypt) {

		// Stays empty if MD5 is unavailable, so callers get "" rather than null.
		String md5Hash = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(textToEncrypt.getBytes());
			byte byteData[] = md.digest();

			md5Hash = bytesToHex(byteData);
		} catch (NoSuchAlgorithmException e) {
			Logger.log(e, 0);
		}
		return md5Hash;
	}

	private static String bytesToHex(byte[] bytes) {
		StringBuilder result = new StringBuilder();
		for (int j = 0; j < bytes.length; j++) {
			// Adding 0x100 forces three hex digits, so substring(1) keeps two with any leading
			// zero: byte 0x0a gives 266, then "10a", then "0a".
			result.append(Integer.toString((bytes[j] & 0xff) + 0x100, 16)
					.substring(1));
		}
		return result.toString();
	}

	/**
	 * Generates SHA1 hash String
	 * @param text
	 * @return
	 */
	public static String sha1(String text) {
		String sha1hash = "";
		try {
			MessageDigest md;
			md = MessageDigest.getInstance("SHA-1");
			// ISO-8859-1 maps each char up to U+00FF to one byte. Any exception here is caught
			// below, leaving "".
			byte[] textBytes = text.getBytes("iso-8859-1");
			md.update(textBytes, 0, textBytes.length);
			byte[] sha1hashArr = md.digest();
			sha1hash = bytesToHexNibbles(sha1hashArr);
		} catch (Exception e) {
		    Logger.log(e, 0);
		}
		return sha1hash;
	}

	private static String bytesToHexNibbles(byte[] data) {
		StringBuilder buf = new StringBuilder();
		for (byte byteChar : data) {

			int halfbyte = (byteChar >>> 4) & 0x0F;
			int two_halfs = 0;
			// The do-while runs twice per byte, high nibble first, then low; byte 0xA5 yields "a"
			// then "5".
			do {
				buf.append((0 <= halfbyte) && (halfbyte <= 9) ? (char) ('0' + halfbyte)
						: (char) ('a' + (halfbyte - 10)));

				halfbyte = byteChar & 0x0F;
			} while (two_halfs++ < 1);
		}
		return buf.toString();
	}
}
