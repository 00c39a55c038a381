/*
 * Static string helpers: an emptiness check, a mainland mobile-number pattern, an MD5 hex digest
 * and query-string building. Encoding exceptions are rethrown unchecked, since MD5 and UTF-8 are
 * always present on a Java platform.
 */
package com.selrezo.app.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.regex.Pattern;

public class StringUtils {

	/**
	 * A 1, then a digit from 3 to 9, then nine more digits: eleven digits starting 13 or 19 match,
	 * while a number starting 12 or one of ten digits does not.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	public static boolean isEmpty(String str) {
		// Only null and the zero-length string count as empty; a string of spaces does not.
		return str == null || str.length() == 0;
	}

	// 11位大陆手机号
	public static boolean isMobile(String mobile) {
		return mobile != null && MOBILE.matcher(mobile).matches();
	}

	// UTF-8 字节的 MD5，小写十六进制
	public static String getMD5Str(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff turns the signed byte into 0–255, so %02x always prints two
				// digits: byte −1 becomes ff and byte 10 becomes 0a.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Appends name=value pairs (values URL-encoded), starting with ? or & as the URL needs.
	 */
	public static String appendParameters(String url, Map<String, String> parameters) {
		if (url == null || parameters == null || parameters.isEmpty()) {
			return url;
		}
		StringBuilder sb = new StringBuilder(url);
		// Picks the first separator. A URL with no ? gets ?; one already ending in ? or & gets 0,
		// meaning none; any other gets &. For example, a.com?x=1 with y set to "b c" becomes
		// a.com?x=1&y=b+c.
		char sep = url.indexOf('?') < 0 ? '?' : (url.endsWith("?") || url.endsWith("&") ? 0 : '&');
		for (Map.Entry<String, String> e : parameters.entrySet()) {
			if (sep != 0) {
				sb.append(sep);
			}
			sep = '&';
			try {
				// Keys are appended as they are and only values are encoded; a null value becomes
				// empty, which gives name=.
				sb.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			} catch (UnsupportedEncodingException ex) {
				throw new IllegalStateException(ex);
			}
		}
		return sb.toString();
	}
}
