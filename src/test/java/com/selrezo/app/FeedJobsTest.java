/*
 * Drives MainActivity under Robolectric to check the news feed pages: the recommended page's first
 * load, older-row paging and pull-down, cached rows on a later start and the toast once the
 * backend stops, the location page and its picker, the four category pages, rotation, and picking
 * a column by tap, swipe or the header button. Each test calls getToken first, then opens the
 * activity through open or an ActivityController. Pages are read by reflection from the fragment
 * at R.id.fl. frames pumps the looper and draws the window because page changes by tap or swipe
 * only move forward on drawn frames.
 */
package com.selrezo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selrezo.app.activity.MainActivity;
import com.selrezo.app.activity.pager.NewsPager_Activity;
import com.selrezo.app.db.DataManager;
import com.selrezo.app.dto.blog.BlogDTO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import me.maxwin.view.XListView;

/** Jobs 2 (recommended feed), 3 (location feed), 4 (industry feeds), 5 (columns, swipes, refresh button). */
public class FeedJobsTest extends AppTestCase {

	/**
	 * Field names on the pager fragment, in page order; page(i) reads PAGES[i] and then its ll
	 * view, so a renamed field there breaks every lookup here.
	 */
	private static final String[] PAGES = { "recommend", "territory", "biomedicine", "health", "food_Safety", "environmental_Protection" };
	/**
	 * Column title ids in the same order as PAGES: tapColumn(i) aims at COLUMNS[i] and the test
	 * then expects page i, so the two arrays must stay aligned.
	 */
	private static final int[] COLUMNS = { R.id.column_recommand, R.id.column_location, R.id.column_medical,
			R.id.column_health, R.id.column_foodsecurity, R.id.column_env };
	/**
	 * Set by open or by the rotation test, and read by every helper, so a test must open an
	 * activity before calling any of them.
	 */
	private MainActivity main;
	/**
	 * The draw target for frames; only the draw pass matters, and the test reads none of its
	 * pixels.
	 */
	private final Canvas canvas = new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));

	private void open() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Waits while the host draws frames (ViewPager scrolls advance on drawn frames). */
	private void frames(String what, BooleanSupplier done) {
		// Each poll advances the main looper by 16 ms, draws one frame into canvas and only then
		// asks done, so a check that waits on a scroll needs frames rather than a bare waitFor.
		waitFor(what, () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			main.getWindow().getDecorView().draw(canvas);
			return done.getAsBoolean();
		});
	}

	private View page(int i) {
		Object pager = main.getSupportFragmentManager().findFragmentById(R.id.fl);
		// Two reflective reads: the page object held in the field named PAGES[i], then that
		// object's ll view.
		return ReflectionHelpers.getField(ReflectionHelpers.getField(pager, PAGES[i]), "ll");
	}

	private XListView list(int i) {
		return (XListView) page(i).findViewById(R.id.feeds);
	}

	private List<BlogDTO> rows(int i) {
		// Copies the adapter's rows so each poll and assertion works on a snapshot; a null list
		// becomes empty, so a size check inside waitFor keeps waiting instead of throwing.
		List<BlogDTO> l = blogRows(list(i));
		return l == null ? new ArrayList<BlogDTO>() : new ArrayList<BlogDTO>(l);
	}

	private XListView.IXListViewListener listener(int i) {
		// The private listener lets tests call onLoadMore and onRefresh directly instead of
		// scrolling or pulling the list.
		return ReflectionHelpers.getField(list(i), "mListener");
	}

	private static void assertNewestFirst(List<BlogDTO> rows) {
		for (int i = 1; i < rows.size(); i++) {
			// Ids must strictly decrease, so two equal neighbouring ids fail as well as a wrong
			// order; empty and one-row lists pass.
			assertTrue(rows.get(i - 1).getBlogid() > rows.get(i).getBlogid());
		}
	}

	/** A finger tap on a column title in the column strip. */
	private void tapColumn(int i) {
		View strip = main.findViewById(R.id.category);
		int[] at = new int[2];
		main.findViewById(COLUMNS[i]).getLocationInWindow(at);
		int[] origin = new int[2];
		strip.getLocationInWindow(origin);
		// x is the title's centre relative to the strip: a title at window x 300 with width 100,
		// in a strip at window x 20, gives 300 - 20 + 50 = 330; y is a fixed 5 px inside the
		// strip.
		float x = at[0] - origin[0] + main.findViewById(COLUMNS[i]).getWidth() / 2f;
		long t = SystemClock.uptimeMillis();
		// Down and up at one point, 50 ms apart, go to the strip rather than to the title, so the
		// strip's own touch handling picks the column.
		strip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
		strip.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 5, 0));
	}

	@Test
	public void recommendedFeedShowsNewestThenLoadsOlderAndPullsNewer() {
		getToken();
		open();
		// The first page is 20 rows, and the toast reports that count through cnt.
		waitFor("the first page", () -> rows(0).size() == 20);
		assertEquals(cnt(20), toastText());
		for (BlogDTO b : rows(0)) {
			assertEquals(1, b.getRecommendType());
		}
		// Loading older rows adds 15, for 35 in all, still newest first.
		listener(0).onLoadMore();
		waitFor("older rows", () -> rows(0).size() > 20);
		assertEquals(35, rows(0).size());
		assertNewestFirst(rows(0));
		// A pull-down that finds nothing new keeps all 35 rows and shows the R.string.nothing
		// toast.
		listener(0).onRefresh();
		waitFor("the pull-down answer", () -> app.getString(R.string.nothing).equals(toastText()));
		assertEquals(35, rows(0).size());
	}

	@Test
	public void laterStartShowsCachedRowsAndFailureToasts() {
		getToken();
		// newestBlogs(20) is the page the backend returns; the cache gets only rows 3 to 19, so
		// the three newest are missing from it.
		List<BlogDTO> shown = newestBlogs(20);
		// three blogs published while the app was closed: the cache holds only the older rows
		DataManager.getInstance().saveBlogs(new ArrayList<BlogDTO>(shown.subList(3, 20)), -1);
		open();
		waitFor("the fresh page", () -> rows(0).size() == 20);
		assertEquals(DataManagerTest.ids(shown), DataManagerTest.ids(rows(0)));
		// The fresh page replaces the cached rows, and the toast counts only the 3 ids that were
		// not cached.
		assertEquals(cnt(3), toastText());

		server.stop();
		open();
		// Checked straight after open, with no wait, so the cached 20 rows must already be on
		// screen before the failed request ends.
		assertEquals(DataManagerTest.ids(shown), DataManagerTest.ids(rows(0)));
		waitFor("the failure toast", () -> "没有更多资讯...".equals(toastText()));
		assertEquals(20, rows(0).size());
	}

	@Test
	public void locationFeedFollowsSavedPlaceAndPicker() {
		getToken();
		open();
		TextView title = (TextView) main.findViewById(R.id.column_location);
		// The location title starts with the saved place.
		assertEquals("浙江", title.getText().toString());
		tapColumn(1);
		frames("浙江 rows", () -> rows(1).size() > 0);
		for (BlogDTO b : rows(1)) {
			assertTrue(b.getDescription(), b.getDescription().startsWith("浙江消息"));
		}

		// Picking 北京 and pressing ok saves the place and renames the title at once, before any
		// rows arrive.
		page(1).findViewById(R.id.location_selector).performClick();
		PopupWindow picker = shadowOf(app).getLatestPopupWindow();
		((View) find(picker.getContentView(), hasText("北京")).getParent()).performClick();
		picker.getContentView().findViewById(R.id.ok).performClick();
		assertEquals("北京", DataManager.getInstance().getLocation());
		assertEquals("北京", title.getText().toString());
		// Message 30017 carries the new place's rows; after it every row must be a 北京 item.
		awaitMessage(30017);
		List<BlogDTO> rows = rows(1);
		assertTrue(rows.size() > 0);
		for (BlogDTO b : rows) {
			assertTrue(b.getDescription(), b.getDescription().startsWith("北京消息"));
		}
	}

	@Test
	public void industryPagesShowTheirCategoryAndOlderRows() {
		getToken();
		open();
		// Pages 2 to 5 are checked in turn, and page p shows category p - 1, so page 2 shows
		// category 1 and page 5 shows category 4.
		for (int i = 2; i <= 5; i++) {
			final int p = i;
			tapColumn(p);
			frames("page " + p + " rows", () -> rows(p).size() == 20);
			for (BlogDTO b : rows(p)) {
				assertEquals(p - 1, b.getCategoryId().intValue());
			}
			assertNewestFirst(rows(p));
		}
		// Loading older rows on page 2 adds 4, giving 24, all still category 1 and newest first.
		listener(2).onLoadMore();
		waitFor("older rows", () -> rows(2).size() > 20);
		assertEquals(24, rows(2).size());
		assertNewestFirst(rows(2));
		for (BlogDTO b : rows(2)) {
			assertEquals(1, b.getCategoryId().intValue());
		}
	}

	@Test
	public void industryPageFillsAgainAfterRotation() {
		getToken();
		// Kept as a controller so that recreate can put the same activity through a configuration
		// change.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		main = c.get();
		tapColumn(3);
		frames("page 3 rows", () -> rows(3).size() == 20);
		// recreate returns a new activity instance; main must be replaced, or the helpers would
		// keep reading the destroyed one.
		main = c.recreate().get();
		assertTrue(main.findViewById(R.id.news_vp).isShown());
		// After recreation the page is tapped again and must reach 20 rows a second time.
		tapColumn(3);
		frames("page 3 rows again", () -> rows(3).size() == 20);
	}

	@Test
	public void columnTapSwipeAndRefreshButtonPickAndReloadThePage() {
		getToken();
		open();
		TextView health = (TextView) main.findViewById(R.id.column_health);
		tapColumn(3);
		// vp is a static field on NewsPager_Activity; the wait needs both item 3 and some rows on
		// it.
		frames("the health page", () -> NewsPager_Activity.vp.getCurrentItem() == 3 && rows(3).size() > 0);
		// The selected title and an unselected one must show these two distinct colours.
		assertEquals(0xff32bee6, health.getCurrentTextColor());
		assertEquals(0xff676767, ((TextView) main.findViewById(R.id.column_recommand)).getCurrentTextColor());

		NewsPager_Activity.vp.beginFakeDrag();
		// A drag left by 60% of the page width, more than half a page, which the test expects to
		// land on item 4, whose rows are all category 3.
		NewsPager_Activity.vp.fakeDragBy(-NewsPager_Activity.vp.getWidth() * 0.6f);
		NewsPager_Activity.vp.endFakeDrag();
		frames("the food safety page", () -> NewsPager_Activity.vp.getCurrentItem() == 4 && rows(4).size() > 0);
		assertEquals(0xff32bee6, ((TextView) main.findViewById(R.id.column_foodsecurity)).getCurrentTextColor());
		assertEquals(0xff676767, health.getCurrentTextColor());
		for (BlogDTO b : rows(4)) {
			assertEquals(3, b.getCategoryId().intValue());
		}

		// Clearing messages means awaitMessage(30028) can only match a message sent after the
		// header tap; the test expects arg1 3 and the nothing toast.
		messages.clear();
		main.findViewById(R.id.head_center_layout).performClick();
		assertEquals(3, awaitMessage(30028).arg1);
		assertEquals(app.getString(R.string.nothing), toastText());
	}
}
