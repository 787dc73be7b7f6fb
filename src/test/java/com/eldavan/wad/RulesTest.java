package com.eldavan.wad;

import static org.junit.Assert.*;

import java.io.File;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The rules and branches the jobs rest on. */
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
	}

	@Test
	public void serviceUnreachableDuringSignUp_storesLocallyAndOpensMain() throws Exception {
		System.setProperty("wad.service", "http://127.0.0.1:1");
		register(false, "Fay Gold", "fay@example.org");
		follow(MainActivity.class);
		assertEquals(1, value.val);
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
	public void recordingNameDialog_keepsATypedAacEnding() throws Exception {
		audio(4);
		MainActivity main = main();
		choose(main, 0);
		click(main, R.id.btnRecord);
		waitFor(() -> MainActivity.mLibWadc.getRecordFrames() > 0);
		click(main, R.id.btnRecord);
		ok(dialog(), "Mix.AAC");
		assertArrayEquals(new String[] { "Mix.AAC" }, RECS.list());
	}
}
