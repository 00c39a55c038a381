/*
 * Exercises commenting, searching and favorites through the screens a user starts them from,
 * against BackendServer. Each step waits on the uiHandler message codes that AppTestCase records,
 * instead of sleeping. Helpers open a BlogDetailActivity for a blog, run a search from
 * SearchActivity, and lay lists out very tall so that every row exists as a child view. The last
 * test drives FavoritesAdapter directly: a recycled row must keep the picture of the blog it now
 * shows, even when an older picture load finishes later.
 */
package com.selrezo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selrezo.app.activity.BlogDetailActivity;
import com.selrezo.app.activity.FavoritesActivity;
import com.selrezo.app.activity.SearchActivity;
import com.selrezo.app.dto.blog.BlogDTO;
import com.selrezo.app.view.FavoritesAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 9 (comment), 10 (search) and 11 (favorites), from the screens the user starts them on. */
public class CommentSearchFavoritesJobsTest extends AppTestCase {

	private BlogDetailActivity detail(BlogDTO blog) {
		// Puts both "blog" and "blogid", the same two extras the feed's row tap sends.
		Intent intent = new Intent(app, BlogDetailActivity.class).putExtra("blog", blog).putExtra("blogid", blog.getBlogid());
		return Robolectric.buildActivity(BlogDetailActivity.class, intent).setup().get();
	}

	/** The list's rows (headers and footer left out), laid out as on a 1080x1920 screen. */
	private static List<View> rows(ListView list) {
		// With an exact 50000 px height, every row gets laid out at once. At normal screen height,
		// ListView creates only the visible children, and getChildAt would return null for the
		// rest.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(50000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 50000);
		HeaderViewListAdapter a = (HeaderViewListAdapter) list.getAdapter();
		List<View> rows = new ArrayList<View>();
		// Skips headers and footers. For example, with one header, ten rows and one footer,
		// getCount is 12 and i runs from 1 to 10.
		for (int i = a.getHeadersCount(); i < a.getCount() - a.getFootersCount(); i++) {
			rows.add(list.getChildAt(i - list.getFirstVisiblePosition()));
		}
		return rows;
	}

	private static String title(View row) {
		return ((TextView) row.findViewById(R.id.title)).getText().toString();
	}

	@Test
	public void commentIsKeptByTheBackendAndEmptyTextOnlyToasts() throws Exception {
		getToken();
		// The newest blog from the backend is the target; its comment count is re-read after
		// commenting.
		BlogDTO blog = newestBlogs(1).get(0);
		BlogDetailActivity screen = detail(blog);
		screen.findViewById(R.id.comment).performClick();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());

		// Publishing with empty text only toasts and leaves the popup open; no request is sent.
		popup.getContentView().findViewById(R.id.publish).performClick();
		assertEquals(screen.getString(R.string.pls_input_comment), toastText());
		assertTrue(popup.isShowing());

