package com.selrezo.app;

import android.content.Context;

import com.selrezo.app.bean.CheckVersion;

/**
 * Process-wide runtime state shared by the screens and MainAction.
 */
public class RuntimeInfo {

	public static Context context;
	public static UIHandler uiHandler;
	public static CheckVersion checkVersion;
	public static int width;
	public static int height;
	public static String sysVersion;
	public static String pkgname;
}
