/*
 * Shared harness for the app's Robolectric tests: before each test it starts a WebService and
 * routes the wad.service property to it, signs the package, mounts storage, makes media report 60
 * s and resets the static state of MainActivity and value. Tests that need channels call audio to
 * start an AudioServer named Studio, and teardown stops both servers and destroys the library. The
 * helpers drive the main looper in 100 ms slices: until polls a condition for up to 10 s, follow
 * walks a chain of started activities, and the rest find views, click them and fill dialogs.
 */
package com.fenrovex.wad;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.SystemClock;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import com.eldavan.libwadc.LibWadc;
import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import standin.AudioServer;
import standin.WebService;

/** The fenrovex app with the stand-ins: a web service per test, an audio server when asked. */
@RunWith(FenrovexRunner.class)
public abstract class FenrovexBase {
    static { System.setProperty("ccastnet.port", "47840"); }
    AudioServer audio;
    WebService ws;

    @Before
    public void up() throws Exception {
        ws = WebService.start(0);
        // Set only after start(0) has picked a free port, so the property points this test's app
        // calls at this test's service.
        System.setProperty("wad.service", ws.baseUrl());
        // an installed app is signed (SplashScreen logs the hash)
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.fenrovex.wad").signatures = new Signature[] {new Signature(new byte[] {1})};
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // one external storage, as on a phone: its Music folder is the public one
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Every MediaPlayer source reports a duration of 60000 ms with no preparation delay, which
        // the recordings list shows as 01:00.
        ShadowMediaPlayer.setMediaInfoProvider(p -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // a phone's clock is now: recordings are named from it
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        new LibWadc().destroy(); // the native side as a fresh start finds it
        // Static fields outlive a test in the same JVM, so the library, chosen channel, flags,
        // channel list and local registration count from the previous test are cleared here.
        MainActivity.mLibWadc = null;
        MainActivity.currentChannel = -1;
        MainActivity.nextFlag = MainActivity.prevFlag = MainActivity.mbServerInfo = false;
        MainActivity.channelNumber.clear();
        value.registeredLocally = 0;
    }

    @After
    public void down() {
        // audio is null in tests that never started an AudioServer, and the library is destroyed
        // only if MainActivity created one.
        if (audio != null) audio.stop();
        ws.stop();
        if (MainActivity.mLibWadc != null) MainActivity.mLibWadc.destroy();
        // Cleared because some tests point the property at an unreachable address, which must not
        // carry into the next test.
        System.clearProperty("wad.service");
    }

    /**
     * Replaces any running AudioServer, and if the library already exists waits until it reports
     * exactly names.length channels, so a following Refresh sees the new server rather than the
     * old one.
     */
    void audio(String... names) throws Exception {
        if (audio != null) audio.stop();
        audio = new AudioServer("Studio", names).start();
        if (MainActivity.mLibWadc != null)
            until(() -> MainActivity.mLibWadc.getTotalChannelCount() == names.length);
    }

    static void idle() {
        // Runs main-looper tasks due in the next 100 ms of shadow time, so each call also moves
        // the Robolectric clock forward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static void until(BooleanSupplier c) throws InterruptedException {
        // Checks the condition, then the 10 s real-time deadline, then idles the looper and sleeps
        // 50 ms, so results posted from background threads reach the main thread between checks; a
        // timeout fails the test.
        for (long end = System.currentTimeMillis() + 10000; !c.getAsBoolean(); Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) fail("timed out");
            idle();
        }
    }

    /** Builds the activities that a starts, one after another, until none follows within wait ms. */
    static Activity follow(Activity a, long wait) throws Exception {
        for (;;) {
            Intent next = null;
            // Waits up to wait ms for a to start another activity, then builds that one and
            // repeats with only 1000 ms; for example a splash screen given 6000 ms gets 6 s, every
            // later screen 1 s. The first activity that starts nothing is returned.
            for (long end = System.currentTimeMillis() + wait; next == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
                idle();
                next = shadowOf(a).getNextStartedActivity();
            }
            if (next == null) return a;
            a = open(next);
            wait = 1000;
        }
    }

    static Activity open(Intent i) throws Exception {
        // Builds the class named in the intent's component through Robolectric's full setup
        // lifecycle, so the intent must name an explicit component.
        return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
    }

    /** Main screen with the library's server found. */
    MainActivity main() throws Exception {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits only when an AudioServer is running; without one the screen is returned straight
        // away.
        if (audio != null) until(() -> MainActivity.mLibWadc.foundServer());
        return m;
    }

    static String texts(View v) {
        // A hidden or gone view adds nothing, not even from its children; each non-empty TextView
        // adds its text and " | " depth-first, so a layout holding "Studio" and "Stream 4" gives
        // "Studio | Stream 4 | ".
        if (v.getVisibility() != View.VISIBLE) return "";
        String s = v instanceof TextView && ((TextView) v).length() > 0 ? ((TextView) v).getText() + " | " : "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            s += texts(((ViewGroup) v).getChildAt(i));
        return s;
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences values() {
        return app().getSharedPreferences("values", 0);
    }

    /** A user that the web service knows, with its details in the app's "values". */
    static void signedUp(String email) throws Exception {
        // Creates the user on the WebService through the app's own JSONParser, then records the
        // email and the val flag in the "values" preferences.
        JSONParser.makeHttpRequest2("http://x/api/users/", "POST", new JSONObject().put("email", email).put("fullname", "Ann"));
        values().edit().putString("email", email).putBoolean("val", true).commit();
    }

    /** The class name of the activity that a starts next (waits for it). */
    static String next(Activity a) throws Exception {
        // peek waits without taking the intent off the queue; get then removes it, so a second
        // call sees the intent started after it.
        until(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    static View byText(View v, String text) {
        // Depth-first search for the first TextView whose whole text equals text; null when none
        // matches.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = byText(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /** LoginActivity's button, then RegisterActivity filled in and its Register button. */
    static RegisterActivity register(int button, String name, String email) throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, button);
        // The intent is taken right after the click with no waiting, so LoginActivity has to start
        // RegisterActivity within the click itself.
        RegisterActivity r = (RegisterActivity) open(shadowOf(login).getNextStartedActivity());
        ((EditText) r.findViewById(R.id.fullname)).setText(name);
        ((EditText) r.findViewById(R.id.useremailid)).setText(email);
        // The Register button is found by its label, since the form's fields are set before it is
        // pressed.
        byText(r.getWindow().getDecorView(), "Register").performClick();
        idle();
        return r;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static AlertDialog renameTo(String name) {
        // Works on the most recently shown AlertDialog, which must hold R.id.userInput, and
        // confirms it with the positive button.
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.userInput)).setText(name);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return d;
    }

    static File recordings() {
        // The recordings folder sits under the external storage that up() mounts and makes the
        // public directory.
        return new File(Environment.getExternalStorageDirectory(), "Music/eldavan-audio");
    }

    /** Main screen refreshed on a 4-channel server, channel ch chosen in the grid. */
    MainActivity channel(int ch) throws Exception {
        // Four channels keep every index from 0 to 3 valid for ch; Refresh fills the grid before
        // the click, which passes ch as the item position.
        audio(AudioServer.channelNames(4));
        MainActivity m = main();
        click(m, R.id.btnRefresh);
        GridView g = m.findViewById(R.id.gridView);
        g.performItemClick(null, ch, 0);
        idle();
        return m;
    }
}
