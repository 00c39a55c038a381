/*
 * Runs a started Android service that hands its work to the MainAction singleton. Each start
 * command calls MainAction's start with the application context, and onDestroy unregisters
 * MainAction's receiver before the service goes away. Binding is not offered, since onBind returns
 * null.
 */
package com.selrezo.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.selrezo.app.MainAction;
import com.selrezo.app.log.LogPrinter;

public class SelrezoService extends Service {
	private static final String TAG = "PetService";
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		LogPrinter.d(TAG, "PetService onCreate...");
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogPrinter.d(TAG, "PetService onStartCommand...");
		//启动main action
		MainAction.getInstance().start(getApplicationContext());
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		LogPrinter.d(TAG, "PetService onDestroy...");
		MainAction.getInstance().unRegisterReceiver();
		super.onDestroy();
	}
}
