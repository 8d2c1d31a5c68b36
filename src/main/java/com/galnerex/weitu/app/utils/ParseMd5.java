package com.galnerex.weitu.app.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests of strings.
 */
public class ParseMd5 {

	/**
	 * The MD5 of the UTF-8 bytes of str as 32 upper-case hex digits, e.g. "abc" gives
	 * "900150983CD24FB0D6963F7D28E17F72".
	 */
	public static String parseStrToMd5U32(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02X", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
