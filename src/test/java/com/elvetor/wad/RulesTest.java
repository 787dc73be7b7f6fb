package com.elvetor.wad;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules and branches the jobs rest on. */
public class RulesTest extends ElvetorHost {

	final JobsTest jobs = new JobsTest();

	static String started(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void signUpFormChecksNameEmailAndItsForm() throws Exception {
		String[][] cases = { { "", "ann@mail.com", "Enter your Name" }, { "Ann", "", "Enter email id" },
				{ "Ann", "ann@mail", "Enter valid email id" } };
		for (String[] c : cases) {
			RegisterActivity r = jobs.register(c[0], c[1], false);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(r).getNextStartedActivity());
		}
		assertNull(web.user("ann@mail.com"));
	}

	@Test
	public void directSignUpOfKnownEmailFetchesTheAccount() throws Exception {
		JSONParser.makeHttpRequest2("http://x/api/users/", "POST", new JSONObject().put("email", "ann@mail.com")
				.put("fullname", "Ann Original").put("gender", "Female").put("birthyear", "1980"));
		RegisterActivity r = jobs.register("Someone", "ann@mail.com", false);
		assertEquals("Ann Original", r.getSharedPreferences("values", 0).getString("name", null));
		assertEquals(1980, r.getSharedPreferences("values", 0).getInt("birthyear", 0));
		assertEquals(terms.class.getName(), started(r));
	}

	@Test
	public void serviceUnreachableDuringSignUpStoresLocallyAndOpensMain() throws Exception {
		System.setProperty("wad.service", "http://127.0.0.1:1");
		RegisterActivity r = jobs.register("Ann", "ann@mail.com", false);
		DatabaseHandler db = new DatabaseHandler(r);
		assertTrue(db.loginOnMobile());
		assertFalse(db.usrRegOnServer());
		assertEquals(1, value.val);
		assertEquals(MainActivity.class.getName(), started(r));
	}

	@Test
	public void termsLeftUntickedOnlyAsk() throws Exception {
		signedUp("ann@mail.com", 0);
		terms t = Robolectric.buildActivity(terms.class).setup().get();
		t.findViewById(R.id.popupbutton).performClick();
		assertEquals("If you like to use this app, Please accept terms and conditions", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(t).getNextStartedActivity());
		assertEquals("0", web.user("ann@mail.com").get("terms"));
		assertFalse(((CheckBox) t.findViewById(R.id.checkBox)).isChecked());
	}

	@Test
	public void splashRoutesByAcceptedTermsWithAndWithoutService() throws Exception {
		signedUp("ann@mail.com", 1);
		Activity s = Robolectric.buildActivity(SplashScreen.class).setup().get();
		until(() -> shadowOf(s).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), started(s));
		assertEquals("1", web.user("ann@mail.com").get("terms"));
		new DatabaseHandler(s).addUser("Bob", "bob@mail.com", "Male", 1990, "address", "imei", 1, 1, 0);
		System.setProperty("wad.service", "http://127.0.0.1:1");
		Activity s2 = Robolectric.buildActivity(SplashScreen.class).setup().get();
		until(() -> shadowOf(s2).peekNextStartedActivity() != null);
		assertEquals(terms.class.getName(), started(s2));
		assertEquals(1, value.val);
	}

	@Test
	public void signedUpUserIsNotOfferedSignUp() throws Exception {
		signedUp("ann@mail.com", 1);
		RoboMenu menu = new RoboMenu();
		Robolectric.buildActivity(MainActivity.class).setup().get().onCreateOptionsMenu(menu);
		assertEquals(0, menu.size());
	}

	@Test
	public void gridIsRebuiltForEachChannelCount() throws Exception {
		MainActivity m = main(4);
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
	public void recordingNameWithAacInItIsKeptAsTyped() throws Exception {
		AlertDialog d = jobs.recorded(main(4));
		((EditText) d.findViewById(R.id.userInput)).setText("Take.AAC");
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertArrayEquals(new String[] { "Take.AAC" }, REC.list());
	}
}
