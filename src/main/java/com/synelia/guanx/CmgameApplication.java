/*
 * Runs at process start to set up crash reporting, publish the application context through a
 * static getter, and cache the vibrator service. It then starts a background thread that downloads
 * adv.json into app-private storage. The download goes to a temporary file first, so readers of
 * adv.json never see a half-written copy.
 */
package com.synelia.guanx;

import android.app.Application;
import android.content.Context;
import android.os.Vibrator;

import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

public class CmgameApplication extends Application{
	
	public  Vibrator mVibrator;
	
	/**
	 * Null until onCreate has run; getContext returns whatever was stored last.
	 */
	private static Context sContext; 
	public static Context getContext() {  
	     return sContext;  
	}
	
	@Override
    public void onCreate() {
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        
        sContext = getApplicationContext(); 
        
        mVibrator = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        
        new Thread(new Runnable() {
            public void run() {
                // MODE_PRIVATE truncates any leftover temp file from an earlier failed attempt
                // before writing.
                try (FileOutputStream out = openFileOutput("adv.json.tmp", MODE_PRIVATE);
                		BufferedInputStream bis = new BufferedInputStream(new URL("http://www.host.example/res/adv.json").openStream())) {
                	BufferedOutputStream bos = new BufferedOutputStream(out);

                	byte[] buf = new byte[2048]; 
                	int bytesRead = -1;
    				// Copies in 2048-byte chunks until read returns -1 at end of stream.
    				while (-1 != ( bytesRead = bis.read(buf, 0, buf.length)) ) {
    					bos.write(buf, 0, bytesRead);    				
    				}
    				bos.flush();
    				// Closing bos also closes out; try-with-resources closing out again afterwards
    				// has no further effect.
    				bos.close();
    				// 下载完整后才换掉旧的 adv.json
    				getFileStreamPath("adv.json.tmp").renameTo(getFileStreamPath("adv.json"));
    				
    			} catch (IOException e) {
    				// On any network or write error the temp file may be partial, but adv.json
    				// keeps its previous contents.
    				e.printStackTrace();
    			}
            };
        }).start();
	}
}
