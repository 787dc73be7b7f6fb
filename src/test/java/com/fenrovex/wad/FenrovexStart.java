/*
 * Starts from SplashScreen with a four-channel AudioServer running, follows each activity it
 * launches, and checks that it lands on MainActivity and that Refresh then shows the server name
 * and the fourth stream.
 */
package com.fenrovex.wad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import org.junit.Test;
import org.robolectric.Robolectric;
import standin.AudioServer;

/** The start: SplashScreen as Android runs it, then the app's own intents to where it lands. */
public class FenrovexStart extends FenrovexBase {
    @Test
    public void start() throws Exception {
        audio(AudioServer.channelNames(4));
        // 6000 ms gives the splash screen time before its first intent, while later hops get
        // follow's 1000 ms.
        Activity a = follow(Robolectric.buildActivity(SplashScreen.class).setup().get(), 6000);
        System.out.println("\nLanded on " + a.getClass().getName() + ": " + texts(a.getWindow().getDecorView()));
        assertEquals(MainActivity.class, a.getClass());
        until(() -> MainActivity.mLibWadc.foundServer());
        click(a, R.id.btnRefresh);
        String after = texts(a.getWindow().getDecorView());
        System.out.println("After Refresh: " + after);
        assertTrue(after, after.contains("Studio") && after.contains("Stream 4"));
    }
}
