/*
 * Tests the Weixin pay path. AppActivity.weixinPay hands the order to WeiXing, which asks
 * HostServer (through the proxy properties) for a prepay order and, when Weixin is installed,
 * starts Weixin with a PayReq built from the reply. Failures show toasts instead, so the tests
 * poll for toasts and started activities while idling the main looper.
 */
package com.synelia.guanx;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;

import com.tencent.mm.opensdk.modelpay.PayReq;

import java.net.ServerSocket;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.HostServer;

@RunWith(RobolectricTestRunner.class)
public class WeiXingTest {

	private Application app;

	@BeforeClass
	public static void startServer() throws Exception {
		HostServer.start();
	}

	@Before
	public void startApp() {
		app = RuntimeEnvironment.getApplication();
		Thread.setDefaultUncaughtExceptionHandler(null);
		Robolectric.buildActivity(AppActivity.class).setup();
		// Drops the Intents recorded during setup, so getNextStartedActivity returns only what the
		// pay call starts.
		shadowOf(app).clearNextStartedActivities();
	}

	// 扮演已安装的微信
	private void installWeixin() {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.tencent.mm";
		info.signatures = new Signature[] {new Signature("00")};
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = "com.tencent.mm";
		info.applicationInfo.metaData = new Bundle();
		info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntry");
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/**
	 * Polls for up to 10 s, idling the main looper each time so that toasts posted from WeiXing's
	 * background work get shown.
	 */
	private static String awaitToast() throws InterruptedException {
		for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void orderReachesWeixinAsPayReq() throws Exception {
		installWeixin();
		AppActivity.weixinPay("{\"orderid\":\"A1001\"}");
		Intent toWeixin = null;
		// The order is fetched off the test thread, so the started Intent is polled for rather
		// than read at once.
		for (int i = 0; i < 100 && toWeixin == null; i++) {
			Thread.sleep(100);
			toWeixin = shadowOf(app).getNextStartedActivity();
		}
		PayReq req = new PayReq();
		req.fromBundle(toWeixin.getExtras());
		// The prepay id is "wx" plus the MD5 of the order, as HostServer builds it. The sign
		// covers the other fields joined in name order, which shows they passed through to PayReq
		// unchanged.
		assertEquals("wx" + WeiXing.getMD5("A1001"), req.prepayId);
		assertEquals(WeiXing.getMD5("appid=" + req.appId + "&noncestr=" + req.nonceStr + "&package=" + req.packageValue
				+ "&partnerid=" + req.partnerId + "&prepayid=" + req.prepayId + "&timestamp=" + req.timeStamp), req.sign);
	}

	@Test
	public void failuresShowToasts() throws Exception {
		AppActivity.weixinPay("{\"orderid\":\"A1001\"}");
		// Without Weixin installed the toast appears at once, with no server request and no
		// waiting.
		assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());

		installWeixin();
		ShadowToast.reset();
		// An empty order id makes HostServer answer retcode -1, and the toast shows its retmsg
		// after the 返回错误 prefix.
		AppActivity.weixinPay("{\"orderid\":\"\"}");
		assertEquals("返回错误订单号为空", awaitToast());

		String port = System.getProperty("http.proxyPort");
		// Binding port 0 and closing the socket yields a free port with nothing listening, so the
		// proxied request fails to connect.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		ShadowToast.reset();
		AppActivity.weixinPay("{\"orderid\":\"A1001\"}");
		try {
			assertEquals("服务器请求错误", awaitToast());
		} finally {
			// Restores the proxy port so later tests in this class reach the server again.
			System.setProperty("http.proxyPort", port);
		}
	}

	@Test
	public void md5IsLowerCaseHex() {
		// Expects 32 lowercase hex digits.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", WeiXing.getMD5("abc"));
	}
}
