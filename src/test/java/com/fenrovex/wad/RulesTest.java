/*
 * Pins the edge rules under the jobs: the register form's checks and their order, sign-up with the
 * service unreachable or the screen destroyed, how Refresh sizes the grid by channel count, how
 * next and previous wrap, and how recordings are named when storage is missing or a name clashes.
 * Most cases are tables walked in a loop, each input beside its expected result.
 */
package com.fenrovex.wad;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.widget.EditText;
import android.widget.GridView;
import java.io.File;
import java.net.ServerSocket;
import java.net.URL;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;
import standin.AudioServer;

/** The rules and branches that the jobs rest on. */
public class RulesTest extends FenrovexBase {
    static final String MAIL = "ann@mail.example";

    @Test
    public void registerFormChecksNameThenEmailThenItsForm() throws Exception {
        // Each case fails exactly one check, in the order name, email present, email form; the
        // failure shows its toast, starts nothing and sends nothing to the service.
        String[][] cases = {{"", MAIL, "Enter your Name"}, {"Ann", "", "Enter email id"}, {"Ann", "ann@mail", "Enter valid email id"}};
        for (String[] c : cases) {
            RegisterActivity r = register(R.id.btnSignUpDirect, c[0], c[1]);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(r).getNextStartedActivity());
        }
        assertNull(ws.user(MAIL));
        // A mixed-case address with a hyphenated, multi-part domain must pass the form check.
        assertEquals(terms.class.getName(), next(register(R.id.btnSignUpDirect, "Al", "Al.Lee@mail.Example-1.co.uk")));
    }

    @Test
    public void emailSignUpWithTheServiceUnreachableTellsTheUser() throws Exception {
        // Port 1 on loopback has no listener, so the email sign-up request fails, the progress
        // dialog must be dismissed and nothing stored.
        System.setProperty("wad.service", "http://127.0.0.1:1");
        RegisterActivity r = register(R.id.btnSignUpEmail, "Ann", MAIL);
        until(() -> "Some problem occured , can you try once again".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
        assertNull(values().getString("email", null));
        assertNull(shadowOf(r).getNextStartedActivity());
    }

    @Test
    public void emailSignUpStopsWaitingWhenTheScreenIsDestroyed() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.btnSignUpEmail);
        ActivityController<RegisterActivity> c = Robolectric.buildActivity(RegisterActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        ((EditText) c.get().findViewById(R.id.fullname)).setText("Ann");
        ((EditText) c.get().findViewById(R.id.useremailid)).setText(MAIL);
        byText(c.get().getWindow().getDecorView(), "Register").performClick();
        until(() -> ws.user(MAIL) != null);
        // The screen is destroyed after the service has the user but before confirmation; the 4 s
        // wait that follows gives any polling time to see the confirm, yet nothing may be started
        // or stored.
        c.destroy();
        new URL(ws.confirmLink(MAIL)).openStream().close();
        Thread.sleep(4000);
        idle();
        assertNull(shadowOf(c.get()).getNextStartedActivity());
        assertNull(values().getString("pass", null));
    }

    @Test
    public void signUpWithTheServiceUnreachableStoresLocallyAndOpensMain() throws Exception {
        // The port is free while the socket holds it and has no listener once it closes, so the
        // service address points at nothing.
        try (ServerSocket s = new ServerSocket(0)) {
            System.setProperty("wad.service", "http://127.0.0.1:" + s.getLocalPort());
        }
        assertEquals(MainActivity.class.getName(), next(register(R.id.btnSignUpDirect, "Ann", MAIL)));
        assertEquals(MAIL, values().getString("email", null));
        DatabaseHandler db = new DatabaseHandler(app());
        // An offline sign-up goes straight to main, keeps the email, marks the user as logged in
        // on the phone but not on the server, and sets registeredLocally to 1.
        assertTrue(db.loginOnMobile() && !db.usrRegOnServer());
        assertEquals(1, value.registeredLocally);
    }

    @Test
    public void refreshRebuildsTheGridByChannelCount() throws Exception {
        MainActivity m = main();
        GridView g = m.findViewById(R.id.gridView);
        // count on the server, rows after Refresh (5 leaves the grid as it was)
        int[][] cases = {{4, 4}, {8, 8}, {10, 10}, {15, 10}, {16, 20}, {20, 20}, {40, 40}, {5, 40}};
        // The rows come out as 4, 8, 10, 20 or 40: 15 channels give 10 rows and 16 give 20, and
        // the final 5 leaves the 40 rows from the case before.
        for (int[] c : cases) {
            audio(AudioServer.channelNames(c[0]));
            click(m, R.id.btnRefresh);
            assertEquals(c[0] + " channels", c[1], g.getAdapter().getCount());
        }
    }

    @Test
    public void previousAndNextWrapAtEachCount() throws Exception {
        MainActivity m = main();
        // the wrap is at the server's channel count, whatever it is
        for (int n : new int[] {4, 8, 10, 20, 40, 16, 5}) {
            audio(AudioServer.channelNames(n));
            // From channel 0, previous goes to the last index n-1 and next from there back to 0;
            // for n=16 the label reads "Channel 16" and then "Channel 1".
            int last = n - 1;
            MainActivity.mLibWadc.setChannel(0);
            click(m, R.id.btnPreviousChannel);
            assertEquals(last, MainActivity.mLibWadc.getCurrentChannelNumber());
            assertEquals("Channel " + (last + 1), text(m, R.id.channelNumberTextView));
            click(m, R.id.btnNextChannel);
            assertEquals(0, MainActivity.mLibWadc.getCurrentChannelNumber());
            assertEquals("Channel 1", text(m, R.id.channelNumberTextView));
            assertEquals("1|Stream 1", text(m, R.id.channelNameTextView));
        }
    }

    @Test
    public void recordingStoppedWithNoRecordingThereNamesNothing() throws Exception {
        // With storage unmounted and the folder removed, recording runs but leaves no file, so the
        // rename dialog starts empty and renaming creates nothing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        MainActivity m = channel(3);
        recordings().delete();
        click(m, R.id.btnRecord);
        until(() -> MainActivity.mLibWadc.getRecordFrames() > 0);
        click(m, R.id.btnRecord);
        assertEquals("", ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.userInput)).getText().toString());
        renameTo("take1");
        assertFalse(recordings().exists());
    }

    @Test
    public void recordingNameThatHasAacIsKeptAsTyped() throws Exception {
        MainActivity m = channel(3);
        click(m, R.id.btnRecord);
        until(() -> MainActivity.mLibWadc.getRecordFrames() > 0);
        click(m, R.id.btnRecord);
        // A name that already ends in .aac, in any case, is used as typed with no extension added.
        renameTo("Take2.AAC");
        assertArrayEquals(new String[] {"Take2.AAC"}, recordings().list());
        // another recording's name does not replace that recording
        click(m, R.id.btnRecord);
        until(() -> MainActivity.mLibWadc.getRecordFrames() > 0);
        // A second recording renamed to the same name is refused with a toast, and both files
        // remain.
        click(m, R.id.btnRecord);
        renameTo("Take2.AAC");
        assertEquals(2, recordings().list().length);
        assertEquals("Rename failed", ShadowToast.getTextOfLatestToast());
    }
}
