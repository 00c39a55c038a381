/*
 * Replacement for the PhotoView library (not served by any registry): an ImageView that shows its
 * image, fitted to the view, without pinch zoom.
 */
package uk.co.senab.photoview;

import android.content.Context;
import android.widget.ImageView;

public class PhotoView extends ImageView {

	public PhotoView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
	}
}
