/*
 * Stores app settings and cached objects in a local SQLite database through one shared instance,
 * and keeps some of them in memory. Most settings are single rows of a config table, keyed by a
 * small integer id (0 account, 2 token, 3 user data, 4 province index, 5 city index, 6 font, 7
 * bind flag, 8 address list, 9 last show-update time, 10 location, 11 and 12 the two service URLs,
 * 13 and 14 the Weibo tokens). Each is written with replace and read back by querying its id. Call
 * loadDataFromDb before using the getters for token, Weibo token, user data, account and bind
 * flag, because those getters only return fields that it or the save methods fill. Users and
 * photos use their own tables, and blog calls go to BlogInfoDao over the same connection.
 */
package com.selrezo.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selrezo.app.Consts;
import com.selrezo.app.RuntimeInfo;
import com.selrezo.app.bean.Account;
import com.selrezo.app.bean.CityInfo;
import com.selrezo.app.bean.Photo;
import com.selrezo.app.bean.User;
import com.selrezo.app.dto.blog.BlogDTO;
import com.selrezo.app.dto.user.UserData;
import com.selrezo.app.log.LogPrinter;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import java.util.List;

public class DataManager {

    /**
     * Created lazily on first access and never reset, so every caller shares one helper and one
     * open database.
     */
    private static DataManager instance;
    private static final String TAG = "DataManager";
    /**
     * In-memory copy of config row 7. It stays false until loadIsCidBind or setCidBind assigns it.
     */
    private boolean isCidBind = false;
    private SQLiteDatabase db;
    private DBHelper dbHelper;

    /**
     * Opens the writable database once. Every method below uses this one handle.
     */
    private DataManager(Context context) {
        dbHelper = new DBHelper(context);
        db = dbHelper.getWritableDatabase();
    }

    /**
     * Builds the instance from RuntimeInfo.context. Whichever overload runs first decides the
     * Context, and later Context arguments are ignored.
     */
    public static DataManager getInstance() {
        if (instance == null) {
            instance = new DataManager(RuntimeInfo.context);
        }
        return instance;
    }

    public static DataManager getInstance(Context context) {
        if (instance == null) {
            instance = new DataManager(context);
        }
        return instance;
    }

    private Account account;

    public Account getAccount() {
        return account;
    }

    /**
     * Each loader reads one config id and catches its own exceptions, so a failed read leaves that
     * field unchanged and the rest still load. Only loadServiceAddress changes Consts, and only
     * loadIsCidBind sends a broadcast.
     */
    public void loadDataFromDb() {
        loadServiceAddress();
        loadToken();
        loadSinaToken();
        loadUserData();
        loadAccount();
        loadIsCidBind();
    }

    /**
     * Deletes every config row, tokens and account included. The in-memory fields keep their
     * values until they are loaded or saved again.
     */
    public void clearConfig() {
        db.execSQL("delete from config");
    }

    public void deleteConfig(int id) {
        db.execSQL("delete from config where id = " + id);
    }

    public boolean saveAddress(int type, String address) {
        boolean result = false;
        if (address != null && address.startsWith("http://")) {
            ContentValues value = new ContentValues();
            if (type == 11) {
                value.put("id", 11);
            } else if (type == 12) {
                value.put("id", 12);
            } else {
                return result;
            }
            value.put("value", address);
            if (db.replace("config", null, value) != -1) {
                result = true;
                if (type == 11) {
                    Consts.SELREZO_HTTP_URL = address;
                } else {
                    Consts.UPLOAD_AVARTA_URL = address;
                }
            }
        }
        return result;
    }

