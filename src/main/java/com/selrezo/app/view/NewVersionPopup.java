/*
 * Popup announcing a new app version with a scrollable description. Ignore only dismisses; Update
 * dismisses, prepares a download folder on external storage, and then, on a background thread,
 * downloads the package, checks that its package name and signing certificates match the installed
 * app, and only then opens the system installer on it. Any failure after the folder is prepared
 * ends with no message and no installer shown.
 */
package com.selrezo.app.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selrezo.app.R;
import com.selrezo.app.bean.CheckVersion;
import com.selrezo.app.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class NewVersionPopup extends PopupWindow {

	public NewVersionPopup(final Context context, final CheckVersion checkVersion){
		//加载布局
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mMenuView = inflater.inflate(R.layout.newversion, null);
		
		TextView dspView = (TextView)mMenuView.findViewById(R.id.update_dsp);
		// Lets a long description scroll inside its TextView.
		dspView.setMovementMethod(ScrollingMovementMethod.getInstance());
		dspView.setText(checkVersion.getDescription());
		
		//忽略按钮
		mMenuView.findViewById(R.id.ignore).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		//升级按钮
		mMenuView.findViewById(R.id.update).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				// The folder is prepared on the UI thread; only the network download and the
				// checks below run on the new thread.
				final File directory = checkFile(checkVersion.getDowloadUrl());
				if(directory == null) {
					Utils.Toast("无法下载！");
				} else {
					Utils.Toast("已经开始后台下载...");
					new Thread() {
						@Override
						public void run() {
							File apkFile = download(directory, checkVersion.getDowloadUrl());
							// A null file means the download failed; an APK for another package or
							// with other signers is not offered for install.
							if(apkFile != null && hasSameSigner(context, apkFile)) {
								installAPK(context, apkFile);
							}
						}
					}.start();
				}
			}
		});
	
		//设置弹出窗体的View
		this.setContentView(mMenuView);
		//设置弹出窗体的窗口大小
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		//设置弹出窗体可点击
		this.setFocusable(true);
		//实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xaa000000);
		//设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
	}

	private File checkFile(String url) {
		// Rejects a null URL and anything not starting with "http", a prefix that also admits
		// https.
		if(url == null || (!url.startsWith("http")))
			return null;
		File root = Environment.getExternalStorageDirectory();
		// Returns null when the external storage root does not exist.
		if(!root.exists())
			return null;
		
		File downloadPath = new File(root.getAbsolutePath() + "/selrezo/");
		
		if(downloadPath.exists()) {
			downloadPath.delete();
		}
		downloadPath.mkdirs();
		
		return downloadPath;
	}
	
	/**
	 * Writes the response body to selrezo.apk inside the folder, 1024 bytes at a time. Returns the
	 * file only on HTTP 200; any other status, or an IOException, returns null and may leave an
	 * empty or partial file behind.
	 */
	private File download(File downloadDirectory, String url) {
		File targetApk = new File(downloadDirectory.getAbsolutePath() + "/selrezo.apk");
		try {
			targetApk.createNewFile();
			// Lowers this thread's priority because the copy runs alongside the UI.
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet getRequest = new HttpGet(url);
			HttpResponse httpResponse = httpClient.execute(getRequest);
			if(httpResponse.getStatusLine().getStatusCode()  == 200){
				HttpEntity entry = httpResponse.getEntity();
				InputStream is = entry.getContent();
				FileOutputStream fos = new FileOutputStream(targetApk);
				try {
					byte[] buf = new byte[1024];
					int readCount = 0;
					while((readCount = is.read(buf)) != -1) {
						fos.write(buf, 0, readCount);
					}
				} finally {
					// Both streams are closed even if a read or write throws; that exception then
					// reaches the outer catch and the method returns null.
					fos.close();
					is.close();
				}
			} else {
				return null;
			}
		} catch(IOException e){
			e.printStackTrace();
			return null;
		}
		return targetApk;
	}
	
	/**
	 * True only when the archive can be parsed, declares the running app's package name, and has a
	 * signer set equal to the installed app's. Comparing HashSets ignores order, so both sides
	 * must hold exactly the same distinct signatures.
	 */
	private boolean hasSameSigner(Context context, File apkFile) {
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if(archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !context.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			if(installed.signatures == null || installed.signatures.length == 0) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(installed.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch(PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	private void installAPK(Context context, File savedFile) {
		Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        // A file URI with the package-archive MIME type lets ACTION_VIEW resolve to the system
        // package installer.
        intent.setDataAndType(Uri.fromFile(savedFile), "application/vnd.android.package-archive");
        context.startActivity(intent);
	}
}