		((EditText) popup.getContentView().findViewById(R.id.comment)).setText("监管要跟上");
		popup.getContentView().findViewById(R.id.publish).performClick();
		// The popup closes at once; the backend's reply arrives later as message 40000, and the
		// success toast follows it.
		assertFalse(popup.isShowing());
		awaitMessage(40000);
		assertEquals(screen.getString(R.string.comment_success), toastText());
		// A re-fetch shows a comment count of 1, so the backend kept the comment.
		assertEquals(Long.valueOf(1), newestBlogs(1).get(0).getCommentnum());
	}

	/**
	 * The "source" extra sets the search scope: this test uses 0 for all blogs and 1 for
	 * favorites.
	 */
	private SearchActivity search(int source, String key) {
		SearchActivity screen = Robolectric.buildActivity(SearchActivity.class,
				new Intent(app, SearchActivity.class).putExtra("source", source)).setup().get();
		((EditText) screen.findViewById(R.id.search_edit)).setText(key);
		// The same button starts a search and, while results are shown, cancels it; its label
		// switches between the two strings.
		screen.findViewById(R.id.search_commit).performClick();
		return screen;
	}

	@Test
	public void searchHighlightsTheKeyLoadsMoreAndCancels() {
		getToken();
		MainAction.getInstance().addFavorites(11); // 月饼等节令食品专项检查
		MainAction.getInstance().addFavorites(2);
		// One 60000 reply is awaited per addFavorites call, because awaitMessage takes a single
		// message off the list each time.
		awaitMessage(60000);
		awaitMessage(60000);

		SearchActivity screen = search(0, "食品");
		TextView commit = screen.findViewById(R.id.search_commit);
		assertEquals(screen.getString(R.string.search_cancel), commit.getText().toString());
		awaitMessage(70000);
		ListView list = screen.findViewById(R.id.search_list);
		assertEquals(View.VISIBLE, list.getVisibility());
		List<View> rows = rows(list);
		// The first page holds ten matching rows.
		assertEquals(10, rows.size());
		for (View row : rows) {
			CharSequence text = ((TextView) row.findViewById(R.id.title)).getText();
			int at = text.toString().indexOf("食品");
			ForegroundColorSpan[] spans = ((Spanned) text).getSpans(0, text.length(), ForegroundColorSpan.class);
			// Each title carries exactly one highlight span, covering the first occurrence of the
			// key. The key is two characters long, so a key at index 3 gives the span [3, 5).
			assertEquals(1, spans.length);
			assertEquals(at, ((Spanned) text).getSpanStart(spans[0]));
			assertEquals(at + 2, ((Spanned) text).getSpanEnd(spans[0]));
		}

		// The load-more footer asks for the next page by offset; past the end it toasts.
		View footer = ((HeaderViewListAdapter) list.getAdapter()).getView(list.getAdapter().getCount() - 1, null, list);
		footer.performClick();
		awaitMessage(70000);
		rows = rows(list);
		// The second page adds one row, for 11 in all.
		assertEquals(11, rows.size());
		assertTrue(title(rows.get(10)).contains("食品"));
		footer.performClick();
		// With nothing left, the next click yields message 70001 with arg1 11, matching the rows
		// already shown, and only toasts.
		assertEquals(11, awaitMessage(70001).arg1);
		assertEquals("暂无更多信息", toastText());

		// Clicking the button while results are shown cancels: the label returns to search, the
		// list is hidden and the text box is cleared.
		commit.performClick();
		assertEquals(screen.getString(R.string.search_commit), commit.getText().toString());
		assertEquals(View.GONE, list.getVisibility());
		assertEquals("", ((EditText) screen.findViewById(R.id.search_edit)).getText().toString());

		// Source 1 searches only my favorites.
		screen = search(1, "食品");
		// Of the two favorites added above, only one title contains the key.
		awaitMessage(70000);
		rows = rows((ListView) screen.findViewById(R.id.search_list));
		assertEquals(1, rows.size());
		assertEquals("月饼等节令食品专项检查", title(rows.get(0)));
	}

	@Test
	public void favoritesListOpenDeleteAndEmptyToast() {
		getToken();
		// With no favorites, building the screen yields message 60005 and the empty toast. This
		// first screen is then taken through pause, stop and destroy before the second one is
		// built.
		ActivityController<FavoritesActivity> empty = Robolectric.buildActivity(FavoritesActivity.class).setup();
		awaitMessage(60005);
		assertEquals("您暂无收藏信息", toastText());
		empty.pause().stop().destroy();

		List<BlogDTO> blogs = newestBlogs(2);
		for (BlogDTO blog : blogs) {
			// Favorites are added one at a time, each awaited, so their order is fixed:
			// blogs.get(1) is the newest.
			MainAction.getInstance().addFavorites(blog.getBlogid());
			awaitMessage(60000);
		}
		FavoritesActivity screen = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
		awaitMessage(60004);
		ListView list = screen.findViewById(R.id.favorites);
		List<View> rows = rows(list);
		assertEquals(2, rows.size());
		// Newest favorite first.
		assertEquals(blogs.get(1).getTitle(), title(rows.get(0)));
		assertEquals(blogs.get(0).getTitle(), title(rows.get(1)));

		rows.get(1).findViewById(R.id.item_layout).performClick();
		// Read without waiting, because the click starts the activity synchronously.
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(BlogDetailActivity.class.getName(), className(opened));
		assertEquals(blogs.get(0).getBlogid(), ((BlogDTO) opened.getSerializableExtra("blog")).getBlogid());

		rows.get(0).findViewById(R.id.delete).performClick();
		// Deleting row 0 yields message 60002, whose obj is the removed blog's id. The list then
		// shows only the other blog.
		assertEquals(blogs.get(1).getBlogid(), awaitMessage(60002).obj);
		assertEquals(screen.getString(R.string.delete_success), toastText());
		rows = rows(list);
		assertEquals(1, rows.size());
		assertEquals(blogs.get(0).getTitle(), title(rows.get(0)));
		// The backend no longer lists it.
		MainAction.getInstance().getFavorites(0, 100);
		assertEquals(1, ((List<?>) awaitMessage(60004).obj).size());
	}

	@Test
	public void reusedFavoriteRowShowsItsOwnPicture() {
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app)); // as MainActivity does
		List<BlogDTO> blogs = new ArrayList<BlogDTO>();
		for (int i = 1; i <= 2; i++) {
			// DataManagerTest.blog gives ids 1 and 2. Each blog gets one cover served from
			// BackendServer's /img path.
			BlogDTO blog = DataManagerTest.blog(i);
			blog.setBlogShowType(5212);
			blog.setCoverList(Arrays.asList(server.baseUrl() + "/img/cover" + i + ".png"));
			blogs.add(blog);
		}
		FavoritesAdapter adapter = new FavoritesAdapter(app, blogs, null);
		// The row for the second blog is built first, so its picture reaches the memory cache
		// before the reuse below.
		ImageView second = adapter.getView(1, null, null).findViewById(R.id.single);
		waitFor("the second picture", () -> second.getDrawable() != null);
		// The row of the first blog is reused for the second (whose picture is cached) before its
		// own picture has come.
		View row = adapter.getView(1, adapter.getView(0, null, null), null);
		// Waits until a cache key starts with the first cover's URL, then for more polling rounds.
		// The counter is only read once the cache check passes, and it succeeds on the seventh
		// such check. Each check idles the main looper and sleeps 10 ms, giving a late callback
		// for the first picture time to land.
		int[] idles = { 0 };
		waitFor("the first picture", () -> ImageLoader.getInstance().getMemoryCache().keys().stream()
				.anyMatch(k -> k.startsWith(blogs.get(0).getCoverList().get(0))) && idles[0]++ > 5);
		// The reused row must show the very same Bitmap object as the second row, not the first
		// blog's picture.
		assertSame(((BitmapDrawable) second.getDrawable()).getBitmap(),
				((BitmapDrawable) ((ImageView) row.findViewById(R.id.single)).getDrawable()).getBitmap());
	}
}
