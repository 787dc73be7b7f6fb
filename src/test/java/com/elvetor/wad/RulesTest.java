/*
 * Checks the rules and branches under the tasks of JobsTest: sign-up form checks, an unreachable
 * service, polling ended with its activity, the device id fallback, deletion, rename clashes and
 * player release in the recordings list, sign-up of a known email, unticked terms, splash routing,
 * the menu after sign-up, grid size and channel wrap across counts, and recording edge cases.
 * Shared steps come from a JobsTest instance, and the host's per-test setup provides the services.
 * Pointing "wad.service" at loopback port 1 is how tests make the service unreachable; the host
 * clears that property after each test.
 */
package com.elvetor.wad;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.net.URL;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The rules and branches the tasks of JobsTest rest on. */
public class RulesTest extends ElvetorHost {

	/**
	 * Used only for its helpers, which read no instance fields, so its unset fields do not matter.
	 */
	final JobsTest jobs = new JobsTest();

	/**
	 * Takes, rather than peeks at, the next started intent, so a second call sees the one after
	 * it.
	 */
	static String started(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void signUpFormChecksNameEmailAndItsForm() throws Exception {
		// Each case is an empty name, an empty email, or an email with no dot after the at sign,
		// with the toast it expects.
		String[][] cases = { { "", "ann@mail.com", "Enter your Name" }, { "Ann", "", "Enter email id" },
				{ "Ann", "ann@mail", "Enter valid email id" } };
		for (String[] c : cases) {
			RegisterActivity r = jobs.register(c[0], c[1], false);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(r).getNextStartedActivity());
		}
		// None of the rejected forms may reach the service.
		assertNull(web.user("ann@mail.com"));
		// Mixed case, a dot in the local part, a hyphen and digit in the domain and a two-part
		// ending are all accepted.
		jobs.register("Al", "Al.Lee@mail.Example-1.co.uk", false);
		assertNotNull(web.user("Al.Lee@mail.Example-1.co.uk"));
	}

	@Test
	public void emailSignUpWithServiceUnreachableTellsTheUser() throws Exception {
		System.setProperty("wad.service", "http://127.0.0.1:1");
		RegisterActivity r = jobs.register("Ann", "ann@mail.com", true);
		// Waits for the progress dialog to close, then expects the retry toast and no stored
		// email.
		until(() -> !r.dialog.isShowing());
		assertEquals("Some problem occured , can you try once again", ShadowToast.getTextOfLatestToast());
		assertNull(r.getSharedPreferences("values", 0).getString("email", null));
	}

	@Test
	public void emailSignUpPollingEndsWithTheActivity() throws Exception {
		LoginActivity.write_reg = true;
		value.logintype = "3000";
		ActivityController<RegisterActivity> c = Robolectric.buildActivity(RegisterActivity.class).setup();
		((EditText) c.get().findViewById(R.id.fullname)).setText("Ann");
		((EditText) c.get().findViewById(R.id.useremailid)).setText("ann@mail.com");
		c.get().register(null);
		until(() -> web.user("ann@mail.com") != null);
		// The activity is destroyed after the user reaches the service but before confirming; four
		// seconds give any polling time to act, and no email may be stored.
		c.destroy();
		new URL(web.confirmLink("ann@mail.com")).openStream().close();
		Thread.sleep(4000);
		assertNull(c.get().getSharedPreferences("values", 0).getString("email", null));
	}

	@Test
	public void deviceIdFallsBackWithoutTheRightToReadThePhones() throws Exception {
		// With ANDROID_ID set and phone-state permission removed, the service is expected to
		// receive ANDROID_ID as the imei.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
		jobs.register("Bob", "bob@mail.com", false);
		assertEquals("a1b2c3", web.user("bob@mail.com").get("imei"));
	}

	/** ListRecording over two recordings, the first one playing. */
	ActivityController<ListRecording> playing() throws Exception {
		new File(REC, "a.aac").createNewFile();
		new File(REC, "b.aac").createNewFile();
		ActivityController<ListRecording> c = Robolectric.buildActivity(ListRecording.class).setup();
		ListView list = c.get().findViewById(R.id.listView);
		list.performItemClick(list.getChildAt(0), 0, 0);
		return c;
	}

	@Test
	public void deleteAfterACancelledRenameDeletesThePlayedRecording() throws Exception {
		ListRecording l = playing().get();
		String played = ((TextView) l.findViewById(R.id.currentsongid)).getText().toString();
		ListView list = l.findViewById(R.id.listView);
		// A rename on the second row is opened and cancelled; delete must still remove the played
		// first file and leave the second.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		l.findViewById(R.id.delbtn).performClick();
		assertArrayEquals(new String[] { list.getItemAtPosition(1).toString() }, REC.list());
		assertFalse(new File(REC, played).exists());
	}

