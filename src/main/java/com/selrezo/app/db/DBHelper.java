/*
 * Creates and versions the pet.db SQLite file with four tables: config, users, blogs and photos.
 * onCreate builds them in one transaction, and onUpgrade drops all four and calls onCreate again,
 * so any version change discards stored data.
 */
package com.selrezo.app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selrezo.app.log.LogPrinter;

public class DBHelper extends SQLiteOpenHelper {

	private static final String TAG = "DBHelper";

	private static final String CREATE_TABLE_CONFIG = "create table if not exists config (id integer primary key,value text)";

	private static final String CREATE_TABLE_USERS = "create table if not exists users (id integer primary key,uid long, avatar text, nickname text, isFollowed int)";

	/**
	 * _id is an alias for the rowid that BlogInfoDao sorts by, and the unique blogid is the
	 * conflict that its replace calls resolve by swapping rows.
	 */
	private static final String CREATE_TABLE_BLOGS = "create table if not exists blogs (_id integer primary key,"
			+ " col_idx int, blogid long unique, title text, description text, updatetime long, blogType int, blogShowType int,"
			+ " categoryId long, categoryName text, coverList text, originid long, originName text,"
			+ " originUrl text, viewnum long, commentnum long, likenum long,"
			+ " favoritesnum long, sharenum long, isShown int, isView int, recommendType short, msgText text)";

	private static final String CREATE_TABLE_PHOTOS = "create table if not exists photos "
			+ "(id integer primary key, photoid long, url text, cachePath text, value text, type byte, reserve1 text, reserve2 text)";
	private static final String DROP_TABLE_CONFIG = "drop table if exists config";

	private static final String DROP_TABLE_USERS = "drop table if exists users";

	private static final String DROP_TABLE_BLOGS = "drop table if exists blogs";

	private static final String DROP_TABLE_PHOTOS = "drop table if exists photos";


	/**
	 * Version 1; raising it makes SQLiteOpenHelper call onUpgrade on databases created with a
	 * lower number.
	 */
	public DBHelper(Context context) {
		// 创建数据库
		super(context, "pet.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// All four tables are created or none; an exception is only logged, so opening still
		// succeeds and later queries can fail on missing tables.
		db.beginTransaction();
		try {
			db.execSQL(CREATE_TABLE_CONFIG);
			db.execSQL(CREATE_TABLE_USERS);
			db.execSQL(CREATE_TABLE_BLOGS);
			db.execSQL(CREATE_TABLE_PHOTOS);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogPrinter.d(TAG, "DBHelper create tables failed!");
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		LogPrinter.d(TAG, "DBHelper drop all tables!");
		// The first statement that throws skips the rest; the exception is printed and rethrown, so
		// the upgrade is rolled back and not recorded.
		try {
			db.execSQL(DROP_TABLE_CONFIG);
			db.execSQL(DROP_TABLE_USERS);
			db.execSQL(DROP_TABLE_BLOGS);
			db.execSQL(DROP_TABLE_PHOTOS);
			// Rebuilds the tables empty inside the upgrade; an exception caught by onCreate itself
			// does not reach the catch below.
			onCreate(db);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
}
