/*
 * Stores and reads blog records in the SQLite blogs table, one row per blogid, grouped by an
 * integer column index. saveBlog maps a BlogDTO to a row, and batchSaveBlogs wraps many such saves
 * in one transaction. getBlog turns the cursor's current row back into a BlogDTO and is shared by
 * the lookup by id and the lookup by column index. The cover image list travels as a JSON string
 * through Gson in both directions, and the database handle comes from the caller.
 */
package com.selrezo.app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selrezo.app.dto.blog.BlogDTO;
import com.selrezo.app.log.LogPrinter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Database access object of blog information.
 */
public class BlogInfoDao {

	private static final String TAG = "BlogInfoDao";
	/**
	 * Caller-supplied handle; every method runs on it and none closes it.
	 */
	private SQLiteDatabase db;

	public BlogInfoDao(SQLiteDatabase db) {
		this.db = db;
	}

	/**
	 * Save blogs information to SQLite database.
	 */
	public boolean saveBlog(BlogDTO blogInfo, int colIdx) {
		boolean saveSuccess = false;
		LogPrinter.d(TAG, "saveBlog....");
		if (blogInfo == null) {
			return saveSuccess;
		}
		ContentValues values = new ContentValues();
		values.put("blogid", blogInfo.getBlogid());
		values.put("col_idx", colIdx);
		values.put("updatetime", blogInfo.getUpdatetime());
		values.put("blogType", blogInfo.getBlogType());
		values.put("blogShowType", blogInfo.getBlogShowType());
		values.put("categoryId", blogInfo.getCategoryId());
		values.put("viewnum", blogInfo.getViewnum());
		values.put("commentnum", blogInfo.getCommentnum());
		values.put("likenum", blogInfo.getLikenum());
		values.put("favoritesnum", blogInfo.getFavoritesnum());
		values.put("sharenum", blogInfo.getSharenum());
		// The boolean is written as 1 or 0, which getBlog turns back with a greater-than-zero
		// test.
		values.put("isShown", blogInfo.isShown());
		values.put("originid", blogInfo.getOriginid());
		values.put("recommendType", blogInfo.getRecommendType());
		// Null strings are not put, so those columns take their default in the new row.
		if (blogInfo.getOriginName() != null)
			values.put("originName", blogInfo.getOriginName());
		if (blogInfo.getOriginUrl() != null)
			values.put("originUrl", blogInfo.getOriginUrl());
		if (blogInfo.getMsgText() != null)
			values.put("msgText", blogInfo.getMsgText());
		if (blogInfo.getTitle() != null)
			values.put("title", blogInfo.getTitle());
		if (blogInfo.getDescription() != null)
			values.put("description", blogInfo.getDescription());
		if (blogInfo.getCategoryName() != null)
			values.put("categoryName", blogInfo.getCategoryName());
		// A null or empty cover list is not written; a list of three URLs is stored as a single
		// JSON array string.
		if (blogInfo.getCoverList() != null && blogInfo.getCoverList().size() > 0)
			values.put("coverList", new Gson().toJson(blogInfo.getCoverList()));
		// replace is INSERT OR REPLACE: a row with the same unique blogid is deleted and a new one
		// inserted, so the row gets a newly assigned _id and columns not put here, such as isView,
		// are reset; -1 means the insert failed.
		if (db.replace("blogs", null, values) != -1) {
			saveSuccess = true;
		}
		return saveSuccess;
	}

