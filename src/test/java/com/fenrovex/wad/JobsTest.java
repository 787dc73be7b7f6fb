/*
 * Exercises each user-facing job end to end on the shared harness: the splash route for a stored
 * user, login and both sign-up paths, terms, the channel grid, Refresh, next and previous, the
 * channel screen, recording, the recordings list and stopping on a phone call. Results are checked
 * where they land: in the WebService's records, the "values" preferences, the local
 * DatabaseHandler, toasts and the views themselves. Tests that need channels start an AudioServer
 * first, through audio or channel.
 */
package com.fenrovex.wad;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import standin.AudioServer;

/** One test per thing the app does, through the app as it joins itself. */
public class JobsTest extends FenrovexBase {
    static final String MAIL = "ann@mail.example";

    @Test
    public void splashResendsASignedUpUsersDetailsThenRoutes() throws Exception {
        // A user row already in the local database is what the splash screen is expected to send
        // to the service before routing to terms.
        new DatabaseHandler(app()).addUser("Ann", MAIL, "Female", 1990, "address", "imei1", 1, 1, 0);
        Activity a = follow(Robolectric.buildActivity(SplashScreen.class).setup().get(), 6000);
        assertEquals(terms.class, a.getClass());
        assertEquals("Ann", ws.user(MAIL).get("fullname"));
        MainActivity m = main();
        // Back on the main screen finishes it and starts another activity, which is built and
        // expected to finish at once as well.
        m.onBackPressed();
        assertTrue(m.isFinishing());
        assertTrue(open(shadowOf(m).getNextStartedActivity()).isFinishing());
    }

    @Test
    public void mainLeadsToLoginWhichOpensRegisterOneWayOrTheOther() throws Exception {
        MainActivity m = main();
        RoboMenu menu = new RoboMenu(m);
        // The activity fills the menu itself, and item id 1 is expected to lead to LoginActivity.
        m.onCreateOptionsMenu(menu);
        assertTrue(m.onOptionsItemSelected(menu.findItem(1)));
        Activity login = open(shadowOf(m).getNextStartedActivity());
        click(login, R.id.btnSignUpEmail);
        // write_reg is a static flag: the email button sets it and the direct button clears it,
        // while both open RegisterActivity.
        assertTrue(LoginActivity.write_reg);
        assertEquals(RegisterActivity.class.getName(), next(login));
        click(login, R.id.btnSignUpDirect);
        assertFalse(LoginActivity.write_reg);
        assertEquals(RegisterActivity.class.getName(), next(login));
        assertEquals("3000", value.logintype);
    }

    @Test
    public void signUpWaitsForTheEmailConfirmation() throws Exception {
        RegisterActivity r = register(R.id.btnSignUpEmail, "Ann", MAIL);
        // Once the service has the user, half a second plus an idle must pass with no activity
        // started, which shows the screen waits for the confirmation rather than moving on.
        until(() -> ws.user(MAIL) != null);
        Thread.sleep(500);
        idle();
        assertNull(shadowOf(r).getNextStartedActivity());
        // Fetching the confirm link plays the click in the email; only then does RegisterActivity
        // move to terms and store the password the service holds.
        new URL(ws.confirmLink(MAIL)).openStream().close();
        assertEquals(terms.class.getName(), next(r));
        assertEquals(ws.user(MAIL).get("pass"), values().getString("pass", null));
        Cursor c = new DatabaseHandler(app()).usrDetails();
        // Column 8 of the first local user row must read 1 after the confirmation.
        assertTrue(c.moveToFirst() && c.getInt(8) == 1);
    }

