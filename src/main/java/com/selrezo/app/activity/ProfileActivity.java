/*
 * Lets the user edit a nickname, a province-and-city address and an avatar picture, log out, or
 * open the password-change screen. Edits become MainAction requests. Results come back through
 * onRefresh as Message codes: 80000/80001 for the avatar upload, 20004/20005 for the profile
 * update, 16 for logout and 20007 for the address list. The fields originNickname and
 * originAddress hold the last saved values, which isChanged compares against the editors. The Pair
 * object holds the address picker's current province and city indices, and it is shared with
 * AddressPickerPopup.
 */
package com.selrezo.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selrezo.app.Consts;
import com.selrezo.app.MainAction;
import com.selrezo.app.R;
import com.selrezo.app.RuntimeInfo;
import com.selrezo.app.bean.CityInfo;
import com.selrezo.app.db.DataManager;
import com.selrezo.app.dto.upload.UploadRes;
import com.selrezo.app.dto.user.UserCode;
import com.selrezo.app.dto.user.UserData;
import com.selrezo.app.dto.user.UserProfileRes;
import com.selrezo.app.infc.OnUIRefresh;
import com.selrezo.app.log.LogPrinter;
import com.selrezo.app.utils.ImageUtils;
import com.selrezo.app.utils.StringUtils;
import com.selrezo.app.utils.Utils;
import com.selrezo.app.view.AddressPickerPopup;
import com.selrezo.app.view.AlertPopup;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.LogoutAPI;
import com.sina.weibo.sdk.utils.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends Activity implements OnUIRefresh {

    private static final String TAG = "ProfileActivity";
    private ImageView avatarView;
    private ImageView saveView;
    private Bitmap bmp;
    private EditText nicknameEditor;
    private EditText addressEditor;
    private String avatarUrl;
    /**
     * Baselines for isChanged. They are set from stored data in onCreate and reset after a
     * successful update (20004) or a fresh address list (20007).
     */
    private String originNickname;
    private String originAddress;
    private View layout;
    /**
     * Saved indices read from DataManager. onCreate treats -1 as no stored selection, and the save
     * check compares them with pair to detect an address change.
     */
    private int provinceIndex;
    private int cityIndex;
    private List<CityInfo> cityInfoList;
    /**
     * Passed by reference to AddressPickerPopup. The save check and the 20004 handler read its
     * indices as the current choice.
     */
    private Pair pair;
    private ImageView set_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept as a field because popups in this class anchor themselves to it with
        // showAtLocation.
        layout = RelativeLayout.inflate(this, R.layout.profile, null);
        // Paired with unRegisterUIHandler in onDestroy.
        Utils.registerUIHandler(this);
        setContentView(layout);
        nicknameEditor = (EditText) findViewById(R.id.nickname);
        avatarView = (ImageView) findViewById(R.id.avatar);
        saveView = (ImageView) findViewById(R.id.save);
        set_password = (ImageView) findViewById(R.id.set_password);

        set_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //修改密码界面.
                Intent intent = new Intent(ProfileActivity.this, Change_Password_Activity.class);
                startActivity(intent);
            }
        });

        saveView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String address = addressEditor.getText().toString();
                String nickname = nicknameEditor.getText().toString();
                if (!(StringUtils.isEmpty(address) || StringUtils.isEmpty(nickname))) {
                    // The text must be exactly two parts separated by single spaces. "A B" gives 2
                    // parts and is accepted. "A B C", or "A  B" with two spaces (split gives "A",
                    // "", "B"), gives 3 parts and is rejected.
                    String[] addresses = address.split(" ");
                    if (addresses.length != 2) {
                        Utils.Toast("地址格式不正确!", false);
                    } else {
                        // An address change is detected through the picker indices, not the
                        // address text. If the nickname matches and pair still equals the saved
                        // indices, nothing is sent.
                        if (nickname.equals(originNickname) && provinceIndex == pair.pIndex
                                && cityIndex == pair.cIndex) {
                            Utils.Toast("抱歉，您没有修改任何内容！", false);
                        } else {
                            // The server reply arrives in onRefresh as 20004 on success or 20005
                            // on failure.
                            MainAction.getInstance().updateProfile(nickname, addresses[0],
                                    addresses[1]);
                        }
                    }
                } else {
                    Utils.Toast("昵称或地址不能为空!", false);
                }

            }
        });
        // A bundled placeholder is drawn as a circle first, so the view is not blank before
        // loadCircleImage runs.
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.profile_avatar);
        Bitmap avatar = ImageUtils.createCircleImage(bmp);
        avatarView.setBackground(ImageUtils.getCircleBg(bmp, 2));
        avatarView.setImageBitmap(avatar);

        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this);
                AlertDialog pickerDialog = builder
                        .setItems(R.array.picture_picker, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Item 0 opens a system picker for any openable image, and item 1
                                // starts the camera. Both end in onActivityResult, which then asks
                                // for a crop.
                                if (which == 0) {
                                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                                    intent.setType("image/*");
                                    startActivityForResult(intent,
                                            Consts.REQUEST_CODE_PICK_IMAGE);
                                } else if (which == 1) {
                                    ImageUtils.getImageFromCamera(ProfileActivity.this);
                                }

                            }
                        }).create();
                pickerDialog.show();

            }
        });

        ImageUtils.loadCircleImage(avatarView, 300, 300);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Uses the same check as onBackPressed. With unsaved edits the popup is shown and
                // the screen stays open.
                if (!isChanged())
                    finish();
            }
        });
        // Without stored user data, originNickname stays null. isChanged then counts any nickname
        // text as changed, because "".equals(null) is false.
        if (DataManager.getInstance().getUserData() != null) {
            originNickname = DataManager.getInstance().getUserData().getPetname();
            nicknameEditor.setText(originNickname);
        }
        findViewById(R.id.logout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MainAction.getInstance().thirdPartLogout();
            }
        });

        provinceIndex = DataManager.getInstance().getProvinceIndex();
        cityIndex = DataManager.getInstance().getCityIndex();
        // Starts equal to the saved indices, so saving without touching the picker counts as no
        // address change.
        pair = new Pair();
        pair.pIndex = provinceIndex;
        pair.cIndex = cityIndex;
        addressEditor = (EditText) findViewById(R.id.address);
        addressEditor.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Until an address list is available, from the cache or from 20007, tapping the
                // field does nothing.
                if (cityInfoList != null) {
                    AddressPickerPopup addressPicker = new AddressPickerPopup(ProfileActivity.this,
                            addressEditor, cityInfoList, pair);
                    addressPicker.showAtLocation(layout, Gravity.CENTER_HORIZONTAL, 0, 1600);
                }

            }
        });
        // A cached list is used only when both indices are set and cityIndex is inside the
        // province's city list. Returning here skips the network fetch.
        if (provinceIndex != -1 && cityIndex != -1) {
            cityInfoList = DataManager.getInstance().getAddressList();
            if (cityInfoList != null) {
                CityInfo cityInfo = cityInfoList.get(provinceIndex);
                if (cityInfo != null && cityInfo.getCities() != null
                        && cityInfo.getCities().size() > cityIndex) {
                    String address = cityInfo.getName() + " " + cityInfo.getCities().get(cityIndex);
                    addressEditor.setText(address);
                    originAddress = address;
                    return;
                }
            }
        }
        // Otherwise the list is fetched, and the reply arrives in onRefresh as 20007.
        LogPrinter.d(TAG, "getAddressLlist...");
        MainAction.getInstance().getAddressList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result changes nothing. The avatar bitmap held in the field bmp is recycled
        // only once a new crop has replaced it on screen.
        if (resultCode == RESULT_OK) {

            // Avatar flow: a picked image or a camera capture is sent to cropping. The crop result
            // is then read back from avatar.jpg in the app's external files directory.
            if (requestCode == Consts.REQUEST_CODE_PICK_IMAGE) {
                if (data != null) {
                    Uri uri = data.getData();
                    ImageUtils.getCropImage(this, uri);
                }
            } else if (requestCode == Consts.REQUEST_CODE_CROP_IMAGE) {
                try {
                    FileInputStream in = new FileInputStream(new File(
                            getExternalFilesDir(null), "avatar.jpg"));
                    // Keeps the bitmap currently on screen so it can be recycled once the new one
                    // is displayed.
                    Bitmap shown = bmp;
                    bmp = BitmapFactory.decodeStream(in);
                    in.close();
                    // The cropped image is scaled to 300 by 300 before it is saved and uploaded.
                    Bitmap tmp = ImageUtils.zoomImg(bmp, 300, 300);

                    boolean sdCardExist = Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED);
                    // The avatar is displayed and uploaded only when external storage is mounted.
                    if (sdCardExist) {
                        // The upload copy is written to the root of external storage, not to the
                        // app's own directory.
                        File target = new File(Environment.getExternalStorageDirectory(),
                                "avatar.jpg");
                        boolean saved = saveBitmapToFile(tmp, target);

                        Bitmap targetBitmap = ImageUtils.createCircleImage(tmp);
                        // The circle copy is made before both intermediate bitmaps are recycled.
                        // Afterwards bmp is the only bitmap kept, and the one it replaced on
                        // screen is recycled.
                        bmp.recycle();
                        tmp.recycle();
                        bmp = targetBitmap;
                        avatarView.setImageBitmap(bmp);
                        if (shown != null)
                            shown.recycle();
                        // The session token goes in a query parameter of the upload URL.
                        String url = Consts.UPLOAD_AVARTA_URL + "?token="
                                + DataManager.getInstance().getToken();
                        // onRefresh treats 80000 as a successful upload and 80001 as a failure.
                        // A file that could not be written is not uploaded.
                        if (saved)
                            MainAction.getInstance().uploadFile(url, target, 80001, 80000);
                        else
                            Utils.Toast(getResources().getString(R.string.save_failed), false);
                    }

                } catch (Exception e) {
                    // Any exception, such as a missing crop file, is only printed, and the
                    // displayed avatar is left as it was.
                    e.printStackTrace();
                }
            } else if (requestCode == Consts.REQUEST_CODE_CAPTURE_CAMEIA) {
                // Cropping for a camera capture starts from avatar.jpg in the app's external cache
                // directory.
                ImageUtils.getCropImage(this,
                        Uri.fromFile(new File(getExternalCacheDir(), "avatar.jpg")));
            }
        }

    }

    @Override
    protected void onDestroy() {
        Utils.unRegisterUIHandler(this);
        super.onDestroy();
    }

    @Override
    public void onRefresh(Object obj) {
        // Handles each reply code. Codes not listed below are ignored.
        if (obj != null && obj instanceof Message) {
            Message msg = (Message) obj;
            // Upload succeeded. The returned original portrait URL is stored in the user data when
            // present. The toast and avatar reload happen even if no UploadRes came with the
            // message.
            if (msg.what == 80000) {
                UploadRes uploadRes = (UploadRes) msg.obj;
                if (uploadRes != null) {
                    String portrait = uploadRes.getOriginal();
                    if(portrait != null){
                    UserData userData = DataManager.getInstance().getUserData();
                    userData.setPortrait(portrait);
                    DataManager.getInstance().saveUserData(userData);
                    }
                }
                LogPrinter.d(TAG, "original:" + (uploadRes != null ? uploadRes.getOriginal() : null));
                Utils.Toast(getResources().getString(R.string.save_succeed), true);
                ImageUtils.loadAvatarBitmap();
            } else if (msg.what == 80001) {
                Utils.Toast(getResources().getString(R.string.save_failed), false);
            } else if (msg.what == 20005) {
                Utils.Toast("更新个人信息失败！", false);
            } else if (msg.what == 20004) {
                // Profile update succeeded. The baselines take the current text, so isChanged
                // returns false. The picker indices are persisted, and the returned user data is
                // saved marked as a logged-in user.
                Utils.Toast(getResources().getString(R.string.save_succeed), true);
                originAddress = addressEditor.getText().toString();
                originNickname = nicknameEditor.getText().toString();
                DataManager.getInstance().saveProvinceIndex(pair.pIndex);
                DataManager.getInstance().saveCityIndex(pair.cIndex);
                UserProfileRes userProfileRes = (UserProfileRes) msg.obj;
                UserData userData = userProfileRes.getUserData();
                if (userData != null) {
                    userData.setUserType(UserCode.USERTYPE_LOGIN);
                    DataManager.getInstance().saveUserData(userProfileRes.getUserData());
                }
            } else if (msg.what == 16) {
                // Logout finished. The returned user data is saved and 80002 is posted to the
                // global UI handler. The login screen is then opened and this one closed.
                UserData userData = (UserData) msg.obj;
                LogPrinter.d(TAG, "portrait:" + userData.getPortrait());
                DataManager.getInstance().saveUserData(userData);
                
                Message refreshMsg = Message.obtain();
                refreshMsg.what = 80002;
                RuntimeInfo.uiHandler.sendMessage(refreshMsg);
                
                LogPrinter.d(TAG, "accountType:" + userData.getAccountType());
                Utils.Toast(getResources().getString(R.string.logout_success), true);
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                
                finish();
                
            } else if (msg.what == 20007) {
                // The raw JSON is cached, then parsed with a Gson TypeToken into a List of
                // CityInfo. The selection resets to the first province and its first city; for
                // example, a first province "P" with cities "C1", "C2" shows "P C1". That text
                // also becomes the baseline, so it is not counted as an edit.
                String addressInfos = (String) msg.obj;
                if (addressInfos != null) {
                    DataManager.getInstance().saveAddressList(addressInfos);
                    Gson gson = new Gson();
                    cityInfoList = gson.fromJson(addressInfos,
                            new TypeToken<List<CityInfo>>() {
                            }.getType());
                    if (cityInfoList != null && cityInfoList.size() > 0) {
                        provinceIndex = 0;
                        cityIndex = 0;
                        pair.pIndex = provinceIndex;
                        pair.cIndex = cityIndex;
                        DataManager.getInstance().saveProvinceIndex(provinceIndex);
                        DataManager.getInstance().saveCityIndex(cityIndex);
                        originAddress = cityInfoList.get(provinceIndex).getName() + " "
                                + cityInfoList.get(provinceIndex).getCities().get(cityIndex);
                        addressEditor.setText(originAddress);
                    }
                }
            }

        }
    }

    /**
     * Replaces f with a JPEG at quality 90 and tells whether the file was written. Failures are
     * logged.
     */
    private boolean saveBitmapToFile(Bitmap bmp, File f) {
        // Any old file is deleted first, so a failed write leaves no stale avatar behind.
        if (f.exists()) {
            f.delete();
        }
        FileOutputStream out;
        try {
            out = new FileOutputStream(f);
            // compress returns false when the encoder could not write. That result is returned
            // after the stream is flushed and closed.
            boolean written = bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
            return written;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Leaves only when nothing was edited. Otherwise isChanged has already shown AlertPopup
        // with the new values.
        if (!isChanged())
            super.onBackPressed();
    }

    private boolean isChanged() {
        boolean result = false;
        String newAddress = addressEditor.getText().toString();
        String newNickname = nicknameEditor.getText().toString();
        // Compares the editor text with the saved text. While the address list is still loading,
        // originAddress is null, so even an empty address field counts as changed.
        if (!(newAddress.equals(originAddress) && newNickname.equals(originNickname))) {
            AlertPopup alertPopup = new AlertPopup(ProfileActivity.this, newNickname, newAddress);
            alertPopup.showAtLocation(layout, Gravity.BOTTOM, 0, 0);
            result = true;
        }
        return result;
    }

    /**
     * Mutable holder for the picker's province and city indices.
     */
    public class Pair {
        public int pIndex;
        public int cIndex;
    }
    
    /**
     * Revokes the Weibo session through LogoutAPI, only if the token exists and is still valid.
     * The reply is only logged, and no app state changes.
     */
    private void logout(Oauth2AccessToken mAccessToken) {
        if (mAccessToken != null && mAccessToken.isSessionValid()) {
            LogUtil.i(TAG, "Click to logout");
            LogPrinter.d(TAG, "logout sina...");
            LogoutAPI logoutAPI = new LogoutAPI(this, "YOUR_WEIBO_APP_KEY", mAccessToken);
            logoutAPI.logout(new RequestListener() {
                @Override
                public void onComplete(String response) {
                    LogPrinter.d(TAG, "LogoutAPI onComplete response = " + response);
                    // An empty reply is ignored, and malformed JSON is only printed.
                    if (!TextUtils.isEmpty(response)) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            // isNull is true when "error" is absent or JSON null. In that case
                            // "result" equal to "true", ignoring case, means success.
                            if (obj.isNull("error")) {
                                String value = obj.getString("result");
                                if ("true".equalsIgnoreCase(value)) {
                                    LogPrinter.d(TAG, "logout succeed...");
                                }
                            } else if (obj.getString("error_code").equals("21317")) {
                                LogPrinter.d(TAG, "logout failed ...");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onWeiboException(WeiboException e) {
                    LogPrinter.d(TAG, "LogoutAPI onWeiboException e = " + e.toString());
                    LogUtil.e(TAG, "WeiboException： " + e.getMessage());
                }
            });
        }
    }
}
