/*
 * Builds single feed pages on a bare Activity and posts result messages straight to
 * RuntimeInfo.uiHandler, to check how a page merges each result into its list. post turns ids into
 * blogs and sends them with the message code and the column as arg1. It then idles the main
 * looper, so each assertion sees the list after the page has handled the message.
 */
package com.selrezo.app;

import static com.selrezo.app.DataManagerTest.blog;
import static com.selrezo.app.DataManagerTest.ids;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.selrezo.app.activity.pager.news.Recommend;
import com.selrezo.app.activity.pager.news.Territory;
import com.selrezo.app.db.DataManager;
import com.selrezo.app.dto.blog.BlogDTO;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** How the feed pages merge result messages: duplicates dropped, first result replaces, then prepend, history appends, 30017 replaces. */
public class FeedMergeTest extends AppTestCase {

	private static List<BlogDTO> shown(View page) {
		return blogRows((ListView) page.findViewById(R.id.feeds));
	}

	private static void post(int what, int column, long... blogids) {
		List<BlogDTO> blogs = new ArrayList<BlogDTO>();
		for (long id : blogids) {
			blogs.add(blog(id));
		}
		RuntimeInfo.uiHandler.obtainMessage(what, column, 0, blogs).sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void recommendFirstResultReplacesCacheThenMerges() {
		getToken();
		// One cached blog, 5000, which the first server result must replace rather than keep.
		DataManager.getInstance().saveBlogs(new ArrayList<BlogDTO>(Arrays.asList(blog(5000))), -1);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		View page = new Recommend(host).ll;

		// The first 30000 result from the backend becomes the whole list.
		List<Long> fromServer = ids((List<BlogDTO>) awaitMessage(30000).obj);
		assertEquals(fromServer, ids(shown(page)));
		int n = fromServer.size();
		assertEquals(cnt(n), toastText());

		long top = fromServer.get(0), last = fromServer.get(n - 1);
		// top is already shown, so only 6000 is prepended: n + 1 rows, and the toast counts 1.
		post(30000, -1, 6000, top);
		assertEquals(n + 1, shown(page).size());
		assertEquals(Arrays.asList(6000L, top), ids(shown(page)).subList(0, 2));
		assertEquals(cnt(1), toastText());

		// last is already at index n, so 30002 appends only 0 after it.
		post(30002, -1, last, 0);
		assertEquals(Arrays.asList(last, 0L), ids(shown(page)).subList(n, n + 2));

		// A result whose only id is already shown adds nothing and toasts R.string.nothing.
		post(30000, -1, 6000);
		assertEquals(n + 2, shown(page).size());
		assertEquals(app.getString(R.string.nothing), toastText());

		// a tap on the date header opens nothing
		ListView list = (ListView) page.findViewById(R.id.feeds);
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		assertNull(shadowOf(host).getNextStartedActivity());
	}

	@Test
	public void territoryReplacesPrependsAppendsAndReplacesOnNewPlace() {
		View page = new Territory(Robolectric.buildActivity(Activity.class).setup().get()).ll;
		// On Territory the first 30013 replaces, the second prepends only 6 because 5 is already
		// shown, and 30016 appends only 3.
		post(30013, 100, 5, 4);
		assertEquals(Arrays.asList(5L, 4L), ids(shown(page)));
		post(30013, 100, 6, 5);
		assertEquals(Arrays.asList(6L, 5L, 4L), ids(shown(page)));
		assertEquals(cnt(1), toastText());
		post(30016, 100, 4, 3);
		assertEquals(Arrays.asList(6L, 5L, 4L, 3L), ids(shown(page)));
		// 30017 replaces the shown list with 9 and 8, while the stored rows for column 100 keep
		// the earlier ids after the new ones.
		post(30017, 100, 9, 8);
		assertEquals(Arrays.asList(9L, 8L), ids(shown(page)));
		assertEquals(Arrays.asList(9L, 8L, 3L, 6L, 5L, 4L), ids(DataManager.getInstance().getBlogs(100)));
		// A second 30017 replaces the list again rather than merging, so 8 drops out.
		post(30017, 100, 10, 9);
		assertEquals(Arrays.asList(10L, 9L), ids(shown(page)));
	}
}