    @Test
    public void directSignUpCreatesOrFetchesTheAccount() throws Exception {
        // no telephony id (as on newer platforms): the Android id stands for the device
        shadowOf(app().getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals(terms.class.getName(), next(register(R.id.btnSignUpDirect, "Ann", MAIL)));
        assertEquals(ws.user(MAIL).get("id"), values().getString("id", null));
        assertEquals("a1b2c3", ws.user(MAIL).get("imei"));
        // A second direct sign-up with the same email but the name Bob fetches the existing
        // account: the stored name stays Ann and the device counts as registered on the server.
        assertEquals(terms.class.getName(), next(register(R.id.btnSignUpDirect, "Bob", MAIL)));
        assertEquals("Ann", values().getString("name", null));
        assertTrue(new DatabaseHandler(app()).usrRegOnServer());
    }

    @Test
    public void termsTickedAreSentAndStored() throws Exception {
        signedUp(MAIL);
        new DatabaseHandler(app()).addUser("Ann", MAIL, "Male", 1990, "address", "i", 1, 1, 0);
        terms t = Robolectric.buildActivity(terms.class).setup().get();
        // The terms text is the bundled asset loaded into the WebView, and that asset must really
        // be HTML.
        assertEquals("file:///android_asset/terms.html", shadowOf((WebView) t.findViewById(R.id.text)).getLastLoadedUrl());
        assertTrue(new String(t.getAssets().open("terms.html").readAllBytes()).contains("<html"));
        // With the box unticked the button only shows a toast and starts nothing.
        click(t, R.id.popupbutton);
        assertEquals("If you like to use this app, Please accept terms and conditions", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(t).getNextStartedActivity());
        ((CheckBox) t.findViewById(R.id.checkBox)).setChecked(true);
        click(t, R.id.popupbutton);
        assertEquals(MainActivity.class.getName(), next(t));
        // Acceptance is recorded in two places: terms is "1" on the service and acceptedTerms is
        // true locally.
        assertEquals("1", ws.user(MAIL).get("terms"));
        assertTrue(new DatabaseHandler(app()).acceptedTerms());
    }

    @Test
    public void gridShowsTheChannelsPicturesMarkAndMeters() throws Exception {
        // A name may start with a number and a bar: "7|News" shows 7 and News, "Jazz" has none and
        // shows "Channel 2" from its position, and "3|Talk|Late" is split only at the first bar.
        audio("7|News", "Jazz", "3|Talk|Late", "4|Pop");
        MainActivity m = main();
        click(m, R.id.btnRefresh);
        GridView g = m.findViewById(R.id.gridView);
        String[][] shown = {{"7", "News"}, {"Channel 2", "Jazz"}, {"3", "Talk|Late"}, {"4", "Pop"}};
        // Pictures follow the grid position, not the number in the name.
        int[] pictures = {R.drawable.channel1, R.drawable.channel2, R.drawable.channel3, R.drawable.channel4};
        assertEquals(4, g.getAdapter().getCount());
        for (int i = 0; i < 4; i++) {
            View row = g.getAdapter().getView(i, null, g);
            assertEquals(shown[i][0], ((TextView) row.findViewById(R.id.textView1)).getText().toString());
            assertEquals(shown[i][1], ((TextView) row.findViewById(R.id.textView2)).getText().toString());
            assertEquals(pictures[i], shadowOf(((ImageView) row.findViewById(R.id.imageView1)).getDrawable()).getCreatedFromResId());
            int bg = ((GradientDrawable) row.findViewById(R.id.relativeLayout1).getBackground()).getColor().getDefaultColor();
            // Only the row at MainActivity.currentChannel gets the first colour; every other row
            // gets the second.
            assertEquals(i == MainActivity.currentChannel ? 0xFFFFF3C4 : 0xFFFFFFFF, bg);
        }
        // The meters are filled asynchronously, so after 300 ms the first channel's left level
        // must be between 10 and 90 and its right level at least 10.
        Thread.sleep(300);
        idle();
        int level = MainActivity.channelleftLevel.get(0);
        assertTrue(level + "", level >= 10 && level <= 90 && MainActivity.channelrightLevel.get(0) >= 10);
    }

    @Test
    public void refreshRestartsTheLibraryOrShowsTheServer() throws Exception {
        MainActivity m = main();
        // With no AudioServer yet, Refresh shows a connecting toast and then a not-connected one;
        // showedToast checks the first, since the second replaces it as the latest.
        click(m, R.id.btnRefresh);
        assertTrue(ShadowToast.showedToast("Trying to connect server..."));
        assertEquals("The server is not connected.", ShadowToast.getTextOfLatestToast());
        // Eight channels let the library find the server, and the next Refresh fills the server
        // name, the channel labels from channel 0 and all eight grid rows.
        audio(AudioServer.channelNames(8));
        until(() -> MainActivity.mLibWadc.foundServer());
        click(m, R.id.btnRefresh);
        assertEquals("The channels are refreshed.", ShadowToast.getTextOfLatestToast());
        assertEquals("Studio", text(m, R.id.serverNameTextView));
        assertEquals("1|Stream 1", text(m, R.id.channelNameTextView));
        assertEquals("1", text(m, R.id.channelNumberTextView));
        assertEquals(8, ((GridView) m.findViewById(R.id.gridView)).getAdapter().getCount());
    }

    @Test
    public void nextAndPreviousSwitchAndSendHistory() throws Exception {
        signedUp(MAIL);
        MainActivity m = main();
        // Next with no server changes nothing but the server label.
        click(m, R.id.btnNextChannel);
        assertEquals("Server is not connected", text(m, R.id.serverNameTextView));
        audio(AudioServer.channelNames(4));
        click(m, R.id.btnRefresh);
        // The library counts channels from 0 and the label from 1, so after one next the index is
        // 1 and the label "2".
        click(m, R.id.btnNextChannel);
        assertEquals(1, MainActivity.mLibWadc.getCurrentChannelNumber());
        assertEquals("2", text(m, R.id.channelNumberTextView));
        assertEquals("Stream 2", text(m, R.id.channelNameTextView));
        click(m, R.id.btnPreviousChannel);
        assertEquals(0, MainActivity.mLibWadc.getCurrentChannelNumber());
        assertEquals("1", text(m, R.id.channelNumberTextView));
        // Two switches send two history entries for the signed-up email, checked by the server
        // name on the first and the channel name on the second.
        until(() -> ws.history(MAIL).size() == 2);
        assertEquals("Studio", ws.history(MAIL).get(0).get("servername"));
        assertEquals("Stream 2", ws.history(MAIL).get(1).get("channelName"));
    }

    @Test
    public void choosingAChannelOpensItsScreenAndBackReturns() throws Exception {
        // channel(2) picks the third grid item, so the library index is 2 while the screen shows
        // number 3, Stream 3 and the third picture.
        MainActivity m = channel(2);
        assertEquals(2, MainActivity.mLibWadc.getCurrentChannelNumber());
        assertEquals("3", text(m, R.id.channelNumber));
        assertEquals("Stream 3", text(m, R.id.channelName));
        assertEquals(R.drawable.channel3, shadowOf(((ImageView) m.findViewById(R.id.channel_image)).getDrawable()).getCreatedFromResId());
        click(m, R.id.backBtn);
        // After back the channel view is no longer in the activity, so looking up its number gives
        // null.
        assertNull(m.findViewById(R.id.channelNumber));
    }

    @Test
    public void recordWritesTheChannelAndRenamesIt() throws Exception {
        MainActivity m = channel(1);
        // The first press starts recording and relabels the status; frames are awaited so the file
        // has content before the second press stops it.
        click(m, R.id.btnRecord);
        assertEquals("Stop", text(m, R.id.recordStatus));
        until(() -> MainActivity.mLibWadc.getRecordFrames() > 3);
        click(m, R.id.btnRecord);
        assertFalse(MainActivity.mLibWadc.isRecording());
        String recorded = recordings().list()[0];
        // The file name comes from the phone clock set in up(), as eight digits, an underscore,
        // six digits and .aac, and that same name is offered in the rename dialog.
        assertTrue(recorded, recorded.matches("\\d{8}_\\d{6}\\.aac"));
        assertEquals(recorded, ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.userInput)).getText().toString());
        renameTo("take1");
        // Renaming to take1 keeps the .aac extension and carries the recorded data across.
        assertTrue(new File(recordings(), "take1.aac").length() > 3 * 256);
    }

    @Test
    public void recordingsListPlayPauseSeekStopRenameDelete() throws Exception {
        MainActivity m = channel(0);
        // Two .aac files and one text file go in, and the list must show only the two recordings.
        recordings().mkdirs();
        for (String f : new String[] {"a.aac", "b.aac", "notes.txt"})
            new File(recordings(), f).createNewFile();
        click(m, R.id.btnRecordings);
        ActivityController<ListRecording> c = Robolectric.buildActivity(ListRecording.class, shadowOf(m).getNextStartedActivity()).setup();
        ListRecording l = c.get();
        ListView list = l.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        // The player is read from ListRecording's private mp field by reflection so its state can
        // be checked directly.
        Field f = ListRecording.class.getDeclaredField("mp");
        f.setAccessible(true);
        MediaPlayer mp = (MediaPlayer) f.get(l);
        list.performItemClick(new View(l), 0, 0);
        assertTrue(mp.isPlaying());
        // The duration label shows 01:00, the 60000 ms set in up().
        assertEquals("01:00", text(l, R.id.musicDuration));
        click(l, R.id.pausebtn);
        assertFalse(mp.isPlaying());
        click(l, R.id.playbtn);
        assertTrue(mp.isPlaying());
        // The seek bar's listener is called as if the user dragged to 30000 ms, which must move
        // the player there.
        shadowOf((SeekBar) l.findViewById(R.id.musicSeekBar)).getOnSeekBarChangeListener().onProgressChanged(null, 30000, true);
        idle();
        assertTrue(mp.getCurrentPosition() >= 30000);
        // ASSERT makes any player call in the wrong state throw while stop is clicked; SILENT
        // afterwards keeps later calls quiet.
        shadowOf(mp).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        click(l, R.id.stopbtn);
        shadowOf(mp).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.SILENT);
        assertFalse(mp.isPlaying());
        String played = list.getItemAtPosition(0).toString();
        // Long-pressing item 1 opens a rename dialog; cancelling it must keep the earlier played
        // item as the delete target.
        list.getOnItemLongClickListener().onItemLongClick(list, new View(l), 1, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        click(l, R.id.delbtn); // a cancelled rename leaves delete on the played one
        assertFalse(new File(recordings(), played).exists());
        list.getOnItemLongClickListener().onItemLongClick(list, new View(l), 1, 0);
        // Renaming the long-pressed item to c gives c.aac and starts ListRecording again, seen as
        // its next started activity.
        renameTo("c");
        assertTrue(new File(recordings(), "c.aac").exists());
        assertEquals(ListRecording.class.getName(), next(l));
        list.performItemClick(new View(l), 0, 0);
        click(l, R.id.delbtn);
        assertFalse(new File(recordings(), "a.aac").exists());
        // Tearing the activity down must release the player into END and remove the pending
        // seek-bar update runnable from its handler.
        c.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
        f = ListRecording.class.getDeclaredField("seekHandler");
        f.setAccessible(true);
        Field r = ListRecording.class.getDeclaredField("sendUpdatetoUI");
        r.setAccessible(true);
        assertFalse(((Handler) f.get(l)).hasCallbacks((Runnable) r.get(l)));
    }

    @Test
    public void offHookCallStopsTheAudio() throws Exception {
        audio(AudioServer.channelNames(4));
        main();
        // The phone-state broadcast reaches the app first, then call states are set on the shadow
        // TelephonyManager: ringing leaves the library connected, while off-hook stops it.
        app().sendBroadcast(new Intent("android.intent.action.PHONE_STATE"));
        idle();
        shadowOf(app().getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(MainActivity.mLibWadc.foundServer());
        shadowOf(app().getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertFalse(MainActivity.mLibWadc.foundServer());
    }
}