    /**
     * Reads rows 11 and 12. This check is looser than saveAddress: any value starting with "http",
     * https included, replaces the Consts default. A missing row or another prefix leaves the
     * compiled value as it is.
     */
    private void loadServiceAddress() {
        try {
            Cursor cursor = db.query("config", null, "id = 11", null, null, null, null);
            if (cursor != null) {
                // If several rows match, the last one read wins. The other loaders below follow
                // the same pattern.
                while (cursor.moveToNext()) {
                    // Reads the row's second column as the stored value. Every config read in this
                    // class does the same.
                    String serverAddress = cursor.getString(1);
                    if (serverAddress != null && serverAddress.startsWith("http")) {
                        Consts.SELREZO_HTTP_URL = serverAddress;
                    }
                }
                cursor.close();
            }
            cursor = db.query("config", null, "id = 12", null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String pictureAddress = cursor.getString(1);
                    if (pictureAddress != null && pictureAddress.startsWith("http")) {
                        Consts.UPLOAD_AVARTA_URL = pictureAddress;
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogPrinter.d(TAG, "serverAddress " + Consts.SELREZO_HTTP_URL);
        LogPrinter.d(TAG, "pictureAddress " + Consts.UPLOAD_AVARTA_URL);
    }

    private String sinaToken;

    public String getSinaToken() {
        return sinaToken;
    }

    /**
     * Fills sinaToken from row 13. With no row, the field keeps whatever value it already had.
     */
    private void loadSinaToken() {
        try {
            Cursor cursor = db.query("config", null, "id = 13", null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    this.sinaToken = cursor.getString(1);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveSinaToken(String token) {
        // The field is assigned before the null check, so saveSinaToken(null) clears the in-memory
        // value and leaves the stored row untouched.
        sinaToken = token;
        LogPrinter.d(TAG, "saveSinaToken");
        if (token != null) {
            sinaToken = token;
            ContentValues value = new ContentValues();
            value.put("id", 13);
            value.put("value", token);
            db.replace("config", null, value);
        }
    }

    private String token;

    private void loadToken() {
        try {
            Cursor cursor = db.query("config", null, "id = 2", null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    this.token = cursor.getString(1);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike saveSinaToken, a null token is ignored completely, both in memory and on disk.
     */
    public void saveToken(String token) {
        LogPrinter.d(TAG, "saveToken");
        if (token != null) {
            this.token = token;
            ContentValues value = new ContentValues();
            value.put("id", 2);
            value.put("value", token);
            db.replace("config", null, value);
        }
    }

    public String getToken() {
        return token;
    }

    /**
     * Stores the whole token object as Gson JSON text in row 14. Nothing here keeps it in memory.
     */
    public void saveAccessToken(Oauth2AccessToken oauth2AccessToken) {
        ContentValues val = new ContentValues();
        val.put("id", 14);
        Gson gson = new Gson();
        val.put("value", gson.toJson(oauth2AccessToken));
        db.replace("config", null, val);
    }

    /**
     * Not part of loadDataFromDb, so each call queries and parses again. It returns null when row
     * 14 is missing, holds null, or fails to parse.
     */
    public Oauth2AccessToken loadAccessToken() {
        Oauth2AccessToken oauth2AccessToken = null;
        try {
            Cursor cursor = db.query("config", null, "id = 14", null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String accessToken = cursor.getString(1);
                    if (accessToken != null) {
                        Gson gson = new Gson();
                        oauth2AccessToken = gson.fromJson(accessToken, Oauth2AccessToken.class);
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return oauth2AccessToken;
    }

    /**
     * The account is stored as a blob holding the JSON bytes.
     */
    private void loadAccount() {
        try {
            Cursor cursor = db.query("config", null, "id = 0", null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String accountStr = null;

                    Gson gson = new Gson();
                    // new String and getBytes in saveAccount both use the platform default
                    // charset, so a value written and read on the same device round-trips.
                    accountStr = new String(cursor.getBlob(1));
                    account = (gson.fromJson(accountStr, Account.class));
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null is ignored, so an earlier account stays both in memory and on disk.
     */
    public void saveAccount(Account account) {
        if (account != null) {
            this.account = account;
            ContentValues val = new ContentValues();
            val.put("id", 0);
            Gson gson = new Gson();
            val.put("value", gson.toJson(account).getBytes());
            db.replace("config", null, val);
        }
    }

    private UserData userData;

    /**
     * The field takes the argument even when it is null, but only a non-null value is written. A
     * null save therefore hides the stored data until the next load.
     */
    public void saveUserData(UserData userData) {
        this.userData = userData;
        if (userData != null) {
            ContentValues val = new ContentValues();
            val.put("id", 3);
            Gson gson = new Gson();
            String str = gson.toJson(userData);
            LogPrinter.d(TAG, "saveUserData:" + str);
            val.put("value", str.getBytes());
            db.replace("config", null, val);
        }
    }

    private void loadUserData() {
        try {
            Cursor cursor = db.query("config", null, "id = 3", null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String userDataStr = null;

                    Gson gson = new Gson();
                    userDataStr = new String(cursor.getBlob(1));
                    // Parses the blob's JSON into UserData. The logging lines after it dereference
                    // the result, so an exception here is caught and logged by the catch below.
                    userData = (gson.fromJson(userDataStr, UserData.class));

                    LogPrinter.d(TAG, "userDataString:" + userDataStr);
                    LogPrinter.d(TAG, "" + userData.getUserid());
                    LogPrinter.d(TAG, "load petname:" + userData.getPetname());
                    LogPrinter.d(TAG, "load avatar" + userData.getPortrait());
                    LogPrinter.d(TAG, "userType:" + userData.getUserType());
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public UserData getUserData() {
        return this.userData;
    }

    /**
     * Writes one row keyed by the user's uid. A null nickname or avatar is left out of the written
     * row instead of being stored as null.
     */
    public void saveUser(User user) {
        if (user != null) {
            ContentValues val = new ContentValues();
            val.put("uid", user.getUid());
            val.put("isFollowed", user.isFollowed());
            if (user.getNickName() != null) {
                val.put("nickname", user.getNickName());
            }
            if (user.getAvatar() != null) {
                val.put("avatar", user.getAvatar());
            }
            db.replace("users", null, val);
        }
    }

    /**
     * Reads only the first matching row. It returns null when the uid has no row.
     */
    public User getUserById(long id) {
        User user = null;
        Cursor c = db.query("users", null, "uid = " + id, null, null, null, null);
        if (c != null) {
            if (c.moveToNext()) {
                user = new User();
                user.setUid(id);
                user.setNickName(c.getString(c.getColumnIndex("nickname")));
                user.setAvatar(c.getString(c.getColumnIndex("avatar")));
                // The boolean was stored through ContentValues, so it reads back as an integer: 0
                // is false and any other value is true.
                user.setFollowed((c.getInt(c.getColumnIndex("isFollowed")) == 0) ? false : true);
            }
            c.close();
        }
        return user;
    }

    public void savePhoto(Photo photo) {
        if (photo != null) {
            ContentValues val = new ContentValues();
            val.put("photoid", photo.getPhotoId());
            val.put("type", photo.getType());
            val.put("url", photo.getUrl());
            val.put("cachepath", photo.getCachePath());
            db.replace("photos", null, val);
        }
    }

    /**
     * Matches on photoid and type together, so one id can hold different photos per type. With
     * several matches, the last row read wins, and with none the result is null.
     */
    public Photo getPhotoById(long id, int type) {
        Photo p = null;
        Cursor c = db.query("photos", null, "photoid = " + id + " and type = " + type, null, null, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                p = new Photo();
                p.setPhotoId(id);
                p.setType(type);
                p.setUrl(c.getString(c.getColumnIndex("url")));
                p.setCachePath(c.getString(c.getColumnIndex("cachePath")));
            }
            c.close();
        }

        return p;
    }

    /**
     * Each blog call builds a fresh BlogInfoDao on the shared connection. No DAO state carries
     * over between calls.
     */
    public List<BlogDTO> getBlogs(int colIdx) {
        BlogInfoDao blogDao = new BlogInfoDao(db);
        return blogDao.getBlogs(colIdx);
    }

    public void saveBlogs(List<BlogDTO> listBlogDTO, int colIdx) {
        BlogInfoDao blogDao = new BlogInfoDao(db);
        blogDao.batchSaveBlogs(listBlogDTO, colIdx);
    }

    public BlogDTO getBlog(Cursor cursor) {
        BlogInfoDao blogDao = new BlogInfoDao(db);
        return blogDao.getBlog(cursor);
    }

    public boolean updateBlogById(long id, String key, Object o) {
        BlogInfoDao blogDao = new BlogInfoDao(db);
        return blogDao.updateValue(id, key, o);
    }

    public void clearBlogs() {
        BlogInfoDao blogDao = new BlogInfoDao(db);
        blogDao.clearBlogs();
    }

    /**
     * Returns -1 when row 4 has never been saved.
     */
    public int getProvinceIndex() {
        int pIndex = -1;
        try {
            Cursor cursor = db.query("config", null, "id = 4", null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    pIndex = cursor.getInt(1);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pIndex;
    }

    public void saveProvinceIndex(int pIndex) {
        ContentValues value = new ContentValues();
        value.put("id", 4);
        value.put("value", pIndex);
        db.replace("config", null, value);
    }

    /**
     * Returns -1 when row 5 has never been saved.
     */
    public int getCityIndex() {
        int cIndex = -1;
        try {
            Cursor cursor = db.query("config", null, "id = 5", null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    cIndex = cursor.getInt(1);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cIndex;
    }

    public void saveCityIndex(int cIndex) {
        ContentValues value = new ContentValues();
        value.put("id", 5);
        value.put("value", cIndex);
        db.replace("config", null, value);
    }

    /**
     * Returns 100 when row 6 has never been saved.
     */
    public int getFont() {
        int font = 100;
        try {
            Cursor cursor = db.query("config", null, "id = 6", null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    font = cursor.getInt(1);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return font;
    }

    public void saveFont(int font) {
        ContentValues value = new ContentValues();
        value.put("id", 6);
        value.put("value", font);
        db.replace("config", null, value);
    }

    public boolean isCidBind() {
        return isCidBind;
    }

    /**
     * Stores 1 or 0 in row 7. The field becomes true only when the write succeeds and isBind is
     * true, so a failed write reads as false. The broadcast with action 2 goes out either way and
     * carries the resulting flag.
     */
    public void setCidBind(boolean isBind) {
        ContentValues val = new ContentValues();
        val.put("id", 7);
        val.put("value", isBind ? 1 : 0);
        this.isCidBind = (db.replace("config", null, val) != -1) && isBind;
        Intent intent = new Intent("com.selrezo.app.action.process");
        intent.putExtra("action", 2);
        intent.putExtra("isCidBind", isCidBind);
        RuntimeInfo.context.sendBroadcast(intent);
    }

    /**
     * Broadcasts the loaded flag once for each row found. With no row 7, nothing is sent and the
     * field stays false.
     */
    private void loadIsCidBind() {
        try {
            Cursor cursor = db.query("config", null, "id = 7", null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    isCidBind = (cursor.getInt(1) == 1);
                    Intent intent = new Intent("com.selrezo.app.action.process");
                    intent.putExtra("action", 2);
                    intent.putExtra("isCidBind", isCidBind);
                    RuntimeInfo.context.sendBroadcast(intent);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the string as given, with no parsing. getAddressList expects it to be a JSON array of
     * CityInfo.
     */
    public void saveAddressList(String addressList) {
        ContentValues value = new ContentValues();
        value.put("id", 8);
        value.put("value", addressList);
        db.replace("config", null, value);
    }

    /**
     * Returns null when row 8 is missing, holds null, or fails to parse.
     */
    public List<CityInfo> getAddressList() {
        List<CityInfo> cityInfoList = null;
        try {
            Cursor cursor = db.query("config", null, "id = 8", null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String addressString = cursor.getString(1);
                    if (addressString != null) {
                        Gson gson = new Gson();
                        // The TypeToken subclass keeps the generic element type, so Gson builds
                        // CityInfo objects rather than plain maps.
                        cityInfoList = gson.fromJson(addressString, new TypeToken<List<CityInfo>>() {
                        }.getType());
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cityInfoList;
    }

    /**
     * Returns 0 when row 9 has never been saved.
     */
    public long lastShowUpdateTime() {
        long time = 0;
        try {
            Cursor cursor = db.query("config", null, "id = 9", null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    time = cursor.getLong(1);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    public void saveLastShowUpdateTime(long time) {
        ContentValues value = new ContentValues();
        value.put("id", 9);
        value.put("value", time);
        db.replace("config", null, value);
    }

    /**
     * Falls back to "浙江" only when row 10 is missing. A row that exists but holds null returns
     * null.
     */
    public String getLocation() {
        String location = "浙江";
        try {
            Cursor cursor = db.query("config", null, "id = 10", null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    location = (cursor.getString(1));
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return location;
    }

    public void saveLocation(String location) {
        ContentValues value = new ContentValues();
        value.put("id", 10);
        value.put("value", location);
        db.replace("config", null, value);
    }
}
