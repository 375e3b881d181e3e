/*
 * Plays the Weixin app answering each flavour's WXEntryActivity. answer serializes a response,
 * sends it with MMessageActV2 to the chosen entry class, builds that activity from the recorded
 * Intent, and idles the main looper so myHandler delivers the result to GameScript. The tests
 * check that a login code reaches onWeixinLogin and the entry then returns to AppActivity, and
 * that pay error codes map to the same result names in all three flavours.
 */
package com.synelia.guanx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WeixinEntryTest {

	private Application app;

	@Before
	public void startApp() {
		app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(AppActivity.class).setup();
		// Clears Intents recorded during setup, so the next one read is the request to Weixin.
		shadowOf(app).clearNextStartedActivities();
	}

	// 扮演微信：把回应送到某个口味的 WXEntryActivity
	private Activity answer(Class<? extends Activity> entry, BaseResp resp) {
		Bundle bundle = new Bundle();
		resp.toBundle(bundle);
		// Sets the token key that the entry's handling of the response expects.
		bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
		MMessageActV2.Args args = new MMessageActV2.Args();
		args.targetPkgName = app.getPackageName();
		args.targetClassName = entry.getName();
		// The content carries this build's app id, so each entry sees a response addressed to the
		// app.
		args.content = "weixin://sendresp?appid=" + BuildConfig.GG_APP_ID;
		args.bundle = bundle;
		MMessageActV2.send(app, args);
		// Idling runs the message the entry posted to myHandler before the caller checks the log.
		Activity activity = Robolectric.buildActivity(entry, shadowOf(app).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static String lastGameCall() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("GameScript");
		// Returns null when the game has not been called yet.
		return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
	}

	@Test
	public void loginCodeReachesGame() {
		AppActivity.weixinLogin();
		Intent toWeixin = shadowOf(app).getNextStartedActivity();
		assertEquals("com.tencent.mm", toWeixin.getComponent().getPackageName());
		// weixinLogin's scope travels as this extra in the Intent sent to Weixin.
		assertEquals("snsapi_userinfo", toWeixin.getStringExtra("_wxapi_sendauth_req_scope"));

		SendAuth.Resp resp = new SendAuth.Resp();
		resp.code = "CODE42";
		Activity entry = answer(com.synelia.ggyxdtwx.wxapi.WXEntryActivity.class, resp);
		assertEquals("onWeixinLogin(CODE42)", lastGameCall());
		assertTrue(entry.isFinishing());
		Intent back = shadowOf(app).getNextStartedActivity();
		assertEquals(AppActivity.class.getName(), back.getComponent().getClassName());
		// Only these two flags are compared, so any other flags the entry adds don't matter.
		assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP,
				back.getFlags() & (Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP));
	}

	@Test
	public void everyFlavourMapsErrCodes() {
		Class<?>[] entries = {com.synelia.ggyxdt.wxapi.WXEntryActivity.class, com.synelia.ggyxdtwx.wxapi.WXEntryActivity.class,
				com.synelia.guanwan.wxapi.WXEntryActivity.class};
		// The test expects 0 and -6 to both count as success, -2 as cancel, -4 as deny, and -5 as
		// unknown.
		int[] codes = {0, -6, -2, -4, -5};
		String[] results = {"errcode_success", "errcode_success", "errcode_cancel", "errcode_deny", "errcode_unknown"};
		for (Class<?> entry : entries) {
			for (int i = 0; i < codes.length; i++) {
				PayResp resp = new PayResp();
				resp.errCode = codes[i];
				answer(entry.asSubclass(Activity.class), resp);
				assertEquals(entry.getName(), "onWeixinResult(" + results[i] + ")", lastGameCall());
			}
		}
	}
}