	/**
	 * Batch save blogs information to SQLite database.
	 * 
	 * @param blogList
	 */
	public boolean batchSaveBlogs(List<BlogDTO> blogList, int colIdx) {
		boolean saveSuccess = false;
		LogPrinter.d(TAG, "batchSaveBlogs...");
		if (blogList == null || blogList.size() == 0) {
			return saveSuccess;
		}
		// One transaction for the whole list, so the rows are committed together and an exception
		// rolls all of them back.
		db.beginTransaction();
		try {
			int count = blogList.size();
			// Walks the list from the end so the first element is inserted last and gets the
			// largest _id; with [A, B, C], C is written first and A last, so getBlogs' descending
			// _id order returns A, B, C.
			for (int i = count - 1; i >= 0; i--) {
				// The boolean from saveBlog is ignored; only an exception makes the batch report
				// false.
				saveBlog(blogList.get(i), colIdx);
			}
			db.setTransactionSuccessful();
			saveSuccess = true;
			LogPrinter.d(TAG, "batchSaveBlogs transaction successful...");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		return saveSuccess;
	}

	/**
	 * Read blog information from cursor, and convert it to a BlogDTO.
	 */
	public BlogDTO getBlog(Cursor cursor) {
		BlogDTO blog = null;
		// The cursor must already sit on a row; getColumnIndexOrThrow throws
		// IllegalArgumentException if the query did not return a needed column, such as isView.
		if (cursor == null || cursor.isAfterLast()) {
			return blog;
		}
		blog = new BlogDTO();
		blog.setRecommendType(cursor.getShort(cursor
				.getColumnIndexOrThrow("recommendType")));
		blog.setBlogid(cursor.getLong(cursor.getColumnIndexOrThrow("blogid")));
		blog.setBlogShowType(cursor.getInt(cursor
				.getColumnIndexOrThrow("blogShowType")));
		blog.setBlogType(cursor
				.getInt(cursor.getColumnIndexOrThrow("blogType")));
		blog.setUpdatetime(cursor.getLong(cursor
				.getColumnIndexOrThrow("updatetime")));
		blog.setCategoryId(cursor.getLong(cursor
				.getColumnIndexOrThrow("categoryId")));
		blog.setCommentnum(cursor.getLong(cursor
				.getColumnIndexOrThrow("commentnum")));
		blog.setFavoritesnum(cursor.getLong(cursor
				.getColumnIndexOrThrow("favoritesnum")));
		blog.setLikenum(cursor.getLong(cursor.getColumnIndexOrThrow("likenum")));
		blog.setSharenum(cursor.getLong(cursor
				.getColumnIndexOrThrow("sharenum")));
		blog.setViewnum(cursor.getLong(cursor.getColumnIndexOrThrow("viewnum")));
		blog.setOriginid(cursor.getLong(cursor
				.getColumnIndexOrThrow("originid")));
		blog.setOriginName(cursor.getString(cursor
				.getColumnIndexOrThrow("originName")));
		blog.setOriginUrl(cursor.getString(cursor
				.getColumnIndexOrThrow("originUrl")));
		blog.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
		blog.setDescription(cursor.getString(cursor
				.getColumnIndexOrThrow("description")));
		blog.setCategoryName(cursor.getString(cursor
				.getColumnIndexOrThrow("categoryName")));
		blog.setMsgText(cursor.getString(cursor
				.getColumnIndexOrThrow("msgText")));
		blog.setShown(cursor.getInt(cursor.getColumnIndexOrThrow("isShown")) > 0);
		blog.setView(cursor.getInt(cursor.getColumnIndexOrThrow("isView")) > 0);
		// coverList holds the JSON array written by saveBlog; the TypeToken gives Gson the
		// List<String> target type that erasure would otherwise lose.
		String coverlist = cursor.getString(cursor
				.getColumnIndexOrThrow("coverList"));
		if (coverlist != null) {
			Type type = new TypeToken<List<String>>() {
			}.getType();
			List<String> imgList = new Gson()
					.fromJson(coverlist, type);
			blog.setCoverList(imgList);
		}
		
		System.out.println(blog.getTitle());
		System.out.println(blog.isView());
		
		return blog;
	}
	
	/**
	 * 通过字段id获取blog
	 */
	public BlogDTO getBlogById(long blogid) {
		BlogDTO blog = null;
		// The id is passed as a bound argument; blogid is unique, so at most one row matches.
		Cursor cursor = db.query("blogs", null, "blogid = ?",
				new String[] { String.valueOf(blogid) }, null, null, null);
		if (cursor == null) {
			return blog;
		}
		// moveToFirst returns false on an empty result, leaving blog null.
		if (cursor.moveToFirst()) {
			blog = getBlog(cursor);
		}
		cursor.close();
		return blog;
	}

	public List<BlogDTO> getBlogs(int col_idx) {
		List<BlogDTO> blogList = new ArrayList<BlogDTO>();
		// At most 20 rows of this column index, largest _id first, that is, the most recently
		// inserted or replaced rows first.
		Cursor cursor = db.rawQuery("select * from blogs where col_idx = "
				+ col_idx + " order by _id DESC limit 20", null);
		if (cursor == null) {
			return blogList;
		}
		if (cursor.getCount() > 0) {
			// A fresh cursor sits before the first row, so moveToNext visits each row once,
			// starting at the first.
			while (cursor.moveToNext()) {
				blogList.add(getBlog(cursor));
			}
		}
		cursor.close();
		return blogList;
	}

	/**
	 * blog表更新某个字段值
	 * @param blogId 需要更新的blogId
	 * @param colName 字段名
	 * @param colValue 字段值
	 * @return 有记录被更新为true，否则为false
	 */
	public boolean updateValue(long blogId, String colName, Object colValue) {
		boolean ok = true;
		ContentValues value = new ContentValues();
		// Values of any other type, and null, add nothing to the ContentValues.
		if (colValue instanceof Integer) {
			value.put(colName, (Integer) colValue);
		} else if (colValue instanceof Long) {
			value.put(colName, (Long) colValue);
		} else if (colValue instanceof String) {
			value.put(colName, (String) colValue);
		} else if (colValue instanceof Boolean) {
			// Stored as 1 or 0, matching the greater-than-zero test getBlog applies to isShown and
			// isView.
			value.put(colName, ((Boolean) colValue) ? 1 : 0);
		} else if (colValue instanceof byte[]) {
			value.put(colName, (byte[]) colValue);
		}
		// cnt is the number of rows changed; with blogid unique it is 0 or 1, and 0 makes the
		// method return false.
		int cnt = db.update("blogs", value, "blogid = " + blogId, null);
		System.out.println("values:" + value.toString() + " affect cnt:" + cnt);
		if (cnt <= 0) {
			ok = false;
		}
		return ok;
	}
	
	/**
	 * 清空blog表
	 */
	public void clearBlogs() {
		// Removes every row of every column index; the table itself stays.
		db.execSQL("delete from blogs");
	}
}
