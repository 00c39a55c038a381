/*
 * Runs the app's main screen: a sliding side menu behind a three-tab content area whose first tab
 * is a news pager with six column labels. onCreate wires everything once: push setup, image
 * loader, screen size in RuntimeInfo, analytics, column labels, menu entries and tab fragments. It
 * then starts a version check and avatar load and registers this activity with Utils as a UI
 * refresh target. Clicks either open other activities or ask MainAction for data, and onRefresh
 * acts on Messages keyed by what. Static fields let static helpers reach this instance's views, so
 * those helpers need onCreate to have run first.
 */
package com.selrezo.app.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.selrezo.app.MainAction;
import com.selrezo.app.R;
import com.selrezo.app.RuntimeInfo;
import com.selrezo.app.activity.pager.Forum_Activity;
import com.selrezo.app.activity.pager.IM_Activity;
import com.selrezo.app.activity.pager.NewsPager_Activity;
import com.selrezo.app.db.DataManager;
import com.selrezo.app.dto.activity.ActivityRes;
import com.selrezo.app.dto.invite.InviteCodeRes;
import com.selrezo.app.dto.qrcode.QRCodeScanRes;
import com.selrezo.app.dto.system.AboutRes;
import com.selrezo.app.dto.user.UserCode;
import com.selrezo.app.dto.user.UserData;
import com.selrezo.app.fragment.FeedsFragment;
import com.selrezo.app.fragment.FragmentTabAdapter;
import com.selrezo.app.infc.ICallback;
import com.selrezo.app.infc.OnUIRefresh;
import com.selrezo.app.log.LogPrinter;
import com.selrezo.app.utils.ImageUtils;
import com.selrezo.app.utils.Utils;
import com.selrezo.app.view.ColumnView;
import com.selrezo.app.view.IPPopup;
import com.selrezo.app.view.NewVersionPopup;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as the click listener for the header views, menu entries and column labels, and as the
 * OnUIRefresh target registered with Utils.
 */
