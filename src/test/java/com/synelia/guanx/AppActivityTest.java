/*
 * Checks under Robolectric that creating AppActivity sends the Weixin registration broadcast, and
 * that a page call made from another thread reaches the game only once the main looper runs.
 */
package com.synelia.guanx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

	@Test
	public void registersWithWeixinAndHandsPageCallsToGame() throws Exception {
		Robolectric.buildActivity(AppActivity.class).setup();
		// The first broadcast is the one registerApp sent during onCreate.
		assertEquals("com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER",
				shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());

		Thread page = new Thread(new Runnable() {
			public void run() {
				AppActivity.beginchat();
			}
		});
		page.start();
		page.join();
		// Nothing is logged yet, which proves toGame posts to the handler instead of calling
		// directly.
		assertTrue(ShadowLog.getLogsForTag("GameScript").isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("beginchat()", ShadowLog.getLogsForTag("GameScript").get(0).msg);
	}
}
