/*
 * Starts the app from SplashScreen on a four-channel audio server and follows each started intent
 * to the screen it lands on, then expects MainActivity, waits for the decoder to find the server,
 * refreshes and prints the visible texts.
 */
package com.elvetor.wad;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Starts the app as Android would and follows its own intents to the screen it lands on. */
public class ElvetorStart extends ElvetorHost {

	@Test
	public void start() throws Exception {
		audio(4);
		Activity screen = Robolectric.buildActivity(SplashScreen.class).setup().get();
		final Activity splash = screen;
		// Splash starts its next screen asynchronously, so the looper is idled until an intent is
		// queued; after that each screen's queued intent is followed.
		until(() -> shadowOf(splash).peekNextStartedActivity() != null);
		while (shadowOf(screen).peekNextStartedActivity() != null)
			screen = follow(screen);
		System.out.println("\nLanded on " + screen.getClass().getName() + ": " + texts(screen.getWindow().getDecorView()));
		assertTrue(screen instanceof MainActivity);
		// Refresh is pressed only after the decoder reports the server found.
		until(MainActivity.mLibWadc::foundServer);
		screen.findViewById(R.id.btnRefresh).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("After Refresh: " + texts(screen.getWindow().getDecorView()));
	}
}
