/*
 * Draws the image as a circle that fills the shorter side of the view. The drawable is first
 * turned into a bitmap, then a shader scales the bitmap to cover the whole view and centres it,
 * and the circle is painted through that shader. When a border width is set, a stroked ring is
 * drawn over the edge. The border settings are read from XML only in the three-argument
 * constructor, so the one-argument constructor keeps a width of 0 and the colour black.
 */
package com.selrezo.app.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.selrezo.app.R;

/**
 * ImageView that draws its image centre-cropped into a circle, with an optional ring
 * (attributes border_width and border_color).
 */
public class CircleImageView extends ImageView {

	private int borderWidth = 0;
	private int borderColor = Color.BLACK;
	/**
	 * Reused on every draw; onDraw replaces its shader each time.
	 */
	private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix shaderMatrix = new Matrix();

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The TypedArray must be recycled once the two reads below are done.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
		borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		borderColor = a.getColor(R.styleable.CircleImageView_border_color, Color.BLACK);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap bitmap = getBitmap(getDrawable());
		// Before layout the size is zero and there is nothing to fit, so nothing is drawn.
		if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// Radius of the largest circle that fits: a 200×120 view gives radius 60, centred at (100,
		// 60).
		float radius = Math.min(getWidth(), getHeight()) / 2f;

		// Centre-crop the bitmap onto the view.
		float scale = Math.max(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
		// The larger of the two ratios makes the bitmap cover both sides: a 100×50 bitmap in a
		// 200×200 view gives scale max(2, 4) = 4, so the bitmap is drawn at 400×200.
		shaderMatrix.setScale(scale, scale);
		// Centres the scaled bitmap: in the example above the shift is (200 − 400) / 2 = −100
		// horizontally and 0 vertically, so the overflow is cropped equally on both sides.
		shaderMatrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2f,
				(getHeight() - bitmap.getHeight() * scale) / 2f);
		// CLAMP repeats the edge pixels beyond the bitmap's bounds; the cover scale above keeps
		// the circle inside those bounds.
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(shaderMatrix);
		bitmapPaint.setShader(shader);
		// The picture circle is shrunk by the whole border width so that the ring does not cover
		// it: radius 60 with a border of 4 leaves a picture of radius 56.
		canvas.drawCircle(cx, cy, radius - borderWidth, bitmapPaint);

		if (borderWidth > 0) {
			borderPaint.setStyle(Paint.Style.STROKE);
			borderPaint.setStrokeWidth(borderWidth);
			borderPaint.setColor(borderColor);
			// A stroke is centred on its path, so a radius reduced by half the width makes the
			// ring run from 56 to 60 in the example, ending at the view's edge.
			canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
		}
	}

	private Bitmap getBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		// A BitmapDrawable's own bitmap is used directly, with no copy.
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Other drawables (colours, the fade-in transition) are drawn at the view's size.
		int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
		int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
		// A drawable with no intrinsic size, in a view not yet laid out, has no size to draw at;
		// null tells onDraw to skip.
		if (width <= 0 || height <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Bounds must be set before draw, because a drawable without bounds draws into an empty
		// rectangle.
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}
}