public class MainActivity extends SlidingFragmentActivity implements
		android.view.View.OnClickListener, OnUIRefresh {
	private static final String TAG = "MainActivity";
	/* UI 相关属性 */

	private LinearLayout popupParent;// 弹窗的父布局

	private View favoritesLayout, marketingLayout, actingLayout,
			feedbackLayout, checkversionLayout, aboutLayout, avatarView,
			searchView; // 收藏、营销中心、活动、意见反馈、检查版本、关于我们、头像、搜索图片(放大镜图片)
	private View twoDimensionSmall;// 二维码扫描图标
	private View twoDimensionBig;
	private View ipLayout; // 本机IP
	private ImageView avatarViewUser;
	private ImageView settingAvatarView;// 左侧滑菜单头像
	private ImageView logoImage;// top上的logo
	/**
	 * Static so the static endAnimation can reach it; holds the view from the most recent
	 * onCreate.
	 */
	private static ImageView refreshView;
	/**
	 * Non-null only while a refresh spin runs; endAnimation treats it as the flag and resets it to
	 * null.
	 */
	private static Animation rotateAnimation;
	/**
	 * Created when the marketing entry is tapped and nulled by cancelProgress.
	 */
	private ProgressDialog progress;// 获取二维码时等待框

	private ColumnView categoryScrollView;// 栏目排列

	private FeedsFragment feedsFragment;

	/**
	 * Request code for the scanner, matched again in onActivityResult.
	 */
	private static final int TWO_DIMENSION_SCAN = 100;

	/**
	 * Static so TextColorChane can switch its touch mode.
	 */
	private static SlidingMenu slidingMenu;

	private Drawable avatarBg;// 主界面头像背景
	/**
	 * Header avatar kept so message 16 and the avatar-refresh branch can put it back.
	 */
	private Bitmap avatar;// 主界面头像
	/**
	 * Index into columnsView of the highlighted label for changeTextColor; onCreate sets it to 0
	 * before labels are used.
	 */
	private int selectColumn = -1;

	private RadioGroup rgs;
	/**
	 * Time of the last back press that showed the exit toast; 0 makes the first press always show
	 * it.
	 */
	private long exitTime = 0;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps a context set earlier by another component; only fills it when empty.
		if (RuntimeInfo.context == null) {
			RuntimeInfo.context = getApplicationContext();
		}
		/* 推送 */
		PushManager.getInstance().initialize(RuntimeInfo.context);
		// Not set as the content view here; it only serves as the anchor passed to showAtLocation
		// for popups.
		popupParent = (LinearLayout) View.inflate(this, R.layout.activity_main,
				null);
		// The slider layout is the front content and the setting layout is the menu revealed
		// behind it.
		setContentView(R.layout.slider);
		setBehindContentView(R.layout.setting);
		slidingMenu = getSlidingMenu();
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		// Leaves a third of the width as the visible content strip when the menu is open, e.g.
		// 1080 px wide gives (int) 356.4 = 356 px.
		int behind = (int) (width * 0.33);
		slidingMenu.setBehindOffset(behind);

		/*************************** 主框架 ***********************************/
		Bitmap avatarOri = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.avatar);
		avatarViewUser = (ImageView) findViewById(R.id.head_left_image);
		avatar = ImageUtils.createCircleImage(avatarOri);
		avatarBg = ImageUtils.getCircleBg(avatarOri, 2);

		avatarViewUser.setBackground(avatarBg);
		avatarViewUser.setImageBitmap(avatar);

		logoImage = (ImageView) findViewById(R.id.header_center_logo);
		logoImage.setImageResource(R.drawable.text_logo);
		refreshView = (ImageView) findViewById(R.id.head_center);
		
		// Tapping the header centre starts a linear spin on the refresh icon and reloads the
		// column shown by the pager; endAnimation stops the spin when onRefresh next runs.
		findViewById(R.id.head_center_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LogPrinter.d(TAG, "click refreshView...");
				rotateAnimation = AnimationUtils.loadAnimation(MainActivity.this,
						R.anim.rotate_anim);
				LinearInterpolator interpolator = new LinearInterpolator();
				rotateAnimation.setInterpolator(interpolator);
				refreshView.startAnimation(rotateAnimation);/* 启动Anim */
				
				// Page 0 asks for recommended blogs, page 1 for blogs of the stored location,
				// pages 2 to 5 for industry ids 1 to 4, each with the same 0 and 20 arguments; any
				// other page starts the spin but sends no request.
				if(NewsPager_Activity.vp.getCurrentItem() == 0 ){
					MainAction.getInstance().getNewBlog(0, 20);// 推荐
				}else if(NewsPager_Activity.vp.getCurrentItem() == 1 ){
					MainAction.getInstance().getLocationBlog(0,DataManager.getInstance().getLocation(),false,20);// 地区	
				}else if(NewsPager_Activity.vp.getCurrentItem() == 2 ){
					MainAction.getInstance().getIndustryBlog(0, 1,20);// 医疗
				}else if(NewsPager_Activity.vp.getCurrentItem() == 3 ){
					MainAction.getInstance().getIndustryBlog(0, 2,20);// 健康	
				}else if(NewsPager_Activity.vp.getCurrentItem() == 4 ){
					MainAction.getInstance().getIndustryBlog(0, 3,20);// 食安	
				}else if(NewsPager_Activity.vp.getCurrentItem() == 5 ){
					MainAction.getInstance().getIndustryBlog(0, 4,20);// 环境
				}
				
			}
		});
		

		ImageLoaderConfiguration configuration = ImageLoaderConfiguration
				.createDefault(getApplicationContext());
		ImageLoader.getInstance().init(configuration);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Screen size is stored globally for other code to read.
		RuntimeInfo.width = dm.widthPixels;
		RuntimeInfo.height = dm.heightPixels;
		MobclickAgent.setDebugMode(true);
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);
		selectColumn = 0;	
		// Static array whose indices 0 to 5 match the pager pages; label 1 shows the stored
		// location instead of fixed text.
		columnsView = new TextView[6];
		columnsView[0] = (TextView) findViewById(R.id.column_recommand); // 推荐
		columnsView[1] = (TextView) findViewById(R.id.column_location);// 地区
		columnsView[2] = (TextView) findViewById(R.id.column_medical);// 医疗
		columnsView[3] = (TextView) findViewById(R.id.column_health);// 健康
		columnsView[4] = (TextView) findViewById(R.id.column_foodsecurity);// 食安
		columnsView[5] = (TextView) findViewById(R.id.column_env);// 环境
		columnsView[1].setText(DataManager.getInstance().getLocation());

		/*************************** 左滑菜单框架 ***********************************/
		favoritesLayout = findViewById(R.id.favorites_layout);
		actingLayout = findViewById(R.id.acting_layout);
		marketingLayout = findViewById(R.id.marketing_layout);
		feedbackLayout = findViewById(R.id.feedback_layout);
		checkversionLayout = findViewById(R.id.checkversion_layout);
		aboutLayout = findViewById(R.id.about_layout);
		ipLayout = findViewById(R.id.ip_layout);
		avatarView = findViewById(R.id.head_left); // 头像的外面框架
		searchView = findViewById(R.id.head_right);// 头像框架的右边
		settingAvatarView = (ImageView) findViewById(R.id.setting_avatar);// 设置折叠栏中的头像
		twoDimensionSmall = findViewById(R.id.two_dimension_code);
		twoDimensionBig = findViewById(R.id.two_dimension_code_big);

		categoryScrollView = (ColumnView) findViewById(R.id.category);

		categoryScrollView.setCallback(new ICallback() {
			public void exceptionHandler(Object arg) {
			}

			public void callback(Object obj) {
				// The callback's value must be an Integer from 0 to 5; routing it through onClick
				// gives the same effect as tapping that label.
				int index = ((Integer) obj).intValue();
				MainActivity.this.onClick(columnsView[index]);
			}
		});

		avatarView.setOnClickListener(this);
		searchView.setOnClickListener(this);
		settingAvatarView.setOnClickListener(this);
		favoritesLayout.setOnClickListener(this);
		actingLayout.setOnClickListener(this);
		marketingLayout.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
		checkversionLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		ipLayout.setOnClickListener(this);
		twoDimensionSmall.setOnClickListener(this);

		Bitmap bmp = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.setting_avatar);
		// This local avatar shadows the field, so the field keeps the header avatar.
		Bitmap avatar = ImageUtils.createCircleImage(bmp);
		settingAvatarView.setBackground(ImageUtils.getCircleBg(bmp, 2));
		settingAvatarView.setImageBitmap(avatar);

		NewsPager_Activity newsPager_Activity = new NewsPager_Activity(this);

		IM_Activity iMPager = new IM_Activity();
		Forum_Activity forumPager = new Forum_Activity();
		// Fragment order must match the order of the radio buttons in tabs_rg for the adapter to
		// pair them.
		List<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(newsPager_Activity);
		fragments.add(iMPager);
		fragments.add(forumPager);
		rgs = (RadioGroup) findViewById(R.id.tabs_rg);
		FragmentTabAdapter tabAdapter = new FragmentTabAdapter(this, fragments,
				R.id.fl, rgs);
		tabAdapter
				.setOnRgsExtraCheckedChangedListener(new FragmentTabAdapter.OnRgsExtraCheckedChangedListener() {

					@Override
					public void OnRgsExtraCheckedChanged(RadioGroup radioGroup,
							int checkedId, int index) {
					}
				});

		/************************** 检查更新 ***************************/
		MainAction.getInstance().checkVersion();
		ImageUtils.loadAvatarBitmap();
		
		// Paired with unRegisterUIHandler in onDestroy so onRefresh is only reached while the
		// activity is alive.
		Utils.registerUIHandler(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Closes an invite-code progress dialog left open when the user comes back.
		cancelProgress();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void onDestroy() {
		// Unregisters before super.onDestroy so no Message is delivered to a destroyed activity.
		Utils.unRegisterUIHandler(this);
		super.onDestroy();

	}

	public void toggleMenu(View v) {
		LogPrinter.d(TAG, "toggleMenu======");
	}

	/**
	 * Branches compare view identity, so each view must be the exact instance stored in the
	 * fields.
	 */
	public void onClick(View v) {
		if (avatarView == v) {
			slidingMenu.showMenu();
		} else if (searchView == v) {
			Intent intent = new Intent(this, SearchActivity.class);
			intent.putExtra("source", 0);
			startActivity(intent);
			this.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);

		} else if (settingAvatarView == v) {
			UserData userData = DataManager.getInstance().getUserData();
			if (userData != null) {
				// A missing user type or a visitor goes to login; a saved phone number of exactly
				// 11 characters picks password login, while the empty default goes to the normal
				// login. A null userData does nothing.
				if (userData.getUserType() == null
						|| UserCode.USERTYPE_VISITOR == userData.getUserType().intValue()) {
					SharedPreferences sp_login = getSharedPreferences("config",
							Context.MODE_PRIVATE);
					String phone_number = sp_login.getString("phone_number", "");
					if (phone_number != null && phone_number.length() == 11) {
						startActivity(new Intent(this,
								PasswordLoginActivity.class));
					} else {
						startActivity(new Intent(this, LoginActivity.class));
					}

				} else {
					 startActivity(new Intent(this, ProfileActivity.class));
				}
			}
		} else if (favoritesLayout == v) {
			UserData userData = DataManager.getInstance().getUserData();
			if (userData != null) {
				LogPrinter.d(TAG, "userData.userType:" + userData.getUserType());
				// Unlike the avatar branch, visitors always go to LoginActivity here.
				if (userData.getUserType() == null || userData.getUserType().intValue() == UserCode.USERTYPE_VISITOR) {
					startActivity(new Intent(this, LoginActivity.class));
				} else {
					
					startActivity(new Intent(this, FavoritesActivity.class));
				}
			}
		} else if (actingLayout == v) {
			// When checkLogined returns false it has already opened the login screen when a
			// visitor is present.
			if (checkLogined()) {
				MainAction.getInstance().getActing();
			}
		} else if (marketingLayout == v) {
			if (checkLogined()) {
				MainAction.getInstance().getInviteQRCode();
				// The dialog stays up until message 50008 or 50009 reaches onRefresh, or onResume
				// runs.
				progress = new ProgressDialog(this);
				progress.show();
			}
		} else if (feedbackLayout == v) {
			startActivity(new Intent(this, FeedbackActivity.class));
		} else if (checkversionLayout == v) {
			// Shows the update popup only when a check result exists and is new; before the check
			// finishes the toast is shown instead.
			if (RuntimeInfo.checkVersion != null
					&& RuntimeInfo.checkVersion.isNew()) {
				NewVersionPopup newversionPopup = new NewVersionPopup(this,
						RuntimeInfo.checkVersion);
				newversionPopup.showAtLocation(popupParent, Gravity.BOTTOM, 0, 0);
			} else {
				Utils.Toast("当前已经是最新版本！", true);
			}
		} else if (aboutLayout == v) {
			MainAction.getInstance().getAbout();
		} else if (twoDimensionSmall == v) {
			Intent intent = new Intent();
			intent.setClass(this,MipcaActivityCapture.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The decoded text comes back in onActivityResult under this request code.
			startActivityForResult(intent, TWO_DIMENSION_SCAN);
		} else if (columnsView[0] == v) {// 推荐
			System.out.println("0000000000000000000");
			MainActivity.TextColorChane(0,columnsView);
			NewsPager_Activity.vp.setCurrentItem(0);
		} else if (columnsView[1] == v) {// 地区
			System.out.println("111111111111111111111");
			MainActivity.TextColorChane(1,columnsView);
			NewsPager_Activity.vp.setCurrentItem(1);
		} else if (columnsView[2] == v) {// 医疗
			MainActivity.TextColorChane(2,columnsView);
			NewsPager_Activity.vp.setCurrentItem(2);
		} else if (columnsView[3] == v) {// 健康
			MainActivity.TextColorChane(3,columnsView);
			NewsPager_Activity.vp.setCurrentItem(3);
		} else if (columnsView[4] == v) {// 食安
			MainActivity.TextColorChane(4,columnsView);
			NewsPager_Activity.vp.setCurrentItem(4);
		} else if (columnsView[5] == v) {// 环境
			MainActivity.TextColorChane(5,columnsView);
			NewsPager_Activity.vp.setCurrentItem(5);
		} else if (ipLayout == v) {
			// Anchored to popupParent like the version popup.
			IPPopup ipPopup= new IPPopup(this);
			ipPopup.showAtLocation(popupParent, Gravity.BOTTOM, 0, 0);
		}

	}

	/**
	 * Requests a column only when the fragment has no cached list for it, then always refreshes
	 * it. Column -1 asks for recommended blogs, 100 for location blogs, any other value is passed
	 * as the industry id, e.g. 3 gives getIndustryBlog(0, 3, 20).
	 */
	private void resumeColumn(int column) {
		if (feedsFragment.getBlogLists().get(column) == null) {
			if (column == -1) {
				MainAction.getInstance().getNewBlog(column, 20);// 推荐
			} else if (column == 100) {
				MainAction.getInstance().getLocationBlog(0,DataManager.getInstance().getLocation(),false,20);// 地区
			} else {
				MainAction.getInstance().getIndustryBlog(0, column,20);// 医疗、健康、食安、环境

			}
			feedsFragment.showProgress();// 如果是新的栏目，进度显示
		}
		feedsFragment.refreshColumn(column);
	}

	/**
	 * Sends a "cc" analytics event with the label text; column must be 0 to 5.
	 */
	private void ccStatistics(int column) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("column", String.valueOf(columnsView[column].getText()));
		MobclickAgent.onEvent(this, "cc", map);
	}

	/**
	 * Does nothing when the column is already selected; otherwise e.g. 0 to 2 turns label 0
	 * unselected, label 2 selected and stores 2.
	 */
	private void changeTextColor(int column) {
		if (selectColumn != column) {
			columnsView[selectColumn].setTextColor(getResources().getColor(
					R.color.navi_unselected));
			columnsView[column].setTextColor(getResources().getColor(
					R.color.navi_selected));
			selectColumn = column;
		}
	}

	/**
	 * Non-Message arguments are ignored; every Message, handled or not, ends with endAnimation, so
	 * any refresh stops the header spin.
	 */
	public void onRefresh(Object arg) {
		if (arg != null && arg instanceof Message) {
			Message msg = (Message) arg;
			if (msg.what == 80002) {
				// A Bitmap is circle-cropped for both avatars, 204 square in the menu and 98 in
				// the header; otherwise the default menu avatar is restored and its decoded source
				// recycled after the circle copy is set.
				if (msg.obj != null && msg.obj instanceof Bitmap) {
					ImageUtils.setCircleImage((Bitmap) msg.obj,
							settingAvatarView, 204, 204);
					ImageUtils.setCircleImage((Bitmap) msg.obj, avatarViewUser,
							98, 98);
				} else {
					Bitmap bmp = BitmapFactory.decodeResource(this
							.getResources(), R.drawable.setting_avatar);
					Bitmap avatar = ImageUtils.createCircleImage(bmp);
					settingAvatarView.setImageBitmap(avatar);
					bmp.recycle();
				}
			} else if (msg.what == 20008) {
				ImageView checkStatusView = (ImageView) findViewById(R.id.version_status);
				// RuntimeInfo.checkVersion must already be set when this message arrives.
				if (RuntimeInfo.checkVersion.isNew()) {
					checkStatusView.setVisibility(View.VISIBLE);
					// The popup appears at most once every 7 days: 7*24*3600*1000 = 604,800,000
					// ms, within int range; the time is saved before showing.
					if ((System.currentTimeMillis() - DataManager.getInstance()
							.lastShowUpdateTime()) > 7 * 24 * 3600 * 1000) {
						DataManager.getInstance().saveLastShowUpdateTime(
								System.currentTimeMillis());
						NewVersionPopup newversionPopup = new NewVersionPopup(
								this, RuntimeInfo.checkVersion);
						newversionPopup.showAtLocation(popupParent,
								Gravity.BOTTOM, 0, 0);
					}
				} else {
					checkStatusView.setVisibility(View.GONE);
				}
			} else if (msg.what == 50004) {// 扫描结果
				// Opens the scan result's title and url in the in-app web view.
				QRCodeScanRes qrCodeScanRes = (QRCodeScanRes) (msg.obj);
				Intent intent = new Intent(this, WebViewActivity.class);
				intent.putExtra("title", qrCodeScanRes.getTitle());
				intent.putExtra("url", qrCodeScanRes.getUrl());
				System.out.println("1URL=" + qrCodeScanRes.getUrl());
				startActivity(intent);
			} else if (msg.what == 50005) {// 扫描结果
				String url = (String) msg.obj;
				if(url.length()>= 4){
					String temp = (String) url.subSequence(0, 4);
	                if (temp.equals("http")) {
	                	Uri uri = Uri.parse(url);
	    				Intent it = new Intent(Intent.ACTION_VIEW, uri);
	    				startActivity(it);
	                }
				}
			} else if (msg.what == 50006) {// 活动
				ActivityRes activityRes = (ActivityRes) (msg.obj);
				Intent intent = new Intent(this, WebViewActivity.class);
				intent.putExtra("title", activityRes.getTitle());
				intent.putExtra("url", activityRes.getUrl());
				startActivity(intent);
			} else if (msg.what == 50008) {
				// Closes the dialog before the null check so it goes away even without a result.
				cancelProgress();
				InviteCodeRes inviteCodeRes = (InviteCodeRes) (msg.obj);
				if (inviteCodeRes != null) {
					Intent intent = new Intent(this, MarketActivity.class);
					intent.putExtra("inviteCodeRes", inviteCodeRes);
					startActivity(intent);
				}
			} else if (msg.what == 50009) {
				// Only closes the dialog, with no screen opened.
				cancelProgress();
			} else if (msg.what == 50011) {
				AboutRes aboutRes = (AboutRes) (msg.obj);
				Intent intent = new Intent(this, WebViewActivity.class);
				intent.putExtra("title", aboutRes.getTitle());
				intent.putExtra("url", aboutRes.getUrl());
				startActivity(intent);
			} else if (msg.what == 4) {
				// Messages 4 and 5 both reload the avatar bitmap.
				ImageUtils.loadAvatarBitmap();
			} else if (msg.what == 5) {
				ImageUtils.loadAvatarBitmap();
			} else if (msg.what == 80002) 
			{
				LogPrinter.d(TAG, "FeedsFragment get Consts.EVENT_REFRESH_AVATAR...");
				if(msg.obj != null && msg.obj instanceof Bitmap)
				{
					avatar = ImageUtils.setCircleImage((Bitmap)msg.obj, avatarViewUser, 98, 98);
				}else{
					avatarViewUser.setImageBitmap(avatar);
				}
			} else if (msg.what == 16) {
				// Puts back the stored header avatar.
				avatarViewUser.setImageBitmap(avatar);
			}
			endAnimation();
			
		}
	}

	/**
	 * Nulls the dialog after cancelling so repeated calls do nothing.
	 */
	private void cancelProgress() {
		if (progress != null && progress.isShowing()) {
			progress.cancel();
			progress = null;
		}
	}

	/**
	 * Only a scan finished with RESULT_OK and a non-null "result" extra is passed to
	 * getQRCodeScan; missing data or extras leave without a request.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case TWO_DIMENSION_SCAN:
			if(resultCode == RESULT_OK) {
				if(data == null) {
					break;
				}
				Bundle bundle = data.getExtras();
				if(bundle == null) {
					break;
				}
				String result = bundle.getString("result");
				if(result != null) {
					System.out.println("result:" + bundle.getString("result"));
					MainAction.getInstance().getQRCodeScan(result);
				}
			}
			break;
		}
	}

	/**
	 * Static so onRefresh and other code can stop the spin; a second call does nothing because the
	 * animation is nulled.
	 */
	public static void endAnimation() {// 手动清掉动画
		if (rotateAnimation != null) {
			LogPrinter.d(TAG, "rotateAnimation cancel...");
			refreshView.clearAnimation();
			rotateAnimation = null;
		}
	}
	/**
	 * 文字颜色改变
	 * */
	public static TextView[] columnsView; // 栏目标签
	public static void TextColorChane(int i,TextView[] columnsView){
		// i is the page being selected; onClick calls this before setCurrentItem. Full-screen touch
		// lets a swipe open the side menu; TOUCHMODE_NONE leaves swipes to the content.
		if(i != 0){
			slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		}else{
			slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		}
		// Recolours all six labels on each call, so no earlier selection needs tracking; the array
		// must hold at least six labels and i must be 0 to 5.
		for(int n =0;n < 6;n++){
			if(n==i){
				columnsView[i].setTextColor(0xff32bee6);
			}else{
				columnsView[n].setTextColor(0xff676767);
			}
		}
		
	}

	/**
	 * Back is always consumed by exit and never reaches the default handler; other keys go to the
	 * superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public void exit() {
		// Two presses within 2000 ms quit: a press at t shows the toast, one at t+1500 finishes
		// and ends the process, one at t+2500 shows the toast again and resets the timer.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast.makeText(getApplicationContext(), "再按一次退出程序",
					Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			finish();
			System.exit(0);
		}
	}
	
	/**
	 * Returns true only for a user whose type is set and not visitor. A visitor or missing type
	 * opens LoginActivity through the application context, which needs FLAG_ACTIVITY_NEW_TASK;
	 * null userData returns false without opening anything.
	 */
	private boolean checkLogined() {
		boolean logined = false;
		UserData userData = DataManager.getInstance().getUserData();
		if (userData != null) {
			LogPrinter.d(TAG, "userData.userType:" + userData.getUserType());
			
			if (userData.getUserType() == null || userData.getUserType().intValue() == UserCode.USERTYPE_VISITOR) {
				Intent intent = new Intent();
				intent.setClass(RuntimeInfo.context, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				RuntimeInfo.context.startActivity(intent);
			} else {
				logined = true;
			}
		}
		
		return logined;
	}
}
