/*
 * Receives the WeChat SDK's callback, turns the response into a result string and message id, and
 * hands both to AppActivity. onCreate passes the launching intent to the IWXAPI, which calls back
 * into onResp on this object. onResp posts one Message to AppActivity.myHandler: what is 10708
 * with the auth code in obj for a successful SendAuth response, and 10700 with a status string
 * otherwise. It then finishes and brings AppActivity forward.
 */
package com.synelia.ggyxdt.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.synelia.guanx.AppActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	
	private IWXAPI api;
    private static final String APP_ID = "YOUR_WX_APP_ID";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		api = WXAPIFactory.createWXAPI(this, APP_ID, true);
		api.handleIntent(getIntent(), this);
		
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onReq(BaseReq req) {		
	}

	@Override
	public void onResp(BaseResp resp) {
	    String wxCode;
	    // Default id for every outcome except a successful SendAuth; only the ERR_OK branch
	    // changes it.
	    int msg_method_id = 10700;
        switch (resp.errCode)
        {
                case BaseResp.ErrCode.ERR_OK:    //成功

                    wxCode = "errcode_success";
                    if(resp instanceof SendAuth.Resp)
                    {
                        // For a login response, obj carries the SDK's auth code instead of a
                        // status string.
                        wxCode =  ((SendAuth.Resp) resp).code;
                        msg_method_id = 10708;
                    }                 
                    
                    break;
                case BaseResp.ErrCode.ERR_BAN:
                    wxCode = "errcode_success";
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:   //取消

                    wxCode = "errcode_cancel";
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:   //拒绝
                    wxCode = "errcode_deny";
                    break;
                default:
                    wxCode = "errcode_unknown";
                    break;
        }

        
        Message message = new Message();
        message.what = msg_method_id;
        message.obj = wxCode;
        // myHandler is a static field of AppActivity, so it must already be set when this callback
        // runs. The message is handled later on that handler's thread.
        AppActivity.myHandler.sendMessage(message);
        
        finish();
        Intent in = new Intent(this, AppActivity.class);
        // REORDER_TO_FRONT raises an existing AppActivity instead of stacking a new one, and
        // SINGLE_TOP keeps a top instance from being recreated.
        in.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT| Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(in);
	}

}
