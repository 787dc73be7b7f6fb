/*
 * Drives each job the app does end to end through Robolectric activities, backed by AppTest's web
 * service and, where audio(n) is called, by an audio server with n channels. Tests move between
 * screens with follow, which waits for the next started activity and builds it with that intent.
 * Work the app does off the UI thread is awaited with waitFor, which also runs the main looper.
 * Outcomes are checked on the service's user and history records, the "values" preferences,
 * DatabaseHandler and the files in RECS.
 */
package com.eldavan.wad;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** One test per thing the app does (ParseHTML and URLBuilder are tested in com.eldavan.utils.UtilsTest). */
public class JobsTest extends AppTest {

	@Test
	public void splashSendsSignedUpUserToServiceThenMain_backExits() throws Exception {
		signedUp("ann@example.org", 1, 1);
		Robolectric.buildActivity(SplashScreen.class).setup();
		MainActivity main = follow(MainActivity.class);
		assertEquals("Ann Lee", web.user("ann@example.org").get("fullname"));
		assertEquals("1", web.user("ann@example.org").get("terms"));
		assertNull(dialog()); // signed up: not led to sign-up
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
		assertTrue(follow(SplashScreen.class).isFinishing());
	}

	@Test
	public void mainLeadsNewUserToLogin_loginOpensRegisterEitherWay() throws Exception {
		main();
		ok(dialog(), null);
		LoginActivity login = follow(LoginActivity.class);
		click(login, R.id.btnSignUpEmail);
		follow(RegisterActivity.class);
		assertTrue(LoginActivity.write_reg);
		assertEquals("3000", value.logintype);
		click(login, R.id.btnSignUpDirect);
		follow(RegisterActivity.class);
		assertFalse(LoginActivity.write_reg);
	}

	@Test
	public void signUpWaitsForEmailConfirmationThenStoresUserAndOpensTerms() throws Exception {
		register(true, "Bo Chen", "bo@example.org");
		waitFor(() -> web.user("bo@example.org") != null);
		Thread.sleep(500);
		assertNull(nextStarted());
		new URL(web.confirmLink("bo@example.org")).openStream().close();
		follow(terms.class);
		assertEquals("Bo Chen", values().getString("name", null));
		assertEquals(web.user("bo@example.org").get("pass"), values().getString("pass", null));
		assertTrue(db().usrRegOnServer());
	}

	@Test
	public void directSignUp_createdOrAlready_storesUserAndOpensTerms() throws Exception {
		register(false, "Cy Dee", "cy@example.org");
		follow(terms.class);
		assertEquals("Cy Dee", web.user("cy@example.org").get("fullname"));
		assertEquals(web.user("cy@example.org").get("pass"), values().getString("pass", null));
		values().edit().clear().commit();
		register(false, "Other Name", "cy@example.org");
		follow(terms.class);
		assertEquals("Cy Dee", values().getString("name", null));
		assertTrue(db().usrRegOnServer());
	}

	@Test
	public void termsShowsPage_tickedAcceptanceIsSentAndStored() throws Exception {
		onService("di@example.org");
		signedUp("di@example.org", 1, 0);
		terms t = Robolectric.buildActivity(terms.class).setup().get();
		assertEquals("file:///android_asset/terms.html", shadowOf((WebView) t.findViewById(R.id.text)).getLastLoadedUrl());
		t.getAssets().open("terms.html").close();
		((CheckBox) t.findViewById(R.id.checkBox)).setChecked(true);
		t.findViewById(R.id.popupbutton).performClick();
		assertNull(nextStarted()); // the request runs off the UI thread
		follow(MainActivity.class);
		assertEquals("1", web.user("di@example.org").get("terms"));
		assertTrue(db().acceptedTerms());
	}

	@Test
	public void gridShowsChannelsPicturesAndPlayingChannelsMeters() throws Exception {
		audio(4);
		GridView grid = main().findViewById(R.id.gridView);
		int[] pictures = { R.drawable.channel1, R.drawable.channel2, R.drawable.channel3, R.drawable.channel4 };
		assertEquals(4, grid.getAdapter().getCount());
		for (int i = 0; i < 4; i++) {
			View row = grid.getAdapter().getView(i, null, grid);
			assertEquals("Channel " + (i + 1), text(row, R.id.textView1));
			assertEquals("Stream " + (i + 1), text(row, R.id.textView2));
			assertEquals(pictures[i], shadowOf(((ImageView) row.findViewById(R.id.imageView1)).getDrawable()).getCreatedFromResId());
			assertEquals(i == 0 ? View.VISIBLE : View.INVISIBLE, row.findViewById(R.id.view01Right).getVisibility());
		}
		Set<Integer> levels = new HashSet<>();
		// Advancing the looper by 200 ms runs the scheduled meter updates; eight samples of
		// channel 0's left level holding more than one distinct value shows the meter follows live
		// levels.
		for (int n = 0; n < 8; n++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			levels.add(MainActivity.channelLeftLevel.get(0));
			Thread.sleep(150);
		}
		assertTrue(levels.toString(), levels.size() > 1);
	}

