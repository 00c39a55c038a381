package com.selrezo.app;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.selrezo.app.infc.OnUIRefresh;

import java.util.ArrayList;
import java.util.List;

/**
 * Main-looper handler that hands every message to each registered OnUIRefresh. Listeners may
 * register or unregister while a message is handed out, so each hand-out walks a copy of the list
 * (a listener registered meanwhile gets the next message).
 */
public class UIHandler extends Handler {

	private final List<OnUIRefresh> listeners = new ArrayList<OnUIRefresh>();

	public UIHandler() {
		super(Looper.getMainLooper());
	}

	public void register(OnUIRefresh listener) {
		synchronized (listeners) {
			if (listener != null && !listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	public void unRegister(OnUIRefresh listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	@Override
	public void handleMessage(Message msg) {
		List<OnUIRefresh> snapshot;
		synchronized (listeners) {
			snapshot = new ArrayList<OnUIRefresh>(listeners);
		}
		for (OnUIRefresh listener : snapshot) {
			// A listener removed by an earlier one during this hand-out is skipped.
			boolean registered;
			synchronized (listeners) {
				registered = listeners.contains(listener);
			}
			if (registered) {
				listener.onRefresh(msg);
			}
		}
	}
}
