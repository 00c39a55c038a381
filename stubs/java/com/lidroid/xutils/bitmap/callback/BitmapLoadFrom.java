/*
 * Replacement for xUtils' BitmapLoadFrom (not served by any registry): the type of the last
 * parameter of onLoadCompleted. No callback reads it, so BitmapUtils passes null and it has no
 * values.
 */
package com.lidroid.xutils.bitmap.callback;

public enum BitmapLoadFrom {
}
