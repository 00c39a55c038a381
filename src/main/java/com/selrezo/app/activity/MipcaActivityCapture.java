/*
 * Scans QR codes from live camera frames. The camera is opened and the preview started in onResume
 * and released in onPause. Each preview frame goes to a QRCodeReader, and the first frame that
 * decodes ends the activity with its text. The surface callbacks only attach the display when it
 * appears; decoding does not wait for it.
 */
package com.selrezo.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.selrezo.app.R;

import java.io.IOException;

/**
 * 二维码扫描：从相机预览帧（NV21，前 width*height 字节为亮度）中解码二维码，成功后以 RESULT_OK 返回，
 * 文本在 "result" 中；返回键取消。
 */
public class MipcaActivityCapture extends Activity {

	private Camera camera;
	private Camera.Size previewSize;
	private SurfaceHolder surfaceHolder;
	private boolean hasSurface;
	private final QRCodeReader reader = new QRCodeReader();

	private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// The preview is restarted so it can pick up the surface that has just become
			// available.
			hasSurface = true;
			if (camera != null) {
				camera.stopPreview();
				showPreview();
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			hasSurface = false;
		}
	};

	private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {

		@Override
		public void onPreviewFrame(byte[] data, Camera cam) {
			// Frames that arrive after closeCamera() has run are ignored.
			if (camera == null || data == null) {
				return;
			}
			// A frame is used only if it holds the full luminance plane. For example, a 640x480
			// preview needs at least 307200 bytes.
			if (data.length < previewSize.width * previewSize.height) {
				return;
			}
			// The whole frame is decoded, with no crop and no mirroring.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewSize.width, previewSize.height,
					0, 0, previewSize.width, previewSize.height, false);
			try {
				Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
				// The camera is released before finishing, so no further frames are decoded after
				// the result.
				closeCamera();
				Intent intent = new Intent();
				intent.putExtra("result", result.getText());
				setResult(RESULT_OK, intent);
				finish();
			} catch (Exception e) {
				// 本帧没有二维码，等下一帧
			} finally {
				// The reader is reset after every attempt, so no state carries over to the next
				// frame.
				reader.reset();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		surfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		surfaceHolder.addCallback(surfaceCallback);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Opened on each resume because onPause releases it; the preview size read here sets the
		// frame dimensions used in decoding.
		camera = Camera.open();
		previewSize = camera.getParameters().getPreviewSize();
		// The rotation applies only to the on-screen preview; the callback frames stay in sensor
		// orientation.
		camera.setDisplayOrientation(90);
		camera.setPreviewCallback(previewCallback);
		showPreview();
	}

	/**
	 * 预览帧不依赖画面：没有画面时也开始预览，画面就绪后再挂上。
	 */
	private void showPreview() {
		if (hasSurface) {
			try {
				camera.setPreviewDisplay(surfaceHolder);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		camera.startPreview();
	}

	@Override
	protected void onPause() {
		closeCamera();
		super.onPause();
	}

	private void closeCamera() {
		if (camera != null) {
			// The callback is cleared before stopping and releasing, so no frame reaches
			// previewCallback after the camera is gone.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
}
