/*
 * Walks each user task on the ElvetorHost setup: splash routing and exit, the menu path to
 * sign-up, email and direct sign-up, terms, the channel grid, refresh, next and previous, the
 * channel screen, recording, playback and the phone-call stop. Views are driven by real clicks,
 * and follow builds whichever activity the current one started last. Screens pass state through
 * statics of MainActivity, LoginActivity and value, only part of which the host resets before each
 * test. The register and recorded helpers touch no instance fields, so RulesTest reuses them
 * through its own instance.
 */
package com.elvetor.wad;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.*;


import java.io.File;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The app's tasks, one each, through the app as it joins itself. */
public class JobsTest extends ElvetorHost {

	/**
	 * Throws a NullPointerException when the id is absent from the current layout.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The user exists only in the local database with terms 0; the test expects splash to send it
	 * to the service and route to the terms screen.
	 */
	@Test
	public void splashRoutesSignedUpUserAndExitMeCloses() throws Exception {
		new DatabaseHandler(RuntimeEnvironment.getApplication()).addUser("Ann", "ann@mail.com", "Female", 1990, "address", "imei", 1, 1, 0);
		Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		until(() -> shadowOf(splash).peekNextStartedActivity() != null);
		assertEquals(terms.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertEquals("Ann", web.user("ann@mail.com").get("fullname"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Back on main is expected to start an intent carrying the "Exit me" extra, and a splash
		// built from that intent finishes at once.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent exit = shadowOf(main).getNextStartedActivity();
		assertTrue(exit.getBooleanExtra("Exit me", false));
		assertTrue(Robolectric.buildActivity(SplashScreen.class, exit).setup().get().isFinishing());
	}

	/**
	 * With nobody signed up, the menu offers item 1, "Sign up", which leads to login.
	 */
	@Test
	public void mainLeadsToLoginWhichOpensRegister() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		RoboMenu menu = new RoboMenu();
		main.onCreateOptionsMenu(menu);
		assertEquals("Sign up", menu.findItem(1).getTitle());
		assertTrue(shadowOf(main).clickMenuItem(1));
		Activity login = follow(main);
		// The email button sets write_reg true; the direct button clears it, sets logintype to
		// "3000" and opens the register screen.
		login.findViewById(R.id.btnSignUpEmail).performClick();
		assertTrue(LoginActivity.write_reg);
		login.findViewById(R.id.btnSignUpDirect).performClick();
		assertFalse(LoginActivity.write_reg);
		assertEquals("3000", value.logintype);
		assertTrue(follow(login) instanceof RegisterActivity);
	}

	/**
	 * Sets what the login buttons would set, with confirm choosing email confirmation over direct
	 * sign-up, fills name and email, and calls register with a null view.
	 */
	RegisterActivity register(String name, String email, boolean confirm) {
		LoginActivity.write_reg = confirm;
		value.logintype = "3000";
		RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		((EditText) r.findViewById(R.id.fullname)).setText(name);
		((EditText) r.findViewById(R.id.useremailid)).setText(email);
		r.register(null);
		return r;
	}

	@Test
	public void signUpWaitsForEmailConfirmation() throws Exception {
		RegisterActivity r = register("Ann", "ann@mail.com", true);
		// The user reaches the service first; half a second later nothing may have started,
		// because the app waits for confirmation.
		until(() -> web.user("ann@mail.com") != null);
		Thread.sleep(500);
		assertNull(shadowOf(r).peekNextStartedActivity());
		// Opening the service's confirm link confirms the email; the app is then expected to start
		// terms, store the email in preferences and mark the login on the phone.
		new URL(web.confirmLink("ann@mail.com")).openStream().close();
		until(() -> shadowOf(r).peekNextStartedActivity() != null);
		assertEquals(terms.class.getName(), shadowOf(r).getNextStartedActivity().getComponent().getClassName());
		assertEquals("ann@mail.com", r.getSharedPreferences("values", 0).getString("email", null));
		assertTrue(new DatabaseHandler(r).loginOnMobile());
	}

	/**
	 * Direct sign-up completes within register, so no wait is needed before checking the service,
	 * the local flag, the stored "pass" preference and the terms screen.
	 */
	@Test
	public void directSignUpStoresUserAndOpensTerms() throws Exception {
		RegisterActivity r = register("Bob", "bob@mail.com", false);
		assertEquals("Bob", web.user("bob@mail.com").get("fullname"));
		assertTrue(new DatabaseHandler(r).usrRegOnServer());
		assertNotNull(r.getSharedPreferences("values", 0).getString("pass", null));
		assertEquals(terms.class.getName(), shadowOf(r).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void tickedTermsAreSentAndStored() throws Exception {
		signedUp("ann@mail.com", 0);
		terms t = Robolectric.buildActivity(terms.class).setup().get();
		// The terms text is loaded from the app's assets.
		assertEquals("file:///android_asset/terms.html", shadowOf((android.webkit.WebView) t.findViewById(R.id.text)).getLastLoadedUrl());
		((CheckBox) t.findViewById(R.id.checkBox)).setChecked(true);
		t.findViewById(R.id.popupbutton).performClick();
		until(() -> shadowOf(t).peekNextStartedActivity() != null);
		// The service keeps terms as the string "1", while the local database reports acceptance
		// separately.
		assertEquals("1", web.user("ann@mail.com").get("terms"));
		assertTrue(new DatabaseHandler(t).acceptedTerms());
		assertTrue(follow(t) instanceof MainActivity);
	}

	/**
	 * Each row's text joins channel and stream as "Channel n | Stream n | ", with n one above its
	 * index; only row 0 shows the left mark.
	 */
	@Test
	public void gridShowsChannelsPicturesMarkAndLevels() throws Exception {
		MainActivity m = main(4);
		GridView grid = m.findViewById(R.id.gridView);
		assertEquals(4, grid.getChildCount());
		int[] pics = { R.drawable.channel1, R.drawable.channel2, R.drawable.channel3, R.drawable.channel4 };
		for (int i = 0; i < 4; i++) {
			View row = grid.getChildAt(i);
			assertEquals("Channel " + (i + 1) + " | Stream " + (i + 1) + " | ", texts(row));
			assertEquals(pics[i], shadowOf(((ImageView) row.findViewById(R.id.imageView1)).getDrawable()).getCreatedFromResId());
			assertEquals(i == 0 ? View.VISIBLE : View.INVISIBLE, row.findViewById(R.id.view01Left).getVisibility());
		}
		// Idling 400 ms runs the scheduled level updates, after which channel 0's left level is
		// above zero.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
		assertTrue(MainActivity.channelleftLevel.get(0) > 0);
	}

	/**
	 * With no audio server, refresh only shows the connecting toast; once eight channels run, a
	 * second refresh shows server "Hall", channel "1|Stream 1" and an adapter of eight.
	 */
	@Test
	public void refreshRestartsWithoutServerAndShowsServer() throws Exception {
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		m.findViewById(R.id.btnRefresh).performClick();
		assertTrue(ShadowToast.showedToast("Trying to connect server..."));
		audio(8);
		m.findViewById(R.id.btnRefresh).performClick();
		assertEquals("Hall", text(m, R.id.serverNameTextView));
		assertEquals("1|Stream 1", text(m, R.id.channelNameTextView));
		assertEquals("Channel 1", text(m, R.id.channelNumberTextView));
		assertEquals(8, MainActivity.mAdapter.getCount());
	}

	/**
	 * Terms 1 lets history be sent for the signed-up email; next moves index 0 to 1, shown as
	 * "Channel 2", and previous returns to 0.
	 */
	@Test
	public void nextPreviousSendHistory() throws Exception {
		signedUp("ann@mail.com", 1);
		MainActivity m = main(4);
		m.findViewById(R.id.btnNextChannel).performClick();
		assertEquals(1, MainActivity.mLibWadc.getCurrentChannelNumber());
		assertEquals("Channel 2", text(m, R.id.channelNumberTextView));
		assertEquals("Stream 2", text(m, R.id.channelNameTextView));
		m.findViewById(R.id.btnPreviousChannel).performClick();
		assertEquals(0, MainActivity.currentChannel);
		// Each of the two switches adds one history entry naming the server.
		until(() -> web.history("ann@mail.com").size() == 2);
		assertEquals("Hall", web.history("ann@mail.com").get(0).get("servername"));
		// After the audio server stops and the decoder loses it, next shows the not-connected
		// message instead of changing channel.
		audio.stop();
		until(() -> !MainActivity.mLibWadc.foundServer());
		m.findViewById(R.id.btnNextChannel).performClick();
		assertEquals("Server is not connected", text(m, R.id.serverNameTextView));
	}

	@Test
	public void choosingChannelOpensChannelScreenAndBackReturns() throws Exception {
		MainActivity m = main(4);
		GridView grid = m.findViewById(R.id.gridView);
		// Clicking position 2 picks channel index 2, shown as "Channel 3" with the third picture;
		// back removes the channel screen, so its views are gone.
		grid.performItemClick(grid.getChildAt(2), 2, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, MainActivity.mLibWadc.getCurrentChannelNumber());
		assertEquals("Channel 3", text(m, R.id.channelNumber));
		assertEquals("Stream 3", text(m, R.id.channelName));
		assertEquals(R.drawable.channel3, shadowOf(((ImageView) m.findViewById(R.id.channel_image)).getDrawable()).getCreatedFromResId());
		m.findViewById(R.id.backBtn).performClick();
		assertNull(m.findViewById(R.id.channelName));
	}

	/** The channel screen of channel 1, recording started and stopped. */
	AlertDialog recorded(MainActivity m) throws Exception {
		GridView grid = m.findViewById(R.id.gridView);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		m.findViewById(R.id.btnRecord).performClick();
		until(() -> MainActivity.mLibWadc.getRecordFrames() > 2);
		m.findViewById(R.id.btnRecord).performClick();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void recordWritesFileAndNamesIt() throws Exception {
		AlertDialog d = recorded(main(4));
		File[] files = REC.listFiles();
		assertEquals(1, files.length);
		// The name comes from the phone clock the host sets: eight digits, an underscore, six
		// digits, then .aac.
		assertTrue(files[0].getName().matches("\\d{8}_\\d{6}\\.aac"));
		assertTrue(files[0].length() > 0);
		EditText input = d.findViewById(R.id.userInput);
		assertEquals(files[0].getName(), input.getText().toString());
		// A name typed without an extension is saved with .aac added.
		input.setText("take1");
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(new File(REC, "take1.aac").exists());
	}

	@Test
	public void recordingsPlayPauseSeekStopDeleteRename() throws Exception {
		MainActivity m = main(4);
		recorded(m).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// An empty second file makes the list show two entries.
		new File(REC, "b.aac").createNewFile();
		m.findViewById(R.id.btnRecordings).performClick();
		Activity l = follow(m);
		ListView list = l.findViewById(R.id.listView);
		assertEquals(2, list.getCount());
		list.performItemClick(list.getChildAt(0), 0, 0);
		String first = list.getItemAtPosition(0).toString();
		assertEquals(first, text(l, R.id.currentsongid));
		// The host's media info gives every file 60000 ms, shown as "01:00".
		assertEquals("01:00", text(l, R.id.musicDuration));
		// The player is a private field, read by reflection to check its state.
		ShadowMediaPlayer mp = shadowOf((MediaPlayer) ReflectionHelpers.getField(l, "mp"));
		assertEquals(ShadowMediaPlayer.State.STARTED, mp.getState());
		l.findViewById(R.id.pausebtn).performClick();
		assertEquals(ShadowMediaPlayer.State.PAUSED, mp.getState());
		l.findViewById(R.id.playbtn).performClick();
		assertEquals(ShadowMediaPlayer.State.STARTED, mp.getState());
		SeekBar.OnSeekBarChangeListener seek = shadowOf((SeekBar) l.findViewById(R.id.musicSeekBar)).getOnSeekBarChangeListener();
		// Seeking to 30000 ms and idling 300 ms lets the position label update to 30-something
		// seconds.
		seek.onProgressChanged(null, 30000, true);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
		assertTrue(text(l, R.id.musicCurrentLoc).startsWith("00:3"));
		// a seek while paused, and the end of the track, are where play resumes
		l.findViewById(R.id.pausebtn).performClick();
		seek.onProgressChanged(null, 45000, true);
		l.findViewById(R.id.playbtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(45000, mp.getCurrentPositionRaw());
		// Resuming at 45000 ms and idling 16 s passes the 60000 ms end, after which play starts
		// again from 0.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(16));
		l.findViewById(R.id.playbtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, mp.getCurrentPositionRaw());
		// ASSERT makes any call invalid for the player's state fail the test during stop.
		mp.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
		l.findViewById(R.id.stopbtn).performClick();
		mp.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.SILENT);
		assertEquals(ShadowMediaPlayer.State.IDLE, mp.getState());
		// Delete removes the file that is playing, and the restarted list shows one entry.
		l.findViewById(R.id.delbtn).performClick();
		assertFalse(new File(REC, first).exists());
		list = follow(l).findViewById(R.id.listView);
		assertEquals(1, list.getCount());
		// A long click opens the rename dialog; "renamed" is saved with .aac added.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.userInput)).setText("renamed");
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(new File(REC, "renamed.aac").exists());
	}

	@Test
	public void offHookCallStopsTheAudio() throws Exception {
		main(4);
		// The phone-state broadcast is handled first; the off-hook call state is then expected to
		// make the decoder lose the server.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		TelephonyManager tm = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		assertFalse(MainActivity.mLibWadc.foundServer());
	}
}
