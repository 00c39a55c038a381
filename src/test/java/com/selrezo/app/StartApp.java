/*
 * Runs as a JUnit test whose only assertion is that the feed view appears; its real output is the
 * printed lines and the PNG.
 */
package com.selrezo.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.selrezo.app.activity.MainActivity;
import com.selrezo.app.activity.SplashActivity;
import com.selrezo.app.db.DataManager;
import com.selrezo.app.dto.blog.BlogDTO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import me.maxwin.view.XListView;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app with Robolectric as its host (README: "Start the app"). It points the app's
 * server-address setting at the backend given by -Dbackend, launches SplashActivity, runs the main
 * looper until MainActivity shows the recommended feed, prints the column titles and feed rows and
 * writes the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void run() throws Exception {
		String backend = System.getProperty("backend", "http://127.0.0.1:8080");
		RuntimeInfo.context = RuntimeEnvironment.getApplication();
		DataManager.getInstance().saveAddress(11, backend);
		// The picture address takes the same backend-plus-/upload/avatar form that the address
		// popup shows.
		DataManager.getInstance().saveAddress(12, backend + "/upload/avatar");

		// Robolectric does not create MainActivity when Splash starts it, so the loop below
		// notices that an activity was started and builds MainActivity itself.
		Robolectric.buildActivity(SplashActivity.class).setup();
		Activity main = null;
		XListView feed = null;
		// The loop stops once the adapter holds more items than the header and footer views, i.e.
		// at least one feed row. It is capped at 1000 rounds of idle plus a 10 ms sleep, roughly
		// ten seconds.
		for (int i = 0; i < 1000 && (feed == null || feed.getAdapter().getCount() <= feed.getHeaderViewsCount() + feed.getFooterViewsCount()); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
			if (main == null && shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
				main = Robolectric.buildActivity(MainActivity.class).setup().get();
			}
			if (main != null) {
				feed = (XListView) main.findViewById(R.id.feeds);
			}
		}
		// feed is null only if MainActivity never appeared. A feed that stays empty after 1000
		// rounds ends the loop without error, and the run goes on.
		if (feed == null) {
			throw new AssertionError("MainActivity did not show the recommended feed");
		}
		int[] columns = { R.id.column_recommand, R.id.column_location, R.id.column_medical,
				R.id.column_health, R.id.column_foodsecurity, R.id.column_env };
		StringBuilder titles = new StringBuilder("Columns:");
		for (int id : columns) {
			titles.append(' ').append(((TextView) main.findViewById(id)).getText());
		}
		System.out.println(titles);
		ListAdapter adapter = feed.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// The instanceof check skips the header and footer items.
			if (adapter.getItem(i) instanceof BlogDTO) {
				BlogDTO blog = (BlogDTO) adapter.getItem(i);
				System.out.println("Feed: " + blog.getTitle() + " | " + blog.getOriginName());
			}
		}
		View screen = main.getWindow().getDecorView();
		// The view is measured and laid out at a fixed 1080x1920, so the drawing fills the bitmap
		// of the same size.
		screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 1080, 1920);
		Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory, so a missing target folder makes
		// FileOutputStream throw.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to target/screen.png");
	}
}
