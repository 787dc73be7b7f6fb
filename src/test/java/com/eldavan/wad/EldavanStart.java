package com.eldavan.wad;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Starts the app as Android would, from SplashScreen, with an audio server of 4 channels and the web service. */
public class EldavanStart extends AppTest {

	@Test
	public void start() throws Exception {
		audio(4);
		Activity screen = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// follow the screens the app starts until none starts for a while
		long quiet = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < quiet) {
			idle();
			Intent next = nextStarted();
			if (next != null) {
				screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
				quiet = System.currentTimeMillis() + 1500;
			}
			Thread.sleep(50);
		}
		if (screen instanceof MainActivity) {
			waitFor(() -> MainActivity.mLibWadc.foundServer());
			click(screen, R.id.btnRefresh);
		}
		System.out.println("Landed on " + screen.getClass().getName() + "\n"
				+ texts(screen.getWindow().getDecorView()));
		assertTrue(screen instanceof MainActivity);
	}
}
