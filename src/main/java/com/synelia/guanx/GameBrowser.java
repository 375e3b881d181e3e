/*
 * Shows a web game page in a WebView, styled and oriented from intent extras. It lets the page
 * call back into the app through an object exposed as "android". Navigation is limited to the host
 * of the starting URL. The exposed methods mostly return user data read from AppActivity's static
 * getters, or forward purchase and chat actions there. A static context field points at the live
 * instance and is cleared on destroy.
 */
package com.synelia.guanx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.Toast;

public class GameBrowser extends Activity {

	private WebView webView;
	private ImageButton closeButton;
	private final int THEME_RED = 1;
	private final int THEME_BLUE = 2;
	private final int THEME_BLACK = 3;
	public static Context context;

	@SuppressLint("NewApi")
	@JavascriptInterface
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Requires the launching intent to carry extras; "url" must be a loadable address.
		Bundle bundle = this.getIntent().getExtras();
		bundle.getString("appid");
		String url = bundle.getString("url");
		String orientation = bundle.getString("orientation");
		// A missing "style" reads as 0 and, like any value other than 1 or 2, selects the black
		// layout.
		int style = bundle.getInt("style");
		int cacheMode = bundle.getInt("cacheMode");
		
		// Any other value, including null, gives portrait.
		if ("landscape".equals(orientation)) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		if (style == THEME_RED) {
			setContentView(R.layout.game_browser_red);
			this.webView = this.findViewById(R.id.gameViewRed);
		} else if (style == THEME_BLUE) {
			setContentView(R.layout.game_browser_blue);
			this.webView = this.findViewById(R.id.gameViewBlue);
		} else {
			setContentView(R.layout.game_browser_black);
			this.webView = this.findViewById(R.id.gameViewBlack);
		}


		WebSettings webSetting = this.webView.getSettings();

		webSetting.setJavaScriptEnabled(true);
		webSetting.setDomStorageEnabled(true);
		this.webView.getSettings().setCacheMode(cacheMode);


		// Captured once from the starting URL; every later navigation is compared against it.
		final String host = Uri.parse(url).getHost();
		this.webView.setWebViewClient(new WebViewClient() {
			// Returning true cancels the load and nothing else opens it, so links to other hosts
			// are simply dropped. TextUtils.equals counts two null hosts as equal.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 只在游戏页面的站点内跳转，别的站点拿不到 android 接口
				return !TextUtils.equals(host, Uri.parse(url).getHost());
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				
			}
		});
		
		String str = "欢迎，" + this.getMyNickName();
		Toast.makeText(this, str, Toast.LENGTH_LONG ).show();
		webView.loadUrl(url);
		// Pages see this object as window.android; its methods run on a WebView worker thread
		// rather than the UI thread.
		this.webView.addJavascriptInterface(new JavaScriptInterface(),"android");
		
		this.closeButton = this.findViewById( R.id.widget81 );
		

		if (this.closeButton != null) {
			this.closeButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
		}
		
		// Set last, after the views are ready.
		context = this;  
	}
	
	private class JavaScriptInterface {

		@JavascriptInterface
		public void onMyClose() {
			finish();
		}

		@JavascriptInterface
		public void onBuy(String price, String num, String item_name) {
			// The three strings from the page are passed through unchanged.
			AppActivity.OpenUrlByBrowserViewH5Pay(price,num,item_name);
		}
		
		@JavascriptInterface
		public String getUserid() {
			return AppActivity.getobUseridForWeb();
		}
		
		@JavascriptInterface
		public String getobCoin() {
			return AppActivity.getobCoinForWeb();
		}
		
		@JavascriptInterface
		public String getobCoupon() {
			return AppActivity.getobCouponForWeb();
		}
		
		@JavascriptInterface
		public String getobDuihuanCar() {
			return AppActivity.getNDuihuanCarForWeb();
		}
		
		

		@JavascriptInterface
		public String getNickname() {
			return AppActivity.getNicknameForWeb();
		}
		// 经验
		@JavascriptInterface
		public String getExp() {
			return AppActivity.getExp();
		}
		// 等级
		@JavascriptInterface
		public String getLevel() {
			return AppActivity.getLevel();
		}

		// 开始聊天
		@JavascriptInterface
		public void beginchat() {
			  AppActivity.beginchat();	
			  // Closes the browser after handing off to chat.
			  finish();
		}
		
	}
	
	/**
	 * When the display width exceeds 12, keeps the first 3 and last 3 chars, e.g. "abcdefghijklmn"
	 * (width 14) becomes "abc...lmn".
	 */
	public String getMyNickName()
	{
int max_strlen=12;
		String strnick = AppActivity.getNicknameForWeb();
		int nstrlen=getMyNickNameLenth(strnick);
		if(nstrlen>max_strlen)
		{

            String str_s = strnick.substring(0,3); 
            String str_f = strnick.substring(strnick.length()-3,strnick.length()); 
            strnick =  str_s+"..."+str_f; 
			
		}
		
		return strnick;
		
	}
	
	// 显示宽度：码位大于 256 的字符按 2 计
	public int getMyNickNameLenth(String s)
    {
        // Example: "ab中" gives 1 + 1 + 2 = 4. A char of exactly 256 still counts as 1.
        char[] cc = s.toCharArray();
        int l = s.length();
        if (cc.length >= l)
        {
            int n = 0;
            for (int i = 0; i < cc.length; i++)
            {

                            if (cc[i] > 256)
                            {
                                n += 2;
                            }
                            else
                            {
                                n++;
                            }                 

            }
            return n;
        }
        else
        {
            return s.length();
        }
    }


	@Override
	protected void onDestroy() {
		// Cleared only if it still points here, so a newer GameBrowser's reference survives this
		// one's teardown.
		if (context == this) {
			context = null;
		}
		this.webView.destroy();
		super.onDestroy();
	}

    /**
     * Pixel width of the default display under the current orientation.
     */
    public int getFrameSize_x() {
        DisplayMetrics metrics = new DisplayMetrics();
        GameBrowser.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    public int getFrameSize_y() {
        DisplayMetrics metrics = new DisplayMetrics();
        GameBrowser.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }
    
    public static int produceorderIdResult(String json)
    {   
    	return 0;
    }
	
}
