/*
 * Covers app start and navigation: SplashActivity getting a token or reusing it and opening
 * MainActivity, or killing the process when the backend is down; the bottom tabs switching the
 * visible page; side menu entries that send a visitor to login and a signed-in user to their own
 * screens; back pressed twice; and SelrezoService starting and stopping. The tests watch effects
 * through started intents, toasts, ShadowProcess, registered receivers and handler messages.
 */
package com.selrezo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Message;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;

import com.selrezo.app.activity.FavoritesActivity;
import com.selrezo.app.activity.LoginActivity;
import com.selrezo.app.activity.MainActivity;
import com.selrezo.app.activity.ProfileActivity;
import com.selrezo.app.activity.SplashActivity;
import com.selrezo.app.activity.WebViewActivity;
import com.selrezo.app.db.DataManager;
import com.selrezo.app.dto.auth.AuthRes;
import com.selrezo.app.service.SelrezoService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowProcess;

import java.security.Permission;

/** Jobs 1 (launch), 22 (activities), 27 (bottom tabs), 28 (side menu, back twice), 29 (SelrezoService). */
public class LaunchAndMenuJobsTest extends AppTestCase {

	@Test
	public void splashGetsTokenOnFirstRunThenReusesItAndOpensMain() {
		Robolectric.buildActivity(SplashActivity.class).setup();
		assertEquals(MainActivity.class.getName(), className(awaitStarted()));
		String token = DataManager.getInstance().getToken();
		assertNotNull(token);
		// A first run stores a token and a user of type 6001.
		assertEquals(6001, DataManager.getInstance().getUserData().getUserType().intValue());

		// A second splash opens MainActivity again with the same token and does not kill the
		// process.
		Robolectric.buildActivity(SplashActivity.class).setup();
		assertEquals(MainActivity.class.getName(), className(awaitStarted()));
		assertEquals(token, DataManager.getInstance().getToken());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void splashExitsWhenBackendIsDown() {
		// With the server stopped, the splash kills its own process and starts no activity.
		server.stop();
		Robolectric.buildActivity(SplashActivity.class).setup();
		waitFor("the process killed", () -> ShadowProcess.wasKilled(Process.myPid()));
		assertNull(nextStarted());
	}

	@Test
	public void bottomTabsShowNewsImAndForumPages() {
		getToken();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View pages = main.findViewById(R.id.fl);
		assertTrue(main.findViewById(R.id.news_vp).isShown());
		main.findViewById(R.id.tab_rb_feeds2).performClick();
		// Pages are told apart by a title text that is shown under R.id.fl.
		waitFor("the IM page", () -> shown(pages, "即时通讯"));
		assertFalse(main.findViewById(R.id.news_vp).isShown());
		main.findViewById(R.id.tab_rb_feeds3).performClick();
		waitFor("the forum page", () -> shown(pages, "论坛"));
		assertFalse(shown(pages, "即时通讯"));
		main.findViewById(R.id.tab_rb_feeds).performClick();
		waitFor("the news page", () -> main.findViewById(R.id.news_vp).isShown());
		assertFalse(shown(pages, "论坛"));
	}

	/** Whether a TextView with this text is on screen under root. */
	private static boolean shown(View root, String text) {
		// Adding View::isShown keeps a hidden page that is still in the tree from matching.
		return find(root, hasText(text).and(View::isShown)) != null;
	}

	@Test
	public void sideMenuFollowsSignInStateAndBackTwiceExits() {
		getToken();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Clears starts left from setup, so each awaitStarted reads the intent from the click just
		// made.
		shadowOf(app).clearNextStartedActivities();
		main.findViewById(R.id.setting_avatar).performClick();
		assertEquals(LoginActivity.class.getName(), className(awaitStarted()));
		main.findViewById(R.id.favorites_layout).performClick();
		assertEquals(LoginActivity.class.getName(), className(awaitStarted()));
		main.findViewById(R.id.acting_layout).performClick();
		assertEquals(LoginActivity.class.getName(), className(awaitStarted()));

		// After signIn the same three entries must open their own screens instead of login.
		signIn();
		shadowOf(app).clearNextStartedActivities();
		main.findViewById(R.id.setting_avatar).performClick();
		assertEquals(ProfileActivity.class.getName(), className(awaitStarted()));
		main.findViewById(R.id.favorites_layout).performClick();
		assertEquals(FavoritesActivity.class.getName(), className(awaitStarted()));
		main.findViewById(R.id.acting_layout).performClick();
		Intent page = awaitStarted();
		assertEquals(WebViewActivity.class.getName(), className(page));
		assertEquals("邀请好友活动", page.getStringExtra("title"));
		// The invite page url is built on the test server's base url.
		assertEquals(server.baseUrl() + "/page/activity.html", page.getStringExtra("url"));

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press only toasts and leaves the activity running.
		main.dispatchKeyEvent(back);
		assertEquals("再按一次退出程序", toastText());
		assertFalse(main.isFinishing());
		SecurityManager before = System.getSecurityManager();
		String exit = null;
		// A temporary SecurityManager turns System.exit into a SecurityException that carries the
		// status, so the second back press can be observed without ending the test JVM; the empty
		// checkPermission allows everything else.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			main.dispatchKeyEvent(back);
		} catch (SecurityException e) {
			exit = e.getMessage();
		} finally {
			// Restored in finally so later tests run with the earlier manager whatever the
			// dispatch did.
			System.setSecurityManager(before);
		}
		assertEquals("exit 0", exit);
		// isFinishing is true even though the exception stopped the key handling at exit, so
		// finish must run before System.exit.
		assertTrue(main.isFinishing());
	}

	@Test
	public void serviceStartsMainActionAndUnregistersOnStop() {
		// startCommand passes flags 0 and start id 1.
		ServiceController<SelrezoService> service = Robolectric.buildService(SelrezoService.class).create().startCommand(0, 1);
		// Starting the service yields message 2 carrying an AuthRes with a token.
		Message m = awaitMessage(0, 2);
		assertEquals(2, m.what);
		assertNotNull(((AuthRes) m.obj).getToken());
		// One receiver for the process action while the service runs, none after destroy.
		assertEquals(1, receivers());
		service.destroy();
		assertEquals(0, receivers());
	}

	/**
	 * Counts only receivers whose filter has the com.selrezo.app.action.process action; other
	 * receivers are ignored.
	 */
	private int receivers() {
		int n = 0;
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			if (w.getIntentFilter().hasAction("com.selrezo.app.action.process")) {
				n++;
			}
		}
		return n;
	}
}
