/*
 * Collects unrelated static helpers: Toast overloads drawn against RuntimeInfo.context, time and
 * unit conversions, a network check, request signing over CommonParam, push-notification posting
 * and registration with RuntimeInfo.uiHandler. The methods are independent of each other. Only the
 * image toast keeps state, a single static Toast that each new image toast cancels and replaces.
 */
package com.selrezo.app.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.NotificationCompat;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selrezo.app.R;
import com.selrezo.app.RuntimeInfo;
import com.selrezo.app.dto.common.CommonParam;
import com.selrezo.app.dto.push.PushData;
import com.selrezo.app.infc.OnUIRefresh;
import com.selrezo.app.log.LogPrinter;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class Utils {
	private static final String TAG = "Utils";
	/**
	 * Holds the last image toast so the next one can cancel it.
	 */
	private static Toast imageToast = null;
	
	public static void Toast(String tips) {
		Toast.makeText(RuntimeInfo.context, tips, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Builds a text toast with a success or failure background on both the text and its wrapping
	 * layout; the row is 72 px high with 75 px side margins.
	 */
	public static void Toast(String tips, boolean success) {
		Toast toast = Toast.makeText(RuntimeInfo.context, "", Toast.LENGTH_SHORT);
		TextView textView = new TextView(RuntimeInfo.context);
		//设置框居中，文字居中
		textView.setText(tips);
		textView.setTextSize(16);
		textView.setGravity(Gravity.CENTER);
		textView.setMaxLines(2);
		
		if (success) {
			textView.setBackgroundResource(R.drawable.alert_success_bg);
			textView.setTextColor(RuntimeInfo.context.getResources().getColor(R.color.alert_succeed_color));
		} else {
			textView.setBackgroundResource(R.drawable.alert_fail_bg);
			textView.setTextColor(RuntimeInfo.context.getResources().getColor(R.color.white));
		}
		
		LinearLayout ll = new LinearLayout(RuntimeInfo.context);
		if (success) {
			ll.setBackgroundResource(R.drawable.alert_success_bg);
			textView.setTextColor(RuntimeInfo.context.getResources().getColor(R.color.alert_succeed_color));
		} else {
			ll.setBackgroundResource(R.drawable.alert_fail_bg);
			textView.setTextColor(RuntimeInfo.context.getResources().getColor(R.color.white));
		}
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 72);
		params.gravity = Gravity.CENTER;
		params.leftMargin = 75;
		params.rightMargin = 75;
		ll.addView(textView, params);
		
		toast.setView(ll);
		toast.show();
	}
	
	/**
	 * Cancels the previous image toast first so image toasts replace rather than queue; left and
	 * top are offsets from gravity.
	 */
	public static void Toast(ImageView imageView, int gravity, int left, int top) {
		if (imageToast != null) {
			imageToast.cancel();
		}
		imageToast = Toast.makeText(RuntimeInfo.context, "", Toast.LENGTH_SHORT);
		imageToast.setGravity(gravity, left, top);
		imageToast.setView(imageView);
		imageToast.show();
	}
	
	public static void Toast(String tips,int gravity) {
		Toast toast = Toast.makeText(RuntimeInfo.context, tips, Toast.LENGTH_SHORT);
		toast.setGravity(gravity, 0, 0);
		toast.show();
	}
		//根据照片的路径，用BitmapFactory 的decodeFile 方法，将图片读取到程序中
		public static Bitmap getBitmapFromPath(String path) {
			// Returns null for a null path, a failed decode, or an exception, which is printed.
			Bitmap b = null;
			if (path != null) {
				try {
					b = BitmapFactory.decodeFile(path);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return b;
		}
	public static String getTimeDescription(long time){
		// Counts whole minutes since time: under 1 (a future time included) gives 刚刚, under 15 the
		// exact count, 15–29 and 30–59 fall into fixed buckets, under 1440 whole hours (150
		// minutes gives 2小时前), and anything older the month and day.
		long elapsed = System.currentTimeMillis() - time;
		int minute = (int) (elapsed / 60000);
		String timedes = "";
		if (minute < 1) {
			timedes = "刚刚";
		} else if (minute < 15) {
			timedes = minute + "分钟前";
		} else if (minute < 30) {
			timedes = "15分钟前";
		} else if (minute < 60) {
			timedes = "30分钟前";
		} else if (minute < 1440) {
			timedes = minute / 60 + "小时前";
		} else {
			SimpleDateFormat format = new SimpleDateFormat("MM月dd日");
			timedes = format.format(new Date(time));
		}
		return timedes;
	}
	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before truncating rounds to the nearest pixel: at density 1.5, 3 dp gives 4.5
		// + 0.5 = 5 px.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// The same rounding in reverse: 5 px at density 1.5 gives 3.33 + 0.5, truncated to 3.
		return (int) (pxValue / scale + 0.5f);
	}
	
	public static String getWeekday() {
		Calendar c = Calendar.getInstance();
		c.setTime(new Date(System.currentTimeMillis()));

		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, hence the minus one into the
		// array.
		int dayofweek = c.get(Calendar.DAY_OF_WEEK);
		String[] weekdays = new String[] { "日", "一", "二", "三", "四", "五", "六" };
		return "星期" + weekdays[dayofweek - 1];
	}
	
	public static boolean isNetworkAvailable(Activity activity) {
		ConnectivityManager cm = (ConnectivityManager) activity.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		} else {
			// True as soon as any network reports CONNECTED; a missing manager or an empty list
			// gives false.
			NetworkInfo[] info = cm.getAllNetworkInfo();
			if (info != null && info.length > 0) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
				return false;
			} else {
				return false;
			}
		}
	}
	
	/**
	 * True for Short, Byte, Integer, String, Float, Long or Boolean; null gives false because
	 * instanceof fails on null.
	 */
	private static boolean isBasicType(Object object) {
		return object instanceof Short
				|| object instanceof Byte
				|| object instanceof Integer
				|| object instanceof String
				|| object instanceof Float
				|| object instanceof Long
				|| object instanceof Boolean;
	}
	
	/**
	 * Copies only os, timestamp, token and versioncode into a fresh object, so only these are
	 * read. Values that are null or empty strings are skipped. Names are sorted, joined as
	 * name=value with "&", then MD5-hashed and upper-cased; e.g. "os=android&timestamp=123". If
	 * any getter is missing or throws, the method returns null. With no values left, an empty
	 * string is hashed.
	 */
	public static String getSignature(com.selrezo.app.dto.common.CommonParam obj) {
		String result = "";
		com.selrezo.app.dto.common.CommonParam cp = new com.selrezo.app.dto.common.CommonParam();
		cp.setOs(obj.getOs());
		cp.setTimestamp(obj.getTimestamp());
		cp.setToken(obj.getToken());
		cp.setVersioncode(obj.getVersioncode());
		
		// Step1: 收集非空的参数名和参数值
		Field[] fields = cp.getClass().getDeclaredFields();
		List<String> keyList = new ArrayList<String>();
		Map<String, Object> fieldMap = new HashMap<String, Object>();
		LogPrinter.d(TAG, "fieldCount:" + fields.length);
		for (Field field : fields) {
			String fieldName = field.getName();
			String fristName = fieldName.substring(0,1).toUpperCase();
			// The getter name comes from upper-casing the first letter, so timestamp maps to
			// getTimestamp.
			String getMethodName = "get" + fristName + fieldName.substring(1);

			LogPrinter.d(TAG, "fieldName:" + fieldName);
			
			if ("timestamp".equals(fieldName) || "versioncode".equals(fieldName) 
					|| "os".equals(fieldName) || "token".equals(fieldName)) {
				LogPrinter.d(TAG, "fieldName:" + fieldName + " method:" + getMethodName);
				try {
				    Method getMethod = cp.getClass().getMethod(getMethodName);
					Object fieldValue = getMethod.invoke(cp);
					if (fieldValue != null) {
						if (fieldValue instanceof String) {
							if (String.valueOf(fieldValue).length() == 0) {
								continue;
							}
						}
						keyList.add(fieldName);
						fieldMap.put(fieldName, fieldValue);
					}
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
					return null;
				} catch (IllegalAccessException e) {
					e.printStackTrace();
					return null;
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					return null;
				} catch (InvocationTargetException e) {
					e.printStackTrace();
					return null;
				}
			}
		}
		
		// Step2: 字典序排列
		Collections.sort(keyList);
		
		// Step3: 参数名和参数值拼接（使用=号连接）
		if (keyList.size() > 0) {
			for (String key: keyList) {
				if (null != key && key.length() > 0) {
					result = result + "&" + key + "=" + fieldMap.get(key);
				}
			}
			// Drops the leading & that was added before the first pair.
			result = result.substring(1);
		}
		LogPrinter.d(TAG, "result:" + result);
		
		// Step4: md5
		return StringUtils.getMD5Str(result).toUpperCase();
	}
	
	public static void showNotification(PushData data, Context context) {
		//点击Notification动作
		Intent intent = new Intent("com.selrezo.app.notification.blogdetail");
		intent.putExtra("from", "Utils");
		intent.putExtra("url", data.getUrl());
		System.out.println("url = " + data.getUrl());
		
		// A random request code below 1000 keeps most pushes on separate PendingIntents; when two
		// collide, FLAG_UPDATE_CURRENT replaces the earlier one's url extra.
		PendingIntent pendingIndent = PendingIntent.getBroadcast(context, new Random().nextInt(1000),
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
	
		//Notification
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
		// Tapping broadcasts the intent above and clears the notification; DEFAULT_ALL turns on
		// the default sound, vibration and lights.
		mBuilder.setTicker(data.getTitle())
			.setContentTitle(data.getTitle())
			.setContentText(data.getMsgtxt())
			.setContentIntent(pendingIndent)
			.setWhen(System.currentTimeMillis())
			.setAutoCancel(true)
			.setDefaults(Notification.DEFAULT_ALL)
			.setSmallIcon(R.drawable.icon);
		
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The id is the current millis cut to an int, so each push shows as a new notification
		// unless two share the same millisecond.
		notificationManager.notify((int)System.currentTimeMillis(), mBuilder.build());
	}
	
	/**
	 * Does nothing while RuntimeInfo.uiHandler is null, so a listener registered that early never
	 * gets messages.
	 */
	public static void registerUIHandler(OnUIRefresh listener) {
		if (RuntimeInfo.uiHandler != null) {
			RuntimeInfo.uiHandler.register(listener);
		}
	}
	
	public static void unRegisterUIHandler(OnUIRefresh listener) {
		if (RuntimeInfo.uiHandler != null) {
			RuntimeInfo.uiHandler.unRegister(listener);
		}
	}
	
	/** Unicode 非表情字符区间 
	 * ranges：' 
	 *     0000...0000 // control 
	 *     0009...0009 // control 
	 *     000A...000A // control 
	 *     000D...000D // control 
	 *  	0020...D7FF //  
	 *     E000...FFFD // UCS-2 Private Use Areas 
	 *    10000...10FFFF // All UCS-4 Planes 
	 * ' 
	 * @param codePoint 比较的单个字符 
	 * @return 如果在非表情字符区间返回true 
	 */  
	 public static boolean isEmojiCharacter(char codePoint) {  
	     // True for NUL, tab, LF, CR, 0x20–0xD7FF and 0xE000–0xFFFD; surrogate halves
	     // 0xD800–0xDFFF, which carry characters beyond the basic plane, and other control chars
	     // give false.
	     return (codePoint == 0x0)  
	                || (codePoint == 0x9)
	                || (codePoint == 0xA)
	                ||  (codePoint == 0xD)
	                || ((codePoint >= 0x20) && (codePoint <= 0xD7FF))  
	                || ((codePoint >= 0xE000) && (codePoint <= 0xFFFD))  
	                || ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));  
	 }  
}
