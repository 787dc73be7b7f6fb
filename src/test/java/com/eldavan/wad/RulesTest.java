/*
 * Checks the rules and fallbacks the JobsTest scenarios rest on: the sign-up form's check order,
 * an unreachable service during sign-up and during email confirmation, leaving while confirmation
 * is pending, unticked terms, splash routing for a user without accepted terms, channel
 * wrap-around at several channel counts, and recording and playback edge cases. Each test starts
 * from AppTest's reset state and inspects toasts, started activities, preferences, the database
 * and RECS.
 */
package com.eldavan.wad;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The rules and branches the tests of JobsTest rest on. */
public class RulesTest extends AppTest {

	@Test
	public void signUpFormChecks_nameThenEmailThenItsForm() throws Exception {
		String[][] cases = { { "", "a@b.org", "Enter your Name" }, { "Al", "", "Enter email id" },
				{ "Al", "al@", "Enter valid email id" }, { "Al", "al@b", "Enter valid email id" } };
		for (String[] c : cases) {
			register(false, c[0], c[1]);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
			assertNull(nextStarted());
		}
		assertNull(web.user("a@b.org"));
		// a domain with capitals, digits, hyphens and subdomains is valid; with no telephony id the fallbacks give the device id
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
		register(false, "Al", "Al.Lee@mail.Example-1.co.uk");
		follow(terms.class);
		Cursor user = db().usrDetails();
		assertTrue(user.moveToFirst());
		assertNotEquals("", user.getString(6));
	}

	@Test
	public void emailConfirmation_serviceUnreachableSaysSo_leavingStopsTheWait() throws Exception {
		// Nothing listens on loopback port 1, so the request fails; the progress dialog closes and
		// the retry toast appears.
		System.setProperty("wad.service", "http://127.0.0.1:1");
		RegisterActivity reg = register(true, "Ida Moe", "ida@example.org");
		waitFor(() -> !reg.dialog.isShowing());
		assertEquals("Some problem occured , can you try once again", ShadowToast.getTextOfLatestToast());
		System.setProperty("wad.service", web.baseUrl());
		// The second registration keeps its controller so the screen can be destroyed while
		// waiting; 4 s after the link is fetched, nothing has opened and no password is stored,
		// showing that leaving stopped the wait.
		ActivityController<RegisterActivity> screen = Robolectric.buildActivity(RegisterActivity.class);
		register(screen, true, "Jo Ng", "jo@example.org");
		waitFor(() -> web.user("jo@example.org") != null);
		screen.pause().stop().destroy();
		new URL(web.confirmLink("jo@example.org")).openStream().close();
		Thread.sleep(4000);
		idle();
		assertNull(nextStarted());
		assertNull(values().getString("pass", null));
	}

	@Test
	public void serviceUnreachableDuringSignUp_storesLocallyAndOpensMain() throws Exception {
		System.setProperty("wad.service", "http://127.0.0.1:1");
		register(false, "Fay Gold", "fay@example.org");
		follow(MainActivity.class);
		assertEquals(1, value.registeredLocally);
		assertEquals("fay@example.org", values().getString("email", null));
		assertTrue(db().loginOnMobile());
		assertFalse(db().usrRegOnServer());
	}

	@Test
	public void termsUnticked_toastAndStays() throws Exception {
		signedUp("gil@example.org", 1, 0);
		terms t = Robolectric.buildActivity(terms.class).setup().get();
		click(t, R.id.popupbutton);
		assertEquals("If you like to use this app, Please accept terms and conditions", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());
		assertFalse(db().acceptedTerms());
	}

	@Test
	public void splashSignedUpWithoutTerms_opensTerms() throws Exception {
		signedUp("hal@example.org", 1, 0);
		Robolectric.buildActivity(SplashScreen.class).setup();
		follow(terms.class);
		assertEquals("Ann Lee", web.user("hal@example.org").get("fullname"));
	}

	@Test
	public void eachChannelCount_gridRebuiltAndNextPreviousWrap() throws Exception {
		audio(4);
		MainActivity main = main();
		for (int n : new int[] { 8, 10, 20, 40, 4 }) {
			audio(n);
			click(main, R.id.btnRefresh);
			assertEquals(n, MainActivity.mAdapter.getCount());
			assertEquals("Stream " + n, MainActivity.mAdapter.getItemChName(n - 1).substring(("" + n).length() + 1));
			MainActivity.mLibWadc.setChannel(n - 1);
			click(main, R.id.btnNextChannel);
			assertEquals(0, MainActivity.mLibWadc.getCurrentChannelNumber());
			assertEquals("Channel 1", text(main, R.id.channelNumberTextView));
			click(main, R.id.btnPreviousChannel);
			assertEquals(n - 1, MainActivity.mLibWadc.getCurrentChannelNumber());
			assertEquals("Channel " + n, text(main, R.id.channelNumberTextView));
		}
	}

	@Test
	public void recordingStoppedWithNoRecordingThere_namesNothingAndGoesOn() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		RECS.delete();
		audio(4);
		MainActivity main = main();
		choose(main, 0);
		click(main, R.id.btnRecord);
		click(main, R.id.btnRecord);
		assertEquals("", text(dialog().findViewById(android.R.id.content), R.id.userInput));
		ok(dialog(), "take1");
		assertEquals("Record", text(main, R.id.recordStatus));
	}

	@Test
	public void recordingsStopThenLeave_playerStoppedAndFreed() throws Exception {
		new FileOutputStream(new File(RECS, "a.aac")).close();
		ActivityController<ListRecording> screen = Robolectric.buildActivity(ListRecording.class).setup();
		ListView lv = screen.get().findViewById(R.id.listView);
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		MediaPlayer mp = ReflectionHelpers.getField(screen.get(), "mp");
		shadowOf(mp).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
		click(screen.get(), R.id.stopbtn);
		click(screen.get(), R.id.playbtn);
		screen.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
		Handler updates = ReflectionHelpers.getField(screen.get(), "seekHandler");
		assertFalse(updates.hasCallbacks(ReflectionHelpers.getField(screen.get(), "sendUpdatetoUI")));
	}

	@Test
	public void recordingNameDialog_keepsATypedAacEnding() throws Exception {
		audio(4);
		MainActivity main = main();
		choose(main, 0);
		click(main, R.id.btnRecord);
		waitFor(() -> MainActivity.mLibWadc.getRecordFrames() > 0);
		click(main, R.id.btnRecord);
		ok(dialog(), "Mix.AAC");
		assertArrayEquals(new String[] { "Mix.AAC" }, RECS.list());
		// another recording's name does not replace that recording
		click(main, R.id.btnRecord);
		waitFor(() -> MainActivity.mLibWadc.getRecordFrames() > 0);
		click(main, R.id.btnRecord);
		ok(dialog(), "Mix.AAC");
		assertEquals(2, RECS.list().length);
		assertEquals("Rename failed", ShadowToast.getTextOfLatestToast());
	}
}
