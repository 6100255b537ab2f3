package com.solrilix.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solrilix.baidu.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start: runs the app from its launcher activity in Robolectric, lets the splash pass and
 * saves the screen as target/screen.png. With -Dclicks=id,id... it first taps those views (R.id
 * names) one after another, a second apart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		Host host = new Host();
		assertTrue(host.launch() instanceof SplashActivity);
		host.idle(2000);
		assertTrue(host.top instanceof MainActivity);
		assertEquals("TRACK", ((MainActivity) host.top).getLocalActivityManager().getCurrentId());
		for (String id : System.getProperty("clicks", "").split(","))
			if (!id.trim().isEmpty())
				host.click(id.trim());
		File png = host.screenshot(new File("target/screen.png"));
		System.out.println("Screen saved: " + png.getAbsolutePath());
	}
}
