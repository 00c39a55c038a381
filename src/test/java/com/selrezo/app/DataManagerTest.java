/*
 * Checks DataManager's local store: blogs kept per column in list order, single-field updates by
 * id, tables rebuilt on upgrade, an account surviving a restart, and the bind flag. Each test
 * starts from the fresh singletons AppTestCase sets up. restarted() drops the instance, so values
 * read after it must come from the database. The blog and ids helpers are shared;
 * CommentSearchFavoritesJobsTest also builds rows with blog.
 */
package com.selrezo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selrezo.app.bean.Account;
import com.selrezo.app.db.DBHelper;
import com.selrezo.app.db.DataManager;
import com.selrezo.app.dto.blog.BlogDTO;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DataManagerTest extends AppTestCase {

	static BlogDTO blog(long id) {
		BlogDTO b = new BlogDTO();
		b.setBlogid(id);
		b.setTitle("标题" + id);
		// The update time scales with the id: blog(3) gets 3000, which is checked after the
		// read-back.
		b.setUpdatetime(1000L * id);
		return b;
	}

	static List<Long> ids(List<BlogDTO> blogs) {
		List<Long> ids = new ArrayList<Long>();
		for (BlogDTO b : blogs) {
			ids.add(b.getBlogid());
		}
		return ids;
	}

	@Test
	public void blogsKeepListOrderPerColumnAndReadBack() {
		DataManager dm = DataManager.getInstance();
		BlogDTO b3 = blog(3);
		b3.setCoverList(Arrays.asList("http://h/a.png", "http://h/b.png"));
		b3.setOriginName("来源");
		b3.setShown(true);
		BlogDTO b1 = blog(1);
		b1.setCoverList(new ArrayList<String>());
		// The second argument keeps columns apart: blogs saved to 7 never appear in 8.
		dm.saveBlogs(Arrays.asList(b3, blog(2), b1), 7);
		dm.saveBlogs(Arrays.asList(blog(9)), 8);
		assertEquals(Arrays.asList(3L, 2L, 1L), ids(dm.getBlogs(7)));
		// An empty cover list reads back as null, not as an empty list.
		assertNull(dm.getBlogs(7).get(2).getCoverList());
		// A newer batch comes first; a blog saved again moves with it.
		dm.saveBlogs(Arrays.asList(blog(5), blog(1)), 7);
		assertEquals(Arrays.asList(5L, 1L, 3L, 2L), ids(dm.getBlogs(7)));
		assertEquals(Arrays.asList(9L), ids(dm.getBlogs(8)));

		// Index 2 is blog 3 after the second save. Its title, time, source name, covers and shown
		// flag all read back, and viewed stays false.
		BlogDTO back = dm.getBlogs(7).get(2);
		assertEquals("标题3", back.getTitle());
		assertEquals(Long.valueOf(3000), back.getUpdatetime());
		assertEquals("来源", back.getOriginName());
		assertEquals(b3.getCoverList(), back.getCoverList());
		assertTrue(back.isShown());
		assertFalse(back.isView());

		List<BlogDTO> many = new ArrayList<BlogDTO>();
		for (long id = 100; id < 125; id++) {
			many.add(blog(id));
		}
		dm.saveBlogs(many, 9);
		// Of 25 blogs saved to one column, only 20 are read back, starting at the front of the
		// list (id 100).
		assertEquals(20, dm.getBlogs(9).size());
		assertEquals(Long.valueOf(100), dm.getBlogs(9).get(0).getBlogid());
	}

	@Test
	public void updateBlogByIdChangesOneRow() {
		DataManager dm = DataManager.getInstance();
		dm.saveBlogs(Arrays.asList(blog(2), blog(1)), 7);
		// updateBlogById takes a field name as a string and returns true only when a row with that
		// id exists; id 404 returns false.
		assertTrue(dm.updateBlogById(1, "isView", true));
		assertTrue(dm.updateBlogById(2, "title", "新标题"));
		assertFalse(dm.updateBlogById(404, "isView", true));
		List<BlogDTO> blogs = dm.getBlogs(7);
		// The save order [2, 1] puts blog 2 at index 0.
		assertFalse(blogs.get(0).isView());
		assertEquals("新标题", blogs.get(0).getTitle());
		assertTrue(blogs.get(1).isView());
		assertTrue(dm.updateBlogById(1, "isView", false));
		assertFalse(dm.getBlogs(7).get(1).isView());
	}

	@Test
	public void upgradeDropsAndRebuildsTheTables() {
		DataManager.getInstance().saveLocation("北京");
		DataManager.getInstance().saveBlogs(Arrays.asList(blog(1)), 7);
		DBHelper helper = new DBHelper(app);
		// An upgrade from 1 to 2 drops the tables. After a restart the saved location gives way to
		// the default, and column 7 is empty.
		helper.onUpgrade(helper.getWritableDatabase(), 1, 2);
		assertEquals("浙江", restarted().getLocation());
		assertTrue(DataManager.getInstance().getBlogs(7).isEmpty());
	}

	@Test
	public void savedAccountIsReadBackOnTheNextStart() {
		// A blank Account is enough, because only its presence after the restart is checked.
		DataManager.getInstance().saveAccount(new Account());
		assertNotNull(restarted().getAccount());
	}

	@Test
	public void unbindingClearsTheBindFlag() {
		// Setting true first shows that false overrides an earlier true.
		DataManager.getInstance().setCidBind(true);
		DataManager.getInstance().setCidBind(false);
		assertFalse(DataManager.getInstance().isCidBind());
	}
}
