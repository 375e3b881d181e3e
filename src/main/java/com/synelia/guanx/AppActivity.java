/*
 * Lets the game engine reach Android and Weixin through static methods. onCreate stores the
 * running instance in activity and registers api with this build's Weixin app id, so that onCreate
 * must run before openGameBrowser, weixinLogin or weixinPay. setUserInfo fills static strings that
 * the browser page later reads through the getters. Weixin answers and page requests both reach
 * GameScript.call on the main looper, through myHandler.
 */
package com.synelia.guanx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

import game.GameScript;

// 游戏大厅主界面：画面归游戏引擎（不在本代码内），游戏经这里的静态方法调用安卓与微信
public class AppActivity extends Activity {

	/**
	 * Set in onCreate and shared by every caller; weixinLogin sends through it, so it must not be
	 * used before an AppActivity has been created.
	 */
	public static IWXAPI api;
	/**
	 * The most recently created instance, kept without being cleared; openGameBrowser and
	 * weixinPay use it as their Context.
	 */
	private static AppActivity activity;
	/**
	 * These start as empty strings, so the getters return "" rather than null until setUserInfo
	 * runs.
	 */
	private static String userid = "", coin = "", coupon = "", duihuanCar = "", nickname = "", exp = "", level = "";

	// 微信的结果交给游戏：10708 登录授权码，10700 其他结果
	public static Handler myHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// msg.obj is cast to String, so senders must attach a String; any what other than
			// 10708 counts as a general result. For example, login code CODE42 becomes
			// onWeixinLogin(CODE42). The handler is bound to the main looper, so the call runs on
			// the UI thread whatever thread sent the message.
			GameScript.call(msg.what == 10708 ? "onWeixinLogin" : "onWeixinResult", (String) msg.obj);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		// The third argument turns Weixin's signature check off.
		api = WXAPIFactory.createWXAPI(this, BuildConfig.GG_APP_ID, false);
		// Registration is sent out as the ACTION_HANDLE_APP_REGISTER broadcast that
		// AppActivityTest expects.
		api.registerApp(BuildConfig.GG_APP_ID);
	}

	// 游戏登录后设置用户数据，供网页读取
	public static void setUserInfo(String userid, String coin, String coupon, String duihuanCar, String nickname, String exp, String level) {
		// Values are stored as given, so a null argument makes the matching getter return null.
		AppActivity.userid = userid;
		AppActivity.coin = coin;
		AppActivity.coupon = coupon;
		AppActivity.duihuanCar = duihuanCar;
		AppActivity.nickname = nickname;
		AppActivity.exp = exp;
		AppActivity.level = level;
	}

	public static String getobUseridForWeb() { return userid; }
	public static String getobCoinForWeb() { return coin; }
	public static String getobCouponForWeb() { return coupon; }
	public static String getNDuihuanCarForWeb() { return duihuanCar; }
	public static String getNicknameForWeb() { return nickname; }
	public static String getExp() { return exp; }
	public static String getLevel() { return level; }

	// 打开游戏浏览器
	public static void openGameBrowser(String appid, String url, String orientation, int style, int cacheMode) {
		// Throws if no AppActivity has been created yet. The extras keys are what GameBrowser
		// reads back, and style picks its layout.
		Intent intent = new Intent(activity, GameBrowser.class);
		intent.putExtra("appid", appid);
		intent.putExtra("url", url);
		intent.putExtra("orientation", orientation);
		intent.putExtra("style", style);
		intent.putExtra("cacheMode", cacheMode);
		activity.startActivity(intent);
	}

	// 微信登录
	public static void weixinLogin() {
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		// The code Weixin returns comes back through WXEntryActivity and myHandler as
		// onWeixinLogin(code).
		api.sendReq(req);
	}

	// 微信支付
	public static void weixinPay(String json) throws JSONException {
		// A malformed json throws JSONException here, before WeiXing is created.
		new WeiXing(activity).topay(new JSONObject(json));
	}

	// 网页购买（网页线程调用），交给游戏
	public static void OpenUrlByBrowserViewH5Pay(String price, String num, String item_name) {
		// The arguments are joined with commas and not escaped, so a comma inside one can't be
		// split back out. For example, ("6","1","金币") arrives as onH5Pay(6,1,金币).
		toGame("onH5Pay", price + "," + num + "," + item_name);
	}

	// 网页请求聊天，交给游戏
	public static void beginchat() {
		toGame("beginchat", "");
	}

	/**
	 * Posts rather than calls, so the game runs on the main thread even when a page thread calls
	 * in, and only after this method returns.
	 */
	private static void toGame(final String function, final String arg) {
		myHandler.post(new Runnable() {
			public void run() {
				GameScript.call(function, arg);
			}
		});
	}
}
