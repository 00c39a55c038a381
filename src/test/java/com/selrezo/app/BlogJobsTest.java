/*
 * Drives three user flows with Robolectric against the BackendServer that AppTestCase starts. The
 * first taps a feed row to open a blog's detail page, then uses that page's source link, cover
 * images, comment button and favorite button. The second pages one source's blog list by load-more
 * until the backend has no more. The third checks the image viewer's counter, wrap-around swiping
 * and saving to external storage. Screens are built from the Intents the app itself started, read
 * with awaitStarted, so each screen sees the exact extras the app sent.
 */
package com.selrezo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selrezo.app.activity.BlogBySourceActivity;
import com.selrezo.app.activity.BlogDetailActivity;
import com.selrezo.app.activity.DetailViewFlipperActivity;
import com.selrezo.app.activity.MainActivity;
import com.selrezo.app.db.DataManager;
import com.selrezo.app.dto.blog.BlogDTO;
import com.selrezo.app.view.CommentPopup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import me.maxwin.view.XListView;

/** Jobs 6 (blog detail), 7 (blogs of one source), 8 (image viewer). */
public class BlogJobsTest extends AppTestCase {

	@Test
	public void rowTapOpensDetailMarkedReadWithSourceImagesCommentAndFavorite() {
		// A token and a signed-in user must exist before MainActivity is built, so that its feed
		// request succeeds.
		getToken();
		signIn();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = (ListView) main.findViewById(R.id.feeds);
		// More than two children are needed because the click below uses list position 2, and the
		// two positions before it are header views.
		waitFor("the feed", () -> blogRows(list).size() > 0 && list.getChildCount() > 2);
		// Drops any activities started while MainActivity was being set up, so the next
		// awaitStarted returns the detail Intent the tap starts.
		shadowOf(app).clearNextStartedActivities();
		BlogDTO first = blogRows(list).get(0);
		// getChildAt counts only laid-out children, so the list position is turned into a child
		// index by subtracting the first visible position.
		list.performItemClick(list.getChildAt(2 - list.getFirstVisiblePosition()), 2, 0);
		Intent open = awaitStarted();
		assertEquals(BlogDetailActivity.class.getName(), className(open));
		assertEquals(first.getBlogid().longValue(), open.getLongExtra("blogid", -1));
		BlogDTO blog = (BlogDTO) open.getSerializableExtra("blog");
		assertEquals(first.getTitle(), blog.getTitle());
		// The tap also marks the stored copy of the blog as viewed. The check finds that copy by
		// id among DataManager.getBlogs(-1).
		assertTrue(DataManager.getInstance().getBlogs(-1).stream()
				.anyMatch(b -> b.getBlogid().equals(first.getBlogid()) && b.isView()));

		// Built from the Intent the tap produced, so the detail page gets the same "blog" and
		// "blogid" extras the feed sent.
		Activity detail = Robolectric.buildActivity(BlogDetailActivity.class, open).setup().get();
		assertEquals(blog.getTitle(), ((TextView) detail.findViewById(R.id.title)).getText().toString());
		TextView source = (TextView) detail.findViewById(R.id.source);
		assertEquals(blog.getOriginName(), source.getText().toString());
		source.performClick();
		Intent bySource = awaitStarted();
		assertEquals(BlogBySourceActivity.class.getName(), className(bySource));
		assertEquals(blog.getOriginid(), bySource.getLongExtra("originalId", -1));
		assertEquals(blog.getOriginName(), bySource.getStringExtra("originName"));

		ViewGroup covers = (ViewGroup) detail.findViewById(R.id.multiphoto);
		// Taps the last cover. The viewer must open on that same index and receive every cover URL
		// in the blog's order.
		covers.getChildAt(covers.getChildCount() - 1).performClick();
		Intent viewer = awaitStarted();
		assertEquals(DetailViewFlipperActivity.class.getName(), className(viewer));
		assertEquals(blog.getCoverList(), Arrays.asList(viewer.getStringArrayExtra("urls")));
		assertEquals(covers.getChildCount() - 1, viewer.getIntExtra("index", -1));

		detail.findViewById(R.id.comment).performClick();
		// The comment button shows a CommentPopup, checked as Robolectric's most recent popup
		// window.
		assertTrue(shadowOf(app).getLatestPopupWindow() instanceof CommentPopup);
		detail.findViewById(R.id.favorite).performClick();
		// The favorite request finishes asynchronously, so the test polls until the toast appears.
		waitFor("the favorite toast", () -> "收藏成功".equals(toastText()));
	}

