/*
 * Starts a WeChat Pay payment for an order and offers an MD5 hex helper. topay checks that WeChat
 * is installed, then on a new thread fetches the prepay fields for the order id from the payment
 * server. It builds a PayReq from the JSON reply and sends it through AppActivity.api. Errors on
 * that thread are shown as toasts posted to the UI thread through the weakly held activity.
 */
package com.synelia.guanx;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiXing {

	/**
	 * Weak so this object does not keep the activity alive.
	 */
	private WeakReference<AppActivity> mActivity;
	Handler m_alipay_Handler;

	/**
	 * MD5简单封装
	 *
	 * @param string 原码
	 * @return 小写十六进制摘要
	 */
	public static String getMD5(String string) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so non-ASCII input hashes according to
			// it.
			md.update(string.getBytes());
			return getHashString(md);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}

	private static String getHashString(MessageDigest digest) {
		StringBuilder builder = new StringBuilder();
		for (byte b : digest.digest()) {
			// Each byte is written as two nibbles, so 0x0A becomes "0a" with its leading zero.
			// Masking with 0xf drops sign extension, so -1 becomes "ff".
			builder.append(Integer.toHexString((b >> 4) & 0xf));
			builder.append(Integer.toHexString(b & 0xf));
		}
		return builder.toString();
	}
	
	public WeiXing(AppActivity activity) {
		this.mActivity = new WeakReference<AppActivity>(activity);

	}

	// 工作线程里的提示交给界面线程
	private void toast(final String text) {
		final AppActivity activity = mActivity.get();
		activity.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public int topay(JSONObject args) throws JSONException {

		
		IWXAPI msgApi =  AppActivity.api;
		
		// On this path the toast is shown on the calling thread and no request is made.
		if (!msgApi.isWXAppInstalled()) {
			
			Toast.makeText(mActivity.get(), "未安装微信", Toast.LENGTH_SHORT).show();
		}
		else
		{

				
				// A missing "orderid" throws JSONException to the caller before any thread starts.
				final String OrderId = args.getString("orderid");
				
				Runnable runnable = new Runnable() {
					
					@Override
					public void run() {
						String strURL = "http://pay.host.example/payment/weixinself/payorder?appid=YOUR_WX_APP_ID&order="+ OrderId;

						try {
							byte[] result =Util. httpGet(strURL);
				            if (result == null || result.length <= 0) {
							    toast("服务器请求错误");
				                return;
				            }	

				            
				            String backStr =new String(result);  
				            JSONObject json = new JSONObject(backStr);
				            // A "retcode" key marks a server error; otherwise all seven pay fields
				            // must be present, or the catch below reports the exception.
				            if(!json.has("retcode")){
				            	PayReq req = new PayReq();
				            	req.appId = json.getString("appid");
				            	req.partnerId = json.getString("partnerid");
				            	req.prepayId = json.getString("prepayid");
				            	req.nonceStr = json.getString("noncestr");
				            	req.timeStamp = json.getString("timestamp");
				            	req.packageValue = json.getString("package");
				            	req.sign = json.getString("sign");;
				            	AppActivity.api.sendReq(req); 
				            	
							}else{
							    toast("返回错误"+json.getString("retmsg"));
				            }
							
				        } catch (Exception e) {
						    toast("异常："+e.getMessage());
				        }
					}
				};

				Thread myThread = new Thread(runnable);//创建线程
				myThread.start();
			
		}
	
	// Always 0; the payment outcome is not reported through this return value.
	return 0;
	}		
}
