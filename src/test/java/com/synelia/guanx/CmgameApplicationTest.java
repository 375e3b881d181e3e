/*
 * Checks that CmgameApplication keeps the Robolectric application as its context, and that it
 * downloads adv.json from HostServer's stubs/res into its files directory byte for byte.
 */
package com.synelia.guanx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.HostServer;

@RunWith(RobolectricTestRunner.class)
public class CmgameApplicationTest {

	@BeforeClass
	public static void startServer() throws Exception {
		// Sets up the server and its proxy properties once for the class.
		HostServer.start();
	}

	@Test
	public void startKeepsContextAndSavesAdv() throws Exception {
		assertSame(RuntimeEnvironment.getApplication(), CmgameApplication.getContext());
		File adv = new File(CmgameApplication.getContext().getFilesDir(), "adv.json");
		// This relative path needs the project root as working directory, the same folder
		// HostServer serves from.
		byte[] served = Files.readAllBytes(Paths.get("stubs/res/adv.json"));
		// Waits up to 10 s until the file is at least as long as the served copy, since the
		// download finishes after startup; the bytes are then compared exactly.
		for (int i = 0; i < 100 && adv.length() < served.length; i++) {
			Thread.sleep(100);
		}
		assertArrayEquals(served, Files.readAllBytes(adv.toPath()));
	}
}
