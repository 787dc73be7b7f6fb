package com.elvetor.wad;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.SystemClock;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.AudioServer;
import standin.WebService;

/** The host of every elvetor test: the stand-ins, a phone's storage and decoder, fresh statics. */
@RunWith(ElvetorRunner.class)
public abstract class ElvetorHost {
	static {
		System.setProperty("ccastnet.port", "47820");
	}
	// one external storage for the JVM (ListRecording keeps its path in a static)
	static final File EXT = new File("target/elvetor-sd").getAbsoluteFile();
	static final File REC = new File(EXT, "Music/eldavan-audio");

	AudioServer audio;
	WebService web;

	@Before
	public void host() throws Exception {
		web = WebService.start(0);
		System.setProperty("wad.service", web.baseUrl());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageDirectory(EXT.toPath());
		ShadowEnvironment.setExternalStoragePublicDirectory(EXT.toPath());
		// a phone's installed app is signed
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.elvetor.wad").signatures = new Signature[] { new Signature("e1e7") };
		REC.mkdirs();
		for (File f : REC.listFiles())
			f.delete();
		ShadowMediaPlayer.setMediaInfoProvider(path -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// a phone's clock is now: recordings are named from it
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		MainActivity.currentChannel = -1;
		MainActivity.nextFlag = MainActivity.prevFlag = MainActivity.mbServerInfo = false;
		value.registeredLocally = value.prefillForm = 0;
	}

	@After
	public void stopHost() {
		if (audio != null)
			audio.stop();
		web.stop();
		if (MainActivity.mLibWadc != null)
			MainActivity.mLibWadc.destroy();
		MainActivity.mLibWadc = null;
		System.clearProperty("wad.service");
	}

	/** An audio server of that many channels in place of the running one. */
	void audio(int channels) throws Exception {
		if (audio != null)
			audio.stop();
		audio = new AudioServer("Hall", AudioServer.channelNames(channels)).start();
		if (MainActivity.mLibWadc != null)
			until(() -> MainActivity.mLibWadc.getTotalChannelCount() == channels);
	}

	/** A user who signed up (on this phone and the service), terms as given. */
	void signedUp(String email, int terms) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		new DatabaseHandler(app).addUser("Ann", email, "Female", 1990, "address", "imei", 1, 1, terms);
		app.getSharedPreferences("values", 0).edit().putString("email", email).putBoolean("val", true).commit();
		JSONParser.makeHttpRequest2("http://x/api/users/", "POST", new JSONObject().put("email", email).put("fullname", "Ann"));
	}

	/** MainActivity on a server of that many channels, refreshed. */
	MainActivity main(int channels) throws Exception {
		audio(channels);
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		until(() -> MainActivity.mLibWadc.getTotalChannelCount() == channels);
		m.findViewById(R.id.btnRefresh).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return m;
	}

	/** Idles the main looper until c holds (10 s at most). */
	static void until(BooleanSupplier c) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!c.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Builds the activity that from started last. */
	static Activity follow(Activity from) throws Exception {
		Intent i = shadowOf(from).getNextStartedActivity();
		return (Activity) Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
	}

	/** The visible texts of a view tree, " | " between them. */
	static String texts(View v) {
		if (v.getVisibility() != View.VISIBLE)
			return "";
		if (v instanceof TextView)
			return ((TextView) v).getText() + " | ";
		String s = "";
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				s += texts(((ViewGroup) v).getChildAt(i));
		return s;
	}
}
