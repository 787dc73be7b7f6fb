/*
 * Exercises LibWadc against an in-process AudioServer listening on a fresh local UDP port for each
 * test. setUp finds a free port and publishes it through the "ccastnet.port" system property, and
 * startServer gives the same port to the server, so the library and the server meet on it. Tests
 * call init with the application context and then poll with waitFor, because finding the server is
 * awaited rather than immediate. tearDown destroys the library, stops any server and puts the
 * property back as it was.
 */
package com.eldavan.libwadc;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Environment;
import android.os.SystemClock;
import java.io.File;
import java.net.DatagramSocket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import standin.AudioServer;

/** LibWadc through the stand-in ccastnet library, fed by an in-process AudioServer stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LibWadcTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final LibWadc lib = new LibWadc();
    private AudioServer server;
    /**
     * Holds the value setProperty returned, null when the property was unset, so tearDown can
     * either clear it or restore it.
     */
    private String savedPort;
    private int port;

    @Before
    public void setUp() throws Exception {
        // Binding to port 0 makes the system choose a free port; the socket closes at the end of
        // the try block so the server can bind that port itself.
        try (DatagramSocket s = new DatagramSocket(0)) {
            port = s.getLocalPort();
        }
        savedPort = System.setProperty("ccastnet.port", String.valueOf(port));
    }

    @After
    public void tearDown() {
        lib.destroy();
        if (server != null)
            server.stop();
        if (savedPort == null)
            System.clearProperty("ccastnet.port");
        else
            System.setProperty("ccastnet.port", savedPort);
    }

    /**
     * Starts a server with n channels on the test's port, initialises the library, and fails the
     * test if the server is not found within waitFor's limit.
     */
    private void startServer(int channels) throws Exception {
        server = new AudioServer("Hall B", AudioServer.channelNames(channels)).port(port).start();
        lib.init(ctx, 100);
        assertTrue("server found", waitFor(lib::foundServer));
    }

    /**
     * Polls every 20 ms for up to 3000 ms and returns false instead of throwing, so each caller's
     * assert message says what was awaited.
     */
    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 3000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline)
                return false;
            Thread.sleep(20);
        }
        return true;
    }

    @Test
    public void withoutServer_answersNothingFound() {
        lib.init(ctx, 100);
        assertFalse(lib.foundServer());
        assertEquals(-1, lib.getCurrentChannelNumber());
        assertEquals(0, lib.getTotalChannelCount());
        assertNull(lib.getServerName());
        assertNull(lib.getChannelName(0));
        assertEquals(-1, lib.setChannel(0));
    }

    @Test
    public void withServer_givesItsNameChannelsAndLevels() throws Exception {
        startServer(8);
        assertEquals("Hall B", lib.getServerName());
        assertEquals(8, lib.getTotalChannelCount());
        // Channel names are "number|name" with a 1-based number, so index 0 gives "1|Stream 1" and
        // index 7 gives "8|Stream 8".
        assertEquals("1|Stream 1", lib.getChannelName(0));
        assertEquals("8|Stream 8", lib.getChannelName(7));
        assertEquals(0, lib.getCurrentChannelNumber());
        int left = lib.ccnetGetChannelLevel(0, 0);
        assertTrue("level " + left, left >= 10 && left <= 90);
    }

    @Test
    public void setChannel_checksAndSwitches() throws Exception {
        startServer(4);
        // A negative index is rejected with -2 and leaves the current channel at 0; a valid index
        // returns 0 and becomes current.
        assertEquals(-2, lib.setChannel(-1));
        assertEquals(0, lib.getCurrentChannelNumber());
        assertEquals(0, lib.setChannel(3));
        assertEquals(3, lib.getCurrentChannelNumber());
    }

    @Test
    public void record_writesTimestampedAacWhileFramesArrive() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        startServer(4);
        long now = System.currentTimeMillis();
        SystemClock.setCurrentTimeMillis(now); // Robolectric's clock starts at 1970
        // The pattern has fixed-width digit fields, so comparing the strings orders them by time;
        // the file's stamp must lie between the times taken just before and just after
        // startRecord.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String before = fmt.format(new Date(now));
        assertEquals(0, lib.startRecord(ctx));
        String after = fmt.format(new Date());
        assertTrue(lib.isRecording());

        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "eldavan-audio");
        File[] files = dir.listFiles();
        assertEquals(1, files.length);
        String name = files[0].getName();
        assertTrue(name, name.matches("\\d{8}_\\d{6}\\.aac"));
        // The first 15 characters are exactly the "yyyyMMdd_HHmmss" part, without ".aac".
        String stamp = name.substring(0, 15);
        assertTrue(name, stamp.compareTo(before) >= 0 && stamp.compareTo(after) <= 0);

        assertTrue("frames", waitFor(() -> lib.getRecordFrames() > 0));
        // Taking a snapshot and waiting for a higher count shows that frames keep arriving, not
        // that a single write happened.
        long first = lib.getRecordFrames();
        assertTrue("more frames", waitFor(() -> lib.getRecordFrames() > first));
        assertEquals(0, lib.stopRecord());
        assertFalse(lib.isRecording());
        assertTrue(files[0].length() > 0);
    }

    @Test
    public void destroy_forgetsServerUntilInitAgain() throws Exception {
        startServer(10);
        lib.destroy();
        assertFalse(lib.foundServer());
        assertNull(lib.getServerName());
        lib.init(ctx, 100);
        assertTrue("found again", waitFor(lib::foundServer));
        assertEquals(10, lib.getTotalChannelCount());
    }
}
