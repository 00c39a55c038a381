/*
 * Replacement for xUtils' BitmapDisplayConfig (not served by any registry): handed to the load
 * callbacks; the display settings themselves are kept by BitmapUtils.
 */
package com.lidroid.xutils.bitmap;

public class BitmapDisplayConfig {
}
