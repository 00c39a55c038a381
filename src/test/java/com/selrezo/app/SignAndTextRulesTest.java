/*
 * Pins down rules of the app's helpers: request signing, relative time text, mobile number checks
 * and circle cropping of bitmaps. The expected signature is computed independently by md5Upper
 * from a query string written by hand, so any change to field order, separators, case or the
 * handling of empty fields shows up. The two image tests use native graphics, so real pixels can
 * be read back.
 */
package com.selrezo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

import com.selrezo.app.dto.blog.BlogListParam;
import com.selrezo.app.dto.common.CommonParam;
import com.selrezo.app.utils.ImageUtils;
import com.selrezo.app.utils.StringUtils;
import com.selrezo.app.utils.Utils;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SignAndTextRulesTest extends AppTestCase {

	private static String md5Upper(String s) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
		// Signum 1 reads the digest as a positive number, and %032X pads it to 32 uppercase hex
		// digits, so a digest starting with byte 0x0a still prints as "0A...".
		return String.format("%032X", new BigInteger(1, d));
	}

	private static CommonParam param(String token, long timestamp) {
		CommonParam p = new CommonParam();
		p.setOs("android");
		p.setTimestamp(timestamp);
		p.setToken(token);
		p.setVersioncode(7);
		return p;
	}

	@Test
	public void signatureJoinsSortedNonEmptyCommonFieldsAsUpperMd5() throws Exception {
		// Keys are in alphabetical order, each joined as name=value with &.
		assertEquals(md5Upper("os=android&timestamp=123&token=tk&versioncode=7"), Utils.getSignature(param("tk", 123)));
		String noToken = md5Upper("os=android&timestamp=123&versioncode=7");
		// A null token and an empty token both drop the token pair, so both match noToken.
		assertEquals(noToken, Utils.getSignature(param(null, 123)));
		assertEquals(noToken, Utils.getSignature(param("", 123)));
		// Fields of a request's own class stay out of the signature.
		BlogListParam blog = new BlogListParam();
		// The request sets blogid and count but no token, and its signature must still equal
		// noToken.
		blog.setOs("android");
		blog.setTimestamp(123L);
		blog.setVersioncode(7);
		blog.setBlogid(5L);
		blog.setCount(20);
		assertEquals(noToken, Utils.getSignature(blog));
	}

	@Test
	public void timeDescriptionBuckets() {
		// The 1000 ms added to each offset keeps the case clear of a bucket edge while the clock
		// moves between now and the call. The buckets shown are: under a minute or in the future
		// gives 刚刚, then exact minutes up to 14, then 15 for 15-29, 30 for 30-59, whole hours down
		// to 23 (150 min gives 2小时前), and after that the date.
		long now = System.currentTimeMillis();
		long min = 60000;
		assertEquals("刚刚", Utils.getTimeDescription(now - 30000));
		assertEquals("刚刚", Utils.getTimeDescription(now + 5 * min));
		assertEquals("1分钟前", Utils.getTimeDescription(now - min - 1000));
		assertEquals("14分钟前", Utils.getTimeDescription(now - 14 * min - 1000));
		assertEquals("15分钟前", Utils.getTimeDescription(now - 15 * min - 1000));
		assertEquals("15分钟前", Utils.getTimeDescription(now - 29 * min - 1000));
		assertEquals("30分钟前", Utils.getTimeDescription(now - 30 * min - 1000));
		assertEquals("30分钟前", Utils.getTimeDescription(now - 59 * min - 1000));
		assertEquals("1小时前", Utils.getTimeDescription(now - 60 * min - 1000));
		assertEquals("2小时前", Utils.getTimeDescription(now - 150 * min));
		assertEquals("23小时前", Utils.getTimeDescription(now - 1439 * min - 1000));
		long old = now - 1440 * min - 1000;
		// From 24 hours back, the text is the month and day in the default time zone.
		assertEquals(new SimpleDateFormat("MM月dd日").format(new Date(old)), Utils.getTimeDescription(old));
	}

	@Test
	public void mobileIsElevenDigitsStartingWith13To19() {
		// Eleven digits starting with 1 and a second digit of 3-9 are accepted. A length of 10 or
		// 12, a letter, an empty string or null are rejected without an exception.
		assertTrue(StringUtils.isMobile("13812345678"));
		assertTrue(StringUtils.isMobile("19912345678"));
		assertFalse(StringUtils.isMobile("12812345678"));
		assertFalse(StringUtils.isMobile("23812345678"));
		assertFalse(StringUtils.isMobile("1381234567"));
		assertFalse(StringUtils.isMobile("138123456789"));
		assertFalse(StringUtils.isMobile("1381234567a"));
		assertFalse(StringUtils.isMobile(""));
		assertFalse(StringUtils.isMobile(null));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void circleImageShowsTheMiddleOfAWideBitmap() {
		// 200x120: red at both ends, green in the middle 120 columns.
		int[] pixels = new int[200 * 120];
		for (int i = 0; i < pixels.length; i++) {
			// The column is i % 200, and |column - 100| < 60 makes columns 41-159 green.
			pixels[i] = Math.abs(i % 200 - 100) < 60 ? Color.GREEN : Color.RED;
		}
		Bitmap circle = ImageUtils.createCircleImage(Bitmap.createBitmap(pixels, 200, 120, Bitmap.Config.ARGB_8888));
		// A square crop from the middle starts at (200-120)/2 = 40, so circle x 5 is source column
		// 45, which is green. The whole width squeezed into 120 would put x 5 near column 8, which
		// is red.
		assertEquals(Color.GREEN, circle.getPixel(60, 60));
		assertEquals(Color.GREEN, circle.getPixel(5, 60));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void circleImageAtTheBitmapsOwnSizeKeepsTheBitmap() {
		// The requested size equals the bitmap's own 98x98, and the bitmap passed in must not be
		// recycled afterwards.
		Bitmap loaded = Bitmap.createBitmap(new int[98 * 98], 98, 98, Bitmap.Config.ARGB_8888);
		ImageUtils.setCircleImage(loaded, new ImageView(app), 98, 98);
		assertFalse(loaded.isRecycled());
	}
}
