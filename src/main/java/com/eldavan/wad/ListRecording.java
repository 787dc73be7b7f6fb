/*
 * Lists audio recordings from a folder on external storage and plays, pauses, stops, seeks,
 * deletes and renames them with one shared MediaPlayer. Tapping a list item loads and starts that
 * file at once; the play button either reloads current_rec or resumes from resume_position,
 * depending on first_time_flag. A Handler loop every 100 ms copies the player position to the seek
 * bar and the elapsed-time label while playing. Delete and rename finish the activity and start it
 * again from its own intent, so onCreate rebuilds the list from disk and onDestroy releases the
 * old player.
 */
package com.eldavan.wad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.eldavan.libwadc.LibWadc;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ListRecording extends Activity implements
        MediaPlayer.OnSeekCompleteListener, View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    /**
     * Recordings folder; the list keeps only file names, and every player or file operation joins
     * them to this path with "/".
     */
    private static final String RECORDINGS_PATH = Environment
            .getExternalStorageDirectory().getPath() + "/Music/eldavan-audio";
    public static final String BROADCAST_ACTION = "PauseToPlay";

    /**
     * File names in the order updatePlaylist found them; a list row's position indexes straight
     * into this list.
     */
    private List<String> recordings = new ArrayList<>();
    Button stopPlay;
    Button deletebtn;
    Button playbtn;
    Button pausebtn;
    SeekBar musicSeekBar;
    int mediaMax;
    TextView musicCurrentLoc;
    TextView song_name;
    TextView musicDuration;
    /**
     * Lets the dialog code inside anonymous listeners reach the activity, where this would name
     * the listener instead.
     */
    final Context context = this;

    /**
     * One player serves every track; each new load calls reset first so that setDataSource is
     * allowed again.
     */
    private MediaPlayer mp = new MediaPlayer();
    /**
     * Full path of the track that play and delete act on; it is "NULL" until a row is tapped, and
     * again after a delete.
     */
    private String current_rec = "NULL";
    /**
     * True when the player has no loaded source (at start, after stop, after delete), so play must
     * load current_rec instead of resuming.
     */
    private boolean first_time_flag = true;
    private static int songEnded = 0;
    /**
     * Millisecond position that play resumes from while first_time_flag is false.
     */
    private int resume_position;
    int intSeekPos;
    int mediaPosition;
    String sntSeekPos;
    String mediaPosition_hms = "00:00";
    String mediaDuration_hms = "00:00";
    /**
     * Created on the UI thread during construction, so the update runnable runs there and may
     * touch views.
     */
    private final Handler seekHandler = new Handler();
    private LibWadc mLibWadc;
    /**
     * Reposts itself every 100 ms, so once started the loop runs until removeCallbacks is called.
     * The stop button, setupHandler and onDestroy remove it, so it keeps ticking while paused;
     * LogMediaPosition then skips the UI update.
     */
    private Runnable sendUpdatetoUI = new Runnable() {
        @Override
        public void run() {
            LogMediaPosition();
            seekHandler.postDelayed(this, 100);
        }
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLibWadc = new LibWadc();

        //Stop CCNet audio recording/playing
        mLibWadc.ccnetAudioStop();

        setContentView(R.layout.recording_list);
        // Runs after setContentView because it looks up the ListView to attach the adapter.
        updatePlaylist();

        stopPlay = (Button) findViewById(R.id.stopbtn);
        Log.d("Stoping", "false");

        stopPlay.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                Log.d("Stoping", "true");
                // Seeking to 0, then stopping and resetting, leaves the player idle; with
                // first_time_flag true the next play reloads current_rec from the start, and
                // removing the runnable ends the 100 ms loop.
                mp.seekTo(0);
                mp.stop();
                mp.reset();
                first_time_flag = true;
                resume_position = 0;
                seekHandler.removeCallbacks(sendUpdatetoUI);
            }
        });

        deletebtn = (Button) findViewById(R.id.delbtn);

        // Stops and resets the player before deleting and clears current_rec. On success the
        // activity restarts through its own intent so the list is reread from disk; any exception,
        // from the player or the file, is only logged and the screen stays.
        deletebtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                try {
                    File file = new File(current_rec);
                    mp.stop();
                    mp.reset();
                    first_time_flag = true;
                    current_rec = "NULL";
                    boolean deleted = file.delete();
                    if (deleted == true) {
                        finish();
                        startActivity(getIntent());
                    } else {
                        Log.d("NOT DELETED", "true");
                    }
                } catch (Exception e) {
                    Log.d("NOT DELETED", e.toString());
                }
            }
        });

        playbtn = (Button) findViewById(R.id.playbtn);

        playbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // A fresh load is needed after stop or delete because reset left the player
                // without a source; this path always plays from 0.
                if (first_time_flag) {
                    try {
                        mp.reset();
                        mp.setDataSource(current_rec);
                        mp.prepare();
                        mp.setVolume(1, 1);
                        mp.seekTo(0);
                        mp.start();
                        first_time_flag = false;
                        setupHandler();
                    } catch (IOException e) {
                        Log.d("Error in Playing", current_rec);
                        Log.d("Error in playing", e.getMessage());
                    }
                } else {
                    // Resumes from the position saved when pause was pressed or the seek bar was
                    // moved to. After a stop or a new selection this is 0.
                    mp.seekTo(resume_position);
                    mp.start();
                    setupHandler();
                }
            }

        });

        pausebtn = (Button) findViewById(R.id.pausebtn);
        Log.d("Pausing", "false");
        pausebtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // Saves the position for the next play; the update loop keeps running, and
                // LogMediaPosition leaves the UI unchanged while paused.
                if (mp.isPlaying()) {
                    Log.d("Pausing", "true");
                    mp.pause();
                    resume_position = mp.getCurrentPosition();
                    setupHandler();
                }
            }
        });

        final ListView listview = (ListView) findViewById(R.id.listView);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(final AdapterView<?> parent,
                                    final View view, final int position, final long id) {

                view.setSelected(true);
                // Tapping a row loads and starts that file at once, so a later play resumes rather
                // than reloads; resume_position is zeroed so a resume does not use the previous
                // track's spot.
                current_rec = RECORDINGS_PATH + "/"
                        + recordings.get(position);
                Log.d("CurrentREc", current_rec);
                Log.d("Started Playing", current_rec);
                try {
                    mp.reset();
                    mp.setDataSource(current_rec);
                    mp.prepare();
                    mp.setVolume(1, 1);
                    mp.seekTo(0);
                    mp.start();
                    first_time_flag = false;
                    resume_position = 0;
                    setupHandler();

                } catch (IOException e) {
                    Log.d("Error in Playing", current_rec);
                    Log.d("Error in playing", e.getMessage());
                }

                // Duration as mm:ss with hours dropped: 125000 ms gives 2 minutes minus 0 and 125
                // minus 120 seconds, so "02:05"; 3725000 ms also gives "02:05".
                mediaDuration_hms = String
                        .format("%02d:%02d",
                                TimeUnit.MILLISECONDS.toMinutes(mp.getDuration())
                                        - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(mp.getDuration())),
                                TimeUnit.MILLISECONDS.toSeconds(mp.getDuration())
                                        - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(mp.getDuration())));
                musicDuration = (TextView) findViewById(R.id.musicDuration);
                musicDuration.setText(mediaDuration_hms);
                song_name.setText(recordings.get(position));

            }
        });

        musicSeekBar = (SeekBar) findViewById(R.id.musicSeekBar);
        musicCurrentLoc = (TextView) findViewById(R.id.musicCurrentLoc);
        musicDuration = (TextView) findViewById(R.id.musicDuration);
        song_name = (TextView) findViewById(R.id.currentsongid);

        musicCurrentLoc.setText(mediaPosition_hms);
        musicDuration.setText(mediaDuration_hms);

        musicSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar s, int progress,
                                          boolean fromUser) {
                // setProgress from LogMediaPosition also fires this callback with fromUser false,
                // and only user drags should seek and move the resume point.
                if (fromUser) {
                    mp.seekTo(progress);
                    // play after a pause resumes from here
                    resume_position = progress;
                    setupHandler();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar s) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar s) {
            }
        });

        listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final AdapterView<?> parent,
                                           final View view, final int position, final long id) {

                view.setSelected(true);
                // current_rec stays the track being played, so a cancelled rename leaves delete on it.
                final String rec = RECORDINGS_PATH + "/"
                        + recordings.get(position);

                LayoutInflater li = LayoutInflater.from(context);
                View promptsView = li.inflate(R.layout.prompt, null);

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                        context);
                alertDialogBuilder.setView(promptsView);
                final EditText input = (EditText) promptsView.findViewById(R.id.userInput);
                input.setText(recordings.get(position));

                // Not cancelable, so only OK or Cancel closes the dialog.
                alertDialogBuilder
                        .setCancelable(false)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            final DialogInterface dialog,
                                            final int id) {
                                        File recordingsDir = new File(RECORDINGS_PATH);
                                        File from = new File(rec);
                                        Log.d("File from", from.toString());
                                        File to;
                                        // The name is kept as typed if it contains ".aac" anywhere
                                        // in any case ("Talk.AAC"); otherwise ".aac" is appended
                                        // ("talk" becomes "talk.aac").
                                        if (input.getText().toString().toLowerCase().contains(".aac")) {
                                            to = new File(recordingsDir, input.getText().toString());
                                        } else {
                                            to = new File(recordingsDir, input.getText().toString() + ".aac");
                                        }
                                        Log.d("File to", to.toString());
                                        Log.d("New file name", input.getText().toString());
                                        // A failed rename, or another recording's name (renameTo
                                        // would replace that file), is told.
                                        if ((to.exists() && !to.equals(from)) || !from.renameTo(to))
                                            Toast.makeText(getApplicationContext(), "Rename failed", Toast.LENGTH_SHORT).show();
                                        // Restarts whether or not the rename worked, so the list
                                        // shows the names now on disk.
                                        finish();
                                        startActivity(getIntent());
                                    }
                                }).setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            final DialogInterface dialog,
                                            final int id) {
                                        dialog.cancel();
                                    }
                                });

                AlertDialog alertD = alertDialogBuilder.create();
                alertD.show();
                return true;
            }
        });
    }

    private void setupHandler() {
        // Removing first keeps a single pending copy; posting twice would start two loops, each
        // reposting itself every 100 ms.
        seekHandler.removeCallbacks(sendUpdatetoUI);
        seekHandler.postDelayed(sendUpdatetoUI, 100);

    }

    private void LogMediaPosition() {
        // The seek bar max is the duration in ms, so progress and seekTo share one unit; at 30000
        // ms of a 60000 ms track the thumb sits halfway.
        if (mp.isPlaying()) {
            mediaPosition = mp.getCurrentPosition();

            mediaMax = mp.getDuration();
            Log.d("mediaPosition updated", "updated");
            musicSeekBar.setMax(mp.getDuration());
            musicSeekBar.setProgress(mediaPosition);
            mediaPosition_hms = String
                    .format("%02d:%02d",
                            TimeUnit.MILLISECONDS.toMinutes(mediaPosition)
                                    - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(mediaPosition)),
                            TimeUnit.MILLISECONDS.toSeconds(mediaPosition)
                                    - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(mediaPosition)));
            musicCurrentLoc.setText(mediaPosition_hms);
        }
        // Runs even when paused or stopped; once the position has reached the duration, the thumb
        // returns to 0.
        if (mp.getCurrentPosition() == mp.getDuration()) {
            musicSeekBar.setProgress(0);
        }
    }

    /* Button onclick listener */
    public void onClick(final View v) {
        // The cast requires v to be a Button. Selected and pressed state is cleared on all four
        // buttons, then only b is marked selected.
        final Button b = (Button) v;

        stopPlay.setSelected(false);
        deletebtn.setPressed(false);
        playbtn.setSelected(false);
        pausebtn.setPressed(false);

        b.setSelected(true);
        b.setPressed(false);

    }

    public void updatePlaylist() {
        // Appends the files accepted by Mp4Filter to recordings, so it expects an empty list, as
        // on a fresh activity. The adapter is set only when one or more such files exist; a
        // missing folder shows "Playlist Empty", while an existing folder with no matches shows
        // nothing.
        final File home = new File(RECORDINGS_PATH);
        ArrayAdapter<String> recordlist;
        if (home.exists()) {

            {
                if (home.listFiles(new Mp4Filter()).length > 0) {
                    for (final File file : home.listFiles(new Mp4Filter())) {
                        recordings.add(file.getName());
                        Log.d("Recordings", file.getName());
                    }
                    recordlist = new ArrayAdapter<>(this, R.layout.recording_item,
                            recordings);
                    final ListView list = (ListView) findViewById(R.id.listView);
                    list.setAdapter(recordlist);
                }
            }
        } else {
            Toast.makeText(getApplicationContext(), "Playlist Empty",
                    Toast.LENGTH_LONG).show();
        }
        Log.d("All recordings", recordings.toString());

    }

    /** Leaving the screen (back, or the restart after a delete or rename) ends the update loop and frees the player. */
    @Override
    protected void onDestroy() {
        seekHandler.removeCallbacks(sendUpdatetoUI);
        mp.release();
        super.onDestroy();
    }

    public void onSeekComplete(final MediaPlayer mediaPlayer) {
    }

    /**
     * These activity-level seek bar callbacks do nothing; the seek bar uses the anonymous listener
     * set in onCreate.
     */
    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {
    }

}
