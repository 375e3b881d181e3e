/*
 * Runs the app as a launcher rather than as a check: it starts HostServer, mirrors Android log
 * output to stdout, creates AppActivity, then reports how large adv.json is once it appears.
 */
package com.synelia.guanx;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import server.HostServer;

// 启动：mvn -B test -Dtest=AppStart。起服务器替身，由 Robolectric 像安卓一样建 CmgameApplication 与 AppActivity
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@BeforeClass
	public static void startServer() throws Exception {
		HostServer.start();
		ShadowLog.stream = System.out;
	}

	@Test
	public void start() throws Exception {
		Thread.setDefaultUncaughtExceptionHandler(null);
		Robolectric.buildActivity(AppActivity.class).setup();
		File adv = new File(CmgameApplication.getContext().getFilesDir(), "adv.json");
		// Polls for up to 100 × 100 ms = 10 s. File.length is 0 for a missing file too, so this
		// waits until data arrives and passes either way.
		for (int i = 0; i < 100 && adv.length() == 0; i++) {
			Thread.sleep(100);
		}
		System.out.println("AppActivity 已启动，adv.json：" + adv.length() + " 字节，" + adv);
	}
}