	@Test
	public void renameToAnotherRecordingsNameKeepsBoth() throws Exception {
		ListView list = playing().get().findViewById(R.id.listView);
		// Renaming the second file to the first's name must keep both files and show "Rename
		// failed".
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 0);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.userInput)).setText(list.getItemAtPosition(0).toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, REC.list().length);
		assertEquals("Rename failed", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void recordingsReleaseThePlayerWhenDestroyed() throws Exception {
		ActivityController<ListRecording> c = playing();
		MediaPlayer mp = ReflectionHelpers.getField(c.get(), "mp");
		// Destroying must release the player to END and leave no task scheduled on the main
		// looper.
		c.destroy();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	@Test
	public void directSignUpOfKnownEmailFetchesTheAccount() throws Exception {
		// The service already holds this email with its own name and birth year sent as a string;
		// direct sign-up under another name must store the service's name and the year as int
		// 1980.
		JSONParser.makeHttpRequest2("http://x/api/users/", "POST", new JSONObject().put("email", "ann@mail.com")
				.put("fullname", "Ann Original").put("gender", "Female").put("birthyear", "1980"));
		RegisterActivity r = jobs.register("Someone", "ann@mail.com", false);
		assertEquals("Ann Original", r.getSharedPreferences("values", 0).getString("name", null));
		assertEquals(1980, r.getSharedPreferences("values", 0).getInt("birthyear", 0));
		assertEquals(terms.class.getName(), started(r));
	}

	@Test
	public void serviceUnreachableDuringSignUpStoresLocallyAndOpensMain() throws Exception {
		// With the service unreachable, direct sign-up records the login locally, not on the
		// server, sets registeredLocally to 1 and opens main instead of terms.
		System.setProperty("wad.service", "http://127.0.0.1:1");
		RegisterActivity r = jobs.register("Ann", "ann@mail.com", false);
		DatabaseHandler db = new DatabaseHandler(r);
		assertTrue(db.loginOnMobile());
		assertFalse(db.usrRegOnServer());
		assertEquals(1, value.registeredLocally);
		assertEquals(MainActivity.class.getName(), started(r));
	}

	@Test
	public void termsLeftUntickedOnlyAsk() throws Exception {
		signedUp("ann@mail.com", 0);
		terms t = Robolectric.buildActivity(terms.class).setup().get();
		// Pressing on with the box unticked only shows the toast: nothing starts and the service
		// keeps terms "0".
		t.findViewById(R.id.popupbutton).performClick();
		assertEquals("If you like to use this app, Please accept terms and conditions", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(t).getNextStartedActivity());
		assertEquals("0", web.user("ann@mail.com").get("terms"));
		assertFalse(((CheckBox) t.findViewById(R.id.checkBox)).isChecked());
	}

	@Test
	public void splashRoutesByAcceptedTermsWithAndWithoutService() throws Exception {
		// With terms accepted and the service reachable, splash goes to main.
		signedUp("ann@mail.com", 1);
		Activity s = Robolectric.buildActivity(SplashScreen.class).setup().get();
		until(() -> shadowOf(s).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), started(s));
		assertEquals("1", web.user("ann@mail.com").get("terms"));
		// A second local user with terms 0 and an unreachable service sends splash to terms and
		// sets registeredLocally to 1.
		new DatabaseHandler(s).addUser("Bob", "bob@mail.com", "Male", 1990, "address", "imei", 1, 1, 0);
		System.setProperty("wad.service", "http://127.0.0.1:1");
		Activity s2 = Robolectric.buildActivity(SplashScreen.class).setup().get();
		until(() -> shadowOf(s2).peekNextStartedActivity() != null);
		assertEquals(terms.class.getName(), started(s2));
		assertEquals(1, value.registeredLocally);
	}

	@Test
	public void signedUpUserIsNotOfferedSignUp() throws Exception {
		// Once a user has signed up, the options menu has no items.
		signedUp("ann@mail.com", 1);
		RoboMenu menu = new RoboMenu();
		Robolectric.buildActivity(MainActivity.class).setup().get().onCreateOptionsMenu(menu);
		assertEquals(0, menu.size());
	}

	@Test
	public void gridIsRebuiltForEachChannelCount() throws Exception {
		MainActivity m = main(4);
		// Counts rise to 40 and end back at 4; the last item is always "n|Stream n", for 40
		// "40|Stream 40".
		for (int n : new int[] { 8, 10, 20, 40, 4 }) {
			audio(n);
			m.findViewById(R.id.btnRefresh).performClick();
			assertEquals(n, MainActivity.mAdapter.getCount());
			assertEquals(n + "|Stream " + n, MainActivity.mAdapter.getItemChName(n - 1));
		}
	}

	@Test
	public void nextAndPreviousWrapAtEachCount() throws Exception {
		MainActivity m = main(4);
		TextView number = m.findViewById(R.id.channelNumberTextView);
		for (int n : new int[] { 4, 8, 10, 20, 40 }) {
			audio(n);
			// Starting at the last index, next wraps to 0 and previous wraps back; for 10
			// channels, 9 goes to 0 and back to 9, labelled "Channel 10", and both flags end
			// cleared.
			MainActivity.mLibWadc.setChannel(n - 1);
			m.findViewById(R.id.btnNextChannel).performClick();
			assertEquals(0, MainActivity.mLibWadc.getCurrentChannelNumber());
			assertEquals("Channel 1", number.getText().toString());
			m.findViewById(R.id.btnPreviousChannel).performClick();
			assertEquals(n - 1, MainActivity.mLibWadc.getCurrentChannelNumber());
			assertEquals("Channel " + n, number.getText().toString());
			assertFalse(MainActivity.nextFlag || MainActivity.prevFlag);
		}
	}

	@Test
	public void recordingStoppedWithNoRecordingThereNamesNothing() throws Exception {
		// With storage unmounted and the folder removed, the dialog offers an empty name and
		// saving must not create the folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		REC.delete();
		AlertDialog d = jobs.recorded(main(4));
		assertEquals("", ((EditText) d.findViewById(R.id.userInput)).getText().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(REC.exists());
	}

	@Test
	public void recordingNameWithAacInItIsKeptAsTyped() throws Exception {
		AlertDialog d = jobs.recorded(main(4));
		((EditText) d.findViewById(R.id.userInput)).setText("Take.AAC");
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertArrayEquals(new String[] { "Take.AAC" }, REC.list());
	}
}