	@Test
	public void refreshWithoutServerRestartsLibrary_withServerShowsIt() throws Exception {
		MainActivity main = main();
		click(main, R.id.btnRefresh);
		assertTrue(ShadowToast.showedToast("Trying to connect server..."));
		assertEquals("The server is not connected.", ShadowToast.getTextOfLatestToast());
		audio(8); // the restarted library hears the server
		click(main, R.id.btnRefresh);
		assertEquals("Test Server", text(main, R.id.serverNameTextView));
		assertEquals("1|Stream 1", text(main, R.id.channelNameTextView));
		assertEquals(8, MainActivity.mAdapter.getCount());
	}

	@Test
	public void nextPreviousSwitchAndSendHistory_noServerSaysSo() throws Exception {
		onService("ed@example.org");
		signedUp("ed@example.org", 1, 1);
		audio(4);
		MainActivity main = main();
		click(main, R.id.btnNextChannel);
		assertEquals(1, MainActivity.mLibWadc.getCurrentChannelNumber());
		assertEquals("Channel 2", text(main, R.id.channelNumberTextView));
		assertEquals("Stream 2", text(main, R.id.channelNameTextView));
		click(main, R.id.btnPreviousChannel);
		assertEquals(0, MainActivity.mLibWadc.getCurrentChannelNumber());
		waitFor(() -> web.history("ed@example.org").size() == 2);
		assertEquals("Stream 2", web.history("ed@example.org").get(1).get("channelName"));
		assertEquals("Test Server", web.history("ed@example.org").get(1).get("servername"));
		audio.stop();
		waitFor(() -> !MainActivity.mLibWadc.foundServer());
		click(main, R.id.btnNextChannel);
		assertEquals("Server is not connected", text(main, R.id.serverNameTextView));
	}

	@Test
	public void choosingChannelOpensItsScreen_backReturns() throws Exception {
		audio(4);
		MainActivity main = main();
		choose(main, 2);
		assertEquals(2, MainActivity.mLibWadc.getCurrentChannelNumber());
		assertEquals("Channel 3", text(main, R.id.channelNumber));
		assertEquals("Stream 3", text(main, R.id.channelName));
		click(main, R.id.backBtn);
		assertNull(main.findViewById(R.id.channelNumber));
	}

	@Test
	public void recordWritesChannelFrames_stopRenamesToTheGivenName() throws Exception {
		audio(4);
		MainActivity main = main();
		choose(main, 1);
		click(main, R.id.btnRecord);
		assertEquals("Stop", text(main, R.id.recordStatus));
		waitFor(() -> MainActivity.mLibWadc.getRecordFrames() > 3);
		String[] names = RECS.list();
		assertEquals(1, names.length);
		assertTrue(names[0], names[0].matches("\\d{8}_\\d{6}\\.aac"));
		click(main, R.id.btnRecord);
		assertEquals("Record", text(main, R.id.recordStatus));
		assertEquals(names[0], text(dialog().findViewById(android.R.id.content), R.id.userInput));
		ok(dialog(), "take1");
		assertTrue(new File(RECS, "take1.aac").length() > 0);
		assertFalse(new File(RECS, names[0]).exists());
	}

	@Test
	public void recordingsListPlayPauseStopSeekDeleteRename() throws Exception {
		for (String name : new String[] { "a.aac", "b.aac", "notes.txt" })
			new FileOutputStream(new File(RECS, name)).close();
		audio(4);
		MainActivity main = main();
		choose(main, 0);
		click(main, R.id.btnRecordings);
		ListRecording list = follow(ListRecording.class);
		ListView lv = list.findViewById(R.id.listView);
		assertEquals(2, lv.getAdapter().getCount());
		String first = (String) lv.getAdapter().getItem(0);
		MediaPlayer mp = ReflectionHelpers.getField(list, "mp");
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		assertTrue(mp.isPlaying());
		assertEquals(first, text(list, R.id.currentsongid));
		assertEquals("00:05", text(list, R.id.musicDuration));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertEquals("00:01", text(list, R.id.musicCurrentLoc));
		click(list, R.id.pausebtn);
		assertFalse(mp.isPlaying());
		click(list, R.id.playbtn);
		assertTrue(mp.isPlaying());
		SeekBar seek = list.findViewById(R.id.musicSeekBar);
		shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 3000, true);
		idle();
		assertEquals(3000, mp.getCurrentPosition());
		click(list, R.id.stopbtn);
		assertFalse(mp.isPlaying());
		// Cancelling a rename on item 1 must not change the selection, so delete still removes the
		// played first file and reopens the list; renaming the remaining item to "best" gives
		// best.aac and reopens it again.
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getAdapter().getView(1, null, lv), 1, 0);
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // a cancelled rename leaves delete on the played one
		click(list, R.id.delbtn);
		assertFalse(new File(RECS, first).exists());
		list = follow(ListRecording.class);
		lv = list.findViewById(R.id.listView);
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getAdapter().getView(0, null, lv), 0, 0);
		ok(dialog(), "best");
		assertArrayEquals(new String[] { "best.aac", "notes.txt" }, new TreeSet<>(java.util.Arrays.asList(RECS.list())).toArray());
		follow(ListRecording.class);
	}

	@Test
	public void callGoingOffHookStopsTheAudio() throws Exception {
		audio(4);
		main();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		idle();
		assertTrue(MainActivity.mLibWadc.foundServer());
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		idle();
		assertFalse(MainActivity.mLibWadc.foundServer());
	}
}
