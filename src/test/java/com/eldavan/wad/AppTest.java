package com.eldavan.wad;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.SystemClock;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import java.io.File;
import java.util.function.BooleanSupplier;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import standin.AudioServer;
import standin.WebService;

/** The eldavan app with its stand-ins: a web service (wad.service) and, on demand, an audio server. */
@RunWith(EldavanRunner.class)
public abstract class AppTest {
	static final File STORAGE = new File(System.getProperty("java.io.tmpdir"), "eldavan-sdcard");
	static final File RECS = new File(STORAGE, "Music/eldavan-audio");
	WebService web;
	AudioServer audio;

	@Before
	public void setUpApp() throws Exception {
		web = WebService.start(0);
		System.setProperty("wad.service", web.baseUrl());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageDirectory(STORAGE.toPath());
		ShadowEnvironment.setExternalStoragePublicDirectory(STORAGE.toPath());
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(5000, 0));
		// a phone's clock is now: recordings are named from it
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		// a phone's package has its signing certificate (SplashScreen logs its hash)
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.eldavan.wad").signatures = new Signature[] { new Signature("0a0b") };
		RECS.mkdirs();
		for (File f : RECS.listFiles())
			f.delete();
		MainActivity.mLibWadc = null;
		MainActivity.mAdapter = null;
		MainActivity.currentChannel = -1;
		MainActivity.mbServerInfo = MainActivity.nextFlag = MainActivity.prevFlag = false;
		MainActivity.channelNumber.clear();
		value.registeredLocally = 0;
		value.email = value.logintype = null;
	}

	@After
	public void tearDownApp() {
		if (MainActivity.mLibWadc != null)
			MainActivity.mLibWadc.destroy();
		if (audio != null)
			audio.stop();
		web.stop();
		System.clearProperty("wad.service");
	}

	/** (Re)starts the audio server with n channels and waits until the library sees them. */
	void audio(int n) throws Exception {
		if (audio != null)
			audio.stop();
		audio = new AudioServer("Test Server", AudioServer.channelNames(n)).start();
		if (MainActivity.mLibWadc != null)
			waitFor(() -> MainActivity.mLibWadc.getTotalChannelCount() == n);
	}

	/** MainActivity built by Robolectric; with a server, refreshed until it shows it. */
	MainActivity main() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		if (audio != null) {
			waitFor(() -> MainActivity.mLibWadc.foundServer());
			click(main, R.id.btnRefresh);
		}
		return main;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			idle();
			Thread.sleep(20);
		}
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Clicks the view showing this text (for the buttons the layouts give no id). */
	static boolean clickText(View v, String label) {
		if (v instanceof TextView && label.equals(((TextView) v).getText().toString()))
			return v.performClick();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (clickText(((ViewGroup) v).getChildAt(i), label))
					return true;
		return false;
	}

	/** RegisterActivity as LoginActivity opens it, with the form filled in and submitted. */
	static RegisterActivity register(boolean confirmEmail, String name, String email) {
		return register(Robolectric.buildActivity(RegisterActivity.class), confirmEmail, name, email);
	}

	static RegisterActivity register(ActivityController<RegisterActivity> screen, boolean confirmEmail, String name, String email) {
		LoginActivity.write_reg = confirmEmail;
		value.logintype = "3000";
		value.birthyear = 1990;
		RegisterActivity reg = screen.setup().get();
		((TextView) reg.findViewById(R.id.fullname)).setText(name);
		((TextView) reg.findViewById(R.id.useremailid)).setText(email);
		assertTrue(clickText(reg.getWindow().getDecorView(), "Register"));
		idle();
		return reg;
	}

	static SharedPreferences values() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("values", Context.MODE_PRIVATE);
	}

	static DatabaseHandler db() {
		return new DatabaseHandler(RuntimeEnvironment.getApplication());
	}

	/** The user as the service knows them after an account was made there. */
	void onService(String email) throws Exception {
		JSONParser.makeHttpRequest2("https://www.userapi.example/api/users/", "POST", new JSONObject().put("email", email).put("fullname", "Ann Lee"));
	}

	/** Opens channel ch's screen by choosing it in the grid. */
	static void choose(MainActivity main, int ch) {
		((GridView) main.findViewById(R.id.gridView)).performItemClick(null, ch, 0);
		idle();
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void ok(AlertDialog d, String input) {
		if (input != null)
			((TextView) d.findViewById(R.id.userInput)).setText(input);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Waits for the next activity the app starts, asserts its class and builds it with that intent. */
	static <T extends Activity> T follow(Class<T> expected) throws InterruptedException {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(expected.getName(), next[0].getComponent().getClassName());
		return Robolectric.buildActivity(expected, next[0]).setup().get();
	}

	static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The visible texts of a view tree, one per line. */
	static String texts(View v) {
		if (v.getVisibility() != View.VISIBLE)
			return "";
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	/** A user stored as RegisterActivity stores one (and known to the service if regs is 1). */
	void signedUp(String email, int regs, int terms) {
		db().addUser("Ann Lee", email, "Female", 1990, "address", "imei1", regs, 1, terms);
		values().edit()
				.putString("email", email).putString("name", "Ann Lee").putBoolean("val", true).commit();
	}
}
