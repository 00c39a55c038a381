package com.selrezo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.selrezo.app.dto.blog.BlogDTO;

import org.junit.Test;

import java.util.List;

/** The backend's paging, through MainAction's calls and the messages the screens get. */
public class ServerPagingTest extends AppTestCase {

	@SuppressWarnings("unchecked")
	private static List<BlogDTO> blogs(Message m) {
		return (List<BlogDTO>) m.obj;
	}

	private static void assertNewestFirst(List<BlogDTO> blogs) {
		for (int i = 1; i < blogs.size(); i++) {
			assertTrue(blogs.get(i - 1).getBlogid() > blogs.get(i).getBlogid());
		}
	}

	@Test
	public void newAndHistoryPageByBlogid() {
		getToken();
		MainAction.getInstance().getNewBlog(0, 5);
		Message m = awaitMessage(30000, 30001);
		assertEquals(30000, m.what);
		assertEquals(-1, m.arg1);
		List<BlogDTO> first = blogs(m);
		assertEquals(5, first.size());
		assertNewestFirst(first);

		MainAction.getInstance().getNewBlog(first.get(2).getBlogid(), 10);
		List<BlogDTO> newer = blogs(awaitMessage(30000));
		assertEquals(DataManagerTest.ids(first.subList(0, 2)), DataManagerTest.ids(newer));

		MainAction.getInstance().getHistoryBlog(first.get(1).getBlogid());
		m = awaitMessage(30002, 30003);
		assertEquals(30002, m.what);
		assertEquals(-1, m.arg1);
		List<BlogDTO> older = blogs(m);
		assertEquals(DataManagerTest.ids(first.subList(2, 5)), DataManagerTest.ids(older.subList(0, 3)));
		assertNewestFirst(older);

		// Nothing newer than the newest.
		MainAction.getInstance().getNewBlog(first.get(0).getBlogid(), 10);
		assertEquals(30001, awaitMessage(30000, 30001).what);
	}

	@Test
	public void sourcePagesByOffset() {
		getToken();
		MainAction.getInstance().getNewBlog(0, 1);
		long origin = blogs(awaitMessage(30000)).get(0).getOriginid();

		MainAction.getInstance().getBlogBySource(origin, 100, 0);
		List<BlogDTO> all = blogs(awaitMessage(30007));
		assertTrue(all.size() > 3);
		for (BlogDTO b : all) {
			assertEquals(origin, b.getOriginid());
		}
		MainAction.getInstance().getBlogBySource(origin, 2, 1);
		assertEquals(DataManagerTest.ids(all.subList(1, 3)), DataManagerTest.ids(blogs(awaitMessage(30007))));

		MainAction.getInstance().getBlogBySource(origin, 20, all.size());
		Message end = awaitMessage(30007, 30008);
		assertEquals(30008, end.what);
		assertEquals("结果集为空！", end.obj);
	}
}
