/*
 * Drives GameBrowser as the game and as the page would. Each browser is built from the Intent that
 * AppActivity.openGameBrowser records, and the page's JavaScript is simulated by reflection on the
 * "android" interface object. The tests cover how style picks the layout and orientation, which
 * URLs stay in the WebView, how the welcome toast shortens nicknames, and how page calls reach the
 * game or close the browser.
 */
package com.synelia.guanx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameBrowserTest {

	@Before
	public void startApp() {
		// openGameBrowser needs AppActivity's static activity, so one is created before every
		// test.
		Robolectric.buildActivity(AppActivity.class).setup();
	}

	// 游戏打开浏览器，按 AppActivity 发出的 Intent 建出 GameBrowser
	private static GameBrowser open(String orientation, int style) {
		AppActivity.openGameBrowser("app1", "http://www.host.example/game.html", orientation, style, WebSettings.LOAD_NO_CACHE);
		// Robolectric only records started activities, so the recorded Intent is replayed to build
		// GameBrowser, and its extras arrive as they would on a device.
		return Robolectric.buildActivity(GameBrowser.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity())
				.setup().get();
	}

	/**
	 * Calls the first public method with a matching name, so overloads are not told apart.
	 * setAccessible is needed because invoking a public method of a non-public class by reflection
	 * would throw IllegalAccessException.
	 */
	private static Object callPage(WebView webView, String method, Object... args) throws Exception {
		Object android = shadowOf(webView).getJavascriptInterface("android");
		for (java.lang.reflect.Method m : android.getClass().getMethods()) {
			if (m.getName().equals(method)) {
				m.setAccessible(true);
				return m.invoke(android, args);
			}
		}
		// Thrown when the interface has no method of that name.
		throw new NoSuchMethodException(method);
	}

	@Test
	public void styleGivesLayoutAndOrientation() {
		// Style 1 gives gameViewRed, 2 gives gameViewBlue and 0 gives gameViewBlack; only the
		// first case asks for landscape.
		int[] styles = {1, 2, 0};
		int[] views = {R.id.gameViewRed, R.id.gameViewBlue, R.id.gameViewBlack};
		for (int i = 0; i < styles.length; i++) {
			GameBrowser browser = open(i == 0 ? "landscape" : "portrait", styles[i]);
			WebView webView = browser.findViewById(views[i]);
			assertEquals("http://www.host.example/game.html", shadowOf(webView).getLastLoadedUrl());
			assertTrue(webView.getSettings().getJavaScriptEnabled());
			assertTrue(webView.getSettings().getDomStorageEnabled());
			assertEquals(WebSettings.LOAD_NO_CACHE, webView.getSettings().getCacheMode());
			assertEquals(i == 0 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
					browser.getRequestedOrientation());
		}
		GameBrowser browser = open("portrait", 1);
		// The frame size reported is the display's full pixel size.
		assertEquals(browser.getResources().getDisplayMetrics().widthPixels, browser.getFrameSize_x());
		assertEquals(browser.getResources().getDisplayMetrics().heightPixels, browser.getFrameSize_y());
	}

	@Test
	public void pageStaysOnGameSite() {
		WebView webView = open("portrait", 1).findViewById(R.id.gameViewRed);
		WebViewClient client = shadowOf(webView).getWebViewClient();
		// false means the WebView loads the link itself: the same host with another path and query
		// stays in the browser, while true for another host means it is intercepted.
		assertFalse(client.shouldOverrideUrlLoading(webView, "http://www.host.example/shop.html?item=1"));
		assertTrue(client.shouldOverrideUrlLoading(webView, "http://other.example/game.html"));
	}

	@Test
	public void welcomeShortensWideNickname() {
		// Six characters are shown whole. Seven become the first three, "..." and the last three:
		// 一二三 + ... + 五六七.
		AppActivity.setUserInfo("7", "", "", "", "一二三四五六", "", "");
		open("portrait", 1);
		assertEquals("欢迎，一二三四五六", ShadowToast.getTextOfLatestToast());
		AppActivity.setUserInfo("7", "", "", "", "一二三四五六七", "", "");
		open("portrait", 1);
		assertEquals("欢迎，一二三...五六七", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pageReadsUserAndCallsGame() throws Exception {
		AppActivity.setUserInfo("7", "100", "5", "2", "tom", "300", "4");
		GameBrowser browser = open("portrait", 1);
		WebView webView = browser.findViewById(R.id.gameViewRed);
		// The page's getter names differ from AppActivity's (getobCoin, not getobCoinForWeb), and
		// values[i] lines up with getters[i].
		String[] getters = {"getUserid", "getobCoin", "getobCoupon", "getobDuihuanCar", "getNickname", "getExp", "getLevel"};
		String[] values = {"7", "100", "5", "2", "tom", "300", "4"};
		for (int i = 0; i < getters.length; i++) {
			assertEquals(values[i], callPage(webView, getters[i]));
		}
		// The call is posted, so it is logged only after idle; buying leaves the browser open.
		callPage(webView, "onBuy", "6", "1", "金币");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("onH5Pay(6,1,金币)", ShadowLog.getLogsForTag("GameScript").get(0).msg);
		assertFalse(browser.isFinishing());
		// beginchat both reaches the game and finishes the browser.
		callPage(webView, "beginchat");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("beginchat()", ShadowLog.getLogsForTag("GameScript").get(1).msg);
		assertTrue(browser.isFinishing());

		// Style 2 closes through the widget81 view; style 3 uses gameViewBlack and closes when the
		// page calls onMyClose.
		GameBrowser closed = open("portrait", 2);
		closed.findViewById(R.id.widget81).performClick();
		assertTrue(closed.isFinishing());
		GameBrowser pageClosed = open("portrait", 3);
		callPage(pageClosed.findViewById(R.id.gameViewBlack), "onMyClose");
		assertTrue(pageClosed.isFinishing());
	}
}
