package com.selrezo.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selrezo.app.db.DataManager;
import com.selrezo.app.dto.auth.AuthRes;
import com.selrezo.app.dto.blog.BlogDTO;
import com.selrezo.app.utils.Xutils;
import com.selrezo.app.view.BlogAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import backend.BackendServer;

/**
 * Per test: the backend stand-in on 127.0.0.1, fresh app singletons, and the app pointed at the
 * stand-in through its address setting, as the IP screen does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected static final String MOBILE = "13812345678";
	protected BackendServer server;
	protected Application app;
	/** Copies of every message handed out on RuntimeInfo.uiHandler, oldest first. */
	protected final List<Message> messages = new ArrayList<Message>();

	@Before
	public void startApp() throws Exception {
		server = BackendServer.start(0);
		app = RuntimeEnvironment.getApplication();
		clearStatic(DataManager.class);
		clearStatic(MainAction.class);
		Xutils.bitmapUtils = null;
		RuntimeInfo.checkVersion = null;
		RuntimeInfo.context = app;
		RuntimeInfo.uiHandler = new UIHandler();
		RuntimeInfo.uiHandler.register(new com.selrezo.app.infc.OnUIRefresh() {
			@Override
			public void onRefresh(Object msg) {
				messages.add(Message.obtain((Message) msg));
			}
		});
		DataManager.getInstance().saveAddress(11, server.baseUrl());
		DataManager.getInstance().saveAddress(12, server.baseUrl() + "/upload/avatar");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Nulls the static fields of a class that hold its own instance. */
	private static void clearStatic(Class<?> c) {
		for (Field f : c.getDeclaredFields()) {
			if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
				ReflectionHelpers.setStaticField(f, null);
			}
		}
	}

	/** The next start: a fresh DataManager that reads the stored settings. */
	protected static DataManager restarted() {
		clearStatic(DataManager.class);
		DataManager.getInstance().loadDataFromDb();
		return DataManager.getInstance();
	}

	protected static void waitFor(String what, BooleanSupplier done) {
		long end = System.nanoTime() + 10_000_000_000L;
		while (!done.getAsBoolean()) {
			if (System.nanoTime() > end) {
				fail("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits for the first handed-out message with one of these codes and takes it off the list. */
	protected Message awaitMessage(int... whats) {
		final Message[] found = new Message[1];
		waitFor("message " + java.util.Arrays.toString(whats), () -> {
			for (Message m : messages) {
				for (int w : whats) {
					if (m.what == w) {
						found[0] = m;
						return true;
					}
				}
			}
			return false;
		});
		messages.remove(found[0]);
		return found[0];
	}

	/** The next activity the app started, taken off Robolectric's list; null when there is none. */
	protected Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	/** Waits until the app has started an activity and takes it off the list. */
	protected Intent awaitStarted() {
		final Intent[] i = new Intent[1];
		waitFor("a started activity", () -> (i[0] = nextStarted()) != null);
		return i[0];
	}

	protected static String className(Intent i) {
		return i.getComponent().getClassName();
	}

	/** The blog rows of a feed list: the BlogAdapter's list behind the list's header wrapper. */
	protected static List<BlogDTO> blogRows(ListView list) {
		return ((BlogAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getBlogList();
	}

	/** The backend's newest blogs, as MainAction.getNewBlog hands them out. */
	@SuppressWarnings("unchecked")
	protected List<BlogDTO> newestBlogs(int count) {
		MainAction.getInstance().getNewBlog(0, count);
		return (List<BlogDTO>) awaitMessage(30000).obj;
	}

	/** The toast a feed page shows for n new rows. */
	protected String cnt(int n) {
		return app.getString(R.string.recommand_cnt, n);
	}

	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** What SplashActivity does on a first run: MainAction.start, then keep the token and user. */
	protected void getToken() {
		MainAction.getInstance().start(app);
		Message m = awaitMessage(0, 2);
		if (m.what == 2) {
			AuthRes res = (AuthRes) m.obj;
			DataManager.getInstance().saveToken(res.getToken());
			DataManager.getInstance().saveUserData(res.getUserData());
		}
	}

	/** Signs MOBILE in with the code the backend sent, as LoginActivity does (first login: a new user). */
	protected void signIn() {
		MainAction.getInstance().getValidateCode(app, MOBILE);
		waitFor("the SMS code", () -> server.lastSmsCode(MOBILE) != null);
		MainAction.getInstance().login(0, MOBILE, server.lastSmsCode(MOBILE));
		awaitMessage(5);
	}

	/** Text of the latest toast, also when the app built its view itself (Utils.Toast(text, ok)). */
	protected static String toastText() {
		Toast t = ShadowToast.getLatestToast();
		if (t == null) {
			return null;
		}
		TextView tv = t.getView() == null ? null : (TextView) find(t.getView(), v -> v instanceof TextView);
		return tv != null ? tv.getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	/** The first view under root, root included and depth first, that passes the test; null when none does. */
	protected static View find(View root, Predicate<View> test) {
		if (test.test(root)) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A TextView whose text is exactly this. */
	protected static Predicate<View> hasText(String text) {
		return v -> v instanceof TextView && text.contentEquals(((TextView) v).getText());
	}
}