	@Test
	public void sourceListPagesByOffsetUntilTheEnd() {
		getToken();
		// The test expects the backend to hold 22 blogs for source 102: one full page of 20, then
		// 2 more.
		Intent intent = new Intent(app, BlogBySourceActivity.class).putExtra("originalId", 102L).putExtra("originName", "健康生活周刊");
		Activity a = Robolectric.buildActivity(BlogBySourceActivity.class, intent).setup().get();
		assertEquals("健康生活周刊", ((TextView) a.findViewById(R.id.header_title)).getText().toString());
		XListView list = (XListView) a.findViewById(R.id.bloglist);
		// The adapter is set only when the first page arrives, so its presence marks the end of
		// the first request.
		waitFor("the first page", () -> list.getAdapter() != null);
		assertEquals(20, blogRows(list).size());
		// Reads XListView's private listener by reflection, so onLoadMore runs as a pull on the
		// footer would, without scrolling.
		XListView.IXListViewListener more = ReflectionHelpers.getField(list, "mListener");
		more.onLoadMore();
		waitFor("the next page", () -> blogRows(list).size() > 20);
		assertEquals(22, blogRows(list).size());
		// A count of 22 distinct ids shows the second request started at offset 20 and did not
		// repeat the first page.
		assertEquals(22, blogRows(list).stream().map(BlogDTO::getBlogid).distinct().count());
		for (BlogDTO b : blogRows(list)) {
			assertEquals(102L, b.getOriginid());
		}
		// A third load-more finds nothing and only toasts; the row count stays at 22.
		more.onLoadMore();
		waitFor("the end-of-list toast", () -> "已经是最后一条了亲！".equals(toastText()));
		assertEquals(22, blogRows(list).size());
	}

	/**
	 * Sends down, a midpoint move and up to the activity's own onTouchEvent, 10 ms apart at y =
	 * 200. With fromX > toX it swipes left; for example, 300 to 50 passes through 175.
	 */
	private static void swipe(Activity a, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		a.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		a.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
		a.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 200, 0));
	}

	/**
	 * Native graphics mode makes bitmaps really decode, so getPixel below returns the saved
	 * image's real colours.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void imageViewerCountsWrapsAndSavesToExternalStorage() throws Exception {
		String[] urls = { server.baseUrl() + "/img/cover1.png", server.baseUrl() + "/img/cover2.png", server.baseUrl() + "/img/cover3.png" };
		Intent intent = new Intent(app, DetailViewFlipperActivity.class).putExtra("urls", urls).putExtra("index", 1);
		Activity a = Robolectric.buildActivity(DetailViewFlipperActivity.class, intent).setup().get();
		TextView counter = (TextView) a.findViewById(R.id.indexview);
		// The counter is one-based: index 1 of 3 shows "2/3".
		assertEquals("2/3", counter.getText().toString());
		assertEquals(1, ((ViewPager) a.findViewById(R.id.hackyViewPager)).getCurrentItem());
		swipe(a, 300, 50);
		assertEquals("3/3", counter.getText().toString());
		// A left swipe from the last page wraps to the first, and the right swipe below wraps from
		// the first back to the last.
		swipe(a, 300, 50);
		assertEquals("1/3", counter.getText().toString());
		swipe(a, 50, 300);
		assertEquals("3/3", counter.getText().toString());

		// External storage starts unmounted here, so the first save fails with the no-card toast.
		// Mounting it then lets the second save succeed.
		a.findViewById(R.id.save).performClick();
		waitFor("the no-card toast", () -> "保存失败，请确保SD卡可用！".equals(toastText()));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		a.findViewById(R.id.save).performClick();
		waitFor("the saved toast", () -> "保存成功！".equals(toastText()));
		File[] saved = Environment.getExternalStorageDirectory().listFiles((d, n) -> n.endsWith(".jpg"));
		assertEquals(1, saved.length);
		assertTrue(saved[0].length() > 0);

		// A swipe on the pager moves the counter, and save then writes the page shown (the blue cover1).
		((ViewPager) a.findViewById(R.id.hackyViewPager)).setCurrentItem(0);
		assertEquals("1/3", counter.getText().toString());
		// The first file is deleted so that a single .jpg afterwards can only be the second save's
		// file.
		saved[0].delete();
		a.findViewById(R.id.save).performClick();
		waitFor("the second save", () -> Environment.getExternalStorageDirectory().listFiles((d, n) -> n.endsWith(".jpg")).length == 1);
		byte[] image = Files.readAllBytes(Environment.getExternalStorageDirectory().listFiles((d, n) -> n.endsWith(".jpg"))[0].toPath());
		int corner = BitmapFactory.decodeByteArray(image, 0, image.length).getPixel(0, 0);
		// The top-left pixel must be clearly blue: its blue channel exceeds red by more than 60.
		// On failure the message shows the colour in hex.
		assertTrue(Integer.toHexString(corner), Color.blue(corner) > Color.red(corner) + 60);
	}
}
