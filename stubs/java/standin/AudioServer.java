/*
 * Stand-in for the Wi-Fi audio server (a device on the LAN). It sends, every 100 ms, to UDP
 * 127.0.0.1:<port> (system property "ccastnet.port", default 47800) what the stand-in
 * ccastnet library (stubs/ccastnet/ccastnet.c) listens for:
 *   announcement: "ANN\t<server name>\t<count>\t<name 0>\t<left 0>\t<right 0>\t<name 1>..."
 *                 (UTF-8 text; levels 0..100)
 *   audio frame, one per channel: "FRM\t<channel index>\t<sequence>\n" + the frame's bytes
 * Run: java -cp target/classes standin.AudioServer <server name> <channel count 4|8|10|20|40>
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

public class AudioServer {
    public static final int DEFAULT_PORT = 47800;
    private static final int PERIOD_MS = 100;
    private static final int FRAME_BYTES = 256;

    private final String serverName;
    private final String[] channelNames;
    private int port = Integer.getInteger("ccastnet.port", DEFAULT_PORT);
    private volatile boolean running;
    private Thread thread;
    private DatagramSocket socket;

    public AudioServer(String serverName, String... channelNames) {
        this.serverName = clean(serverName);
        this.channelNames = new String[channelNames.length];
        for (int i = 0; i < channelNames.length; i++)
            this.channelNames[i] = clean(channelNames[i]);
    }

    /** Names as the app shows them: "N|name" ("Channel N" and the name). */
    public static String[] channelNames(int count) {
        String[] names = new String[count];
        for (int i = 0; i < count; i++)
            names[i] = (i + 1) + "|Stream " + (i + 1);
        return names;
    }

    public AudioServer port(int p) {
        port = p;
        return this;
    }

    public synchronized AudioServer start() throws IOException {
        if (running)
            return this;
        socket = new DatagramSocket();
        running = true;
        thread = new Thread(this::sendLoop, "audio-server-standin");
        thread.setDaemon(true);
        thread.start();
        return this;
    }

    public synchronized void stop() {
        running = false;
        if (thread != null) {
            thread.interrupt();
            try {
                thread.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            thread = null;
        }
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    private void sendLoop() {
        InetAddress to = InetAddress.getLoopbackAddress();
        long seq = 0;
        while (running) {
            try {
                send(to, announcement(seq));
                for (int ch = 0; ch < channelNames.length; ch++)
                    send(to, frame(ch, seq));
            } catch (IOException e) {
                if (!running)
                    return;
                // nothing listens yet (ICMP port unreachable): keep announcing
            }
            seq++;
            try {
                Thread.sleep(PERIOD_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void send(InetAddress to, byte[] data) throws IOException {
        DatagramSocket s = socket;
        if (s != null)
            s.send(new DatagramPacket(data, data.length, to, port));
    }

    private byte[] announcement(long seq) {
        StringBuilder sb = new StringBuilder("ANN\t").append(serverName).append('\t').append(channelNames.length);
        for (int ch = 0; ch < channelNames.length; ch++)
            sb.append('\t').append(channelNames[ch]).append('\t').append(level(ch, seq, 0))
                    .append('\t').append(level(ch, seq, 1));
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** A level that moves with time, different per channel and side. */
    static int level(int ch, long seq, int side) {
        double phase = seq * 0.3 + ch * 0.7 + side * 1.1;
        return (int) Math.round(50 + 40 * Math.sin(phase));
    }

    /** One frame: an ADTS header (AAC-LC, 44.1 kHz, stereo) and a payload of this frame's bytes. */
    private static byte[] frame(int ch, long seq) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] header = ("FRM\t" + ch + "\t" + seq + "\n").getBytes(StandardCharsets.US_ASCII);
        out.write(header, 0, header.length);
        int len = 7 + FRAME_BYTES;
        out.write(0xFF);
        out.write(0xF1);
        out.write(0x50); // profile LC, 44.1 kHz
        out.write(0x80 | ((len >> 11) & 0x03)); // 2 channels
        out.write((len >> 3) & 0xFF);
        out.write(((len & 0x07) << 5) | 0x1F);
        out.write(0xFC);
        for (int i = 0; i < FRAME_BYTES; i++)
            out.write((int) ((seq * 31 + ch * 17 + i) & 0xFF));
        return out.toByteArray();
    }

    private static String clean(String s) {
        return s == null ? "" : s.replace('\t', ' ');
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 2 || !args[1].matches("4|8|10|20|40")) {
            System.err.println("usage: standin.AudioServer <server name> <channel count 4|8|10|20|40>");
            System.exit(2);
        }
        AudioServer server = new AudioServer(args[0], channelNames(Integer.parseInt(args[1]))).start();
        System.out.println("Audio server stand-in \"" + args[0] + "\", " + args[1]
                + " channels, sending to udp 127.0.0.1:" + server.port);
        Thread.currentThread().join();
    }
}
