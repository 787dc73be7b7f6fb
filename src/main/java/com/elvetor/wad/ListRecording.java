/*
 * Lists the recordings found in one folder under external storage and plays them through a single
 * shared MediaPlayer. Tapping a list item prepares and starts that file at once, and the play,
 * pause and stop buttons then act on the same player through the shared fields current_rec,
 * first_time_flag and resume_position. While playback runs, a Handler loop wakes every 100 ms to
 * move the seek bar and the elapsed-time label, and a user drag on the seek bar moves the player.
 * A long press opens a rename dialog. Both rename and a successful delete restart the activity so
 * that the list is rebuilt from disk.
 */
package com.elvetor.wad;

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

public class ListRecording extends Activity implements View.OnClickListener,
        MediaPlayer.OnSeekCompleteListener, SeekBar.OnSeekBarChangeListener {

    public static final String BROADCAST_ACTION = "PauseToPlay";
    private List<String> recordings = new ArrayList<String>();
    /**
     * Computed once when the class loads. It is the folder that gets listed, the prefix of
     * current_rec and the target folder for renames.
     */
    private static final String RECORDINGS_PATH =
            Environment.getExternalStorageDirectory().getPath() + "/Music/eldavan-audio";
    /**
     * Holds the activity in a final field so that the anonymous listeners can hand it to
     * LayoutInflater and AlertDialog.Builder.
     */
    final Context context = this;
    Button stopPlay, playbtn, pausebtn, deletebtn;
    /**
     * One player is shared by every control and by the update loop, and onDestroy releases it.
     */
    private MediaPlayer mp = new MediaPlayer();
    /**
     * Full path of the recording last tapped. It holds the literal "NULL" until an item is tapped
     * and again after a delete, and play and delete use whatever it holds.
     */
    private String current_rec = "NULL";
    /**
     * True means the next play must reset and prepare the player from current_rec. False means it
     * resumes from resume_position. Stop and delete set it back to true.
     */
    private boolean first_time_flag = true;
    private static int songEnded = 0;
    /**
     * Position in ms saved on pause and on a seek by the user, and used by play to resume. Stop and
     * the end of the track set it to 0.
     */
    private int resume_position;
    TextView musicCurrentLoc, musicDuration, song_name;
    private LibWadc mLibWadc;

    SeekBar musicSeekBar; // music timeline SeekBar
    int mediaPosition; // to track media position, later used by handler to
                       // sync with seekBar
    int intSeekPos;
    int mediaMax; // saves the length of our song
    String sntSeekPos;
    String mediaPosition_hms = "00:00"; // holds current position formatted as
                                        // mm:ss
    String mediaDuration_hms = "00:00"; // holds current duration formatted as
                                        // mm:ss

    private final Handler seekHandler = new Handler(); // schedules periodic
                                                       // updates of the song
                                                       // position
    private Runnable sendUpdatetoUI = new Runnable() {
        // Posts itself again after each run, so once started it repeats about every 100 ms until
        // removeCallbacks is called in stop, in onDestroy or in setupHandler.
        public void run() {
            LogMediaPosition(); // this function gets the current position
            // Re-run again in 100 milliseconds
            seekHandler.postDelayed(this, 100);
            // runs on the main ui thread so seekbar updates can be made without
            // error
        }
    };

    /**
     * Removes any pending run before posting a new one, so repeated play, pause or seek calls
     * leave at most one loop scheduled on the main thread.
     */
    private void setupHandler() {
        seekHandler.removeCallbacks(sendUpdatetoUI);
        seekHandler.postDelayed(sendUpdatetoUI, 100);
        // call the runnable
        // after 100 milliseconds
    }
    /**
     * Refreshes the seek bar and time label only while playing. The end-of-track check below runs
     * on every tick, including while paused.
     */
    private void LogMediaPosition() {
        if (mp.isPlaying()) {
            mediaPosition = mp.getCurrentPosition(); // get the current positon
            mediaMax = mp.getDuration(); // get the total length of the song
            Log.d("mediaPosition updated", "updated");
            musicSeekBar.setMax(mp.getDuration()); // needed for the seekbar
            musicSeekBar.setProgress(mediaPosition); // moving the seek bar

            // Prints minutes within the hour and seconds within the minute. For example, 125,300
            // ms gives 2 minutes minus 0 and 125 seconds minus 120, so "02:05". At 3,725,000 ms
            // the hour is dropped: 62 minus 60 minutes, so it also shows "02:05".
            mediaPosition_hms = String.format("%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(mediaPosition)
                            - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS
                                    .toHours(mediaPosition)),
                    TimeUnit.MILLISECONDS.toSeconds(mediaPosition)
                            - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
                                    .toMinutes(mediaPosition)));
            musicCurrentLoc.setText(mediaPosition_hms);
        }
        // When the position has reached the duration, the bar and resume_position go back to 0, so
        // the next resume through play starts from the beginning.
        if (mp.getCurrentPosition() == mp.getDuration()) {
            musicSeekBar.setProgress(0);
            resume_position = 0;
        } // resets the seekbar and the resume position when song completes
    }
    @Override
    public void onClick(View v) {
        // Casts without checking, so the view must be a Button. Clears the selected or pressed
        // state of all four buttons and then marks only the clicked one as selected.
        Button button = (Button) v;
        stopPlay.setSelected(false);
        deletebtn.setPressed(false);
        playbtn.setSelected(false);
        pausebtn.setPressed(false);
        button.setSelected(true);
        button.setPressed(false);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLibWadc = new LibWadc();
        mLibWadc.ccnetAudioStop();
        setContentView(R.layout.recording_list);
        // Must come after setContentView, because updatePlaylist finds the ListView by id.
        updatePlaylist();
        stopPlay = (Button) findViewById(R.id.stopbtn);
        Log.d("Stoping", "false");
        stopPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("Stoping", "true");
                // Rewinds before stop, while the player still allows a seek.
                resume_position = 0;
                mp.seekTo(resume_position);
                mp.stop();
                mp.reset();
                // Makes the next press of play reset the player and prepare current_rec again,
                // since a stopped and reset player cannot simply be started.
                first_time_flag = true;
                seekHandler.removeCallbacks(sendUpdatetoUI);
            }
        });
        deletebtn = (Button) findViewById(R.id.delbtn);
        deletebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The player is stopped and reset before the file is deleted. The selection is
                // cleared before the result is known, so even when deletion fails, no recording
                // stays selected. On success the activity finishes and starts itself again with
                // its own intent, and the new instance lists the folder afresh.
                try {
                    File delete = new File(current_rec);
                    mp.stop();
                    mp.reset();
                    first_time_flag = true;
                    current_rec = "NULL";
                    boolean deleted = delete.delete();
                    if (deleted) {
                        finish();
                        startActivity(getIntent());
                    } else
                        Log.d("NOT DELETED", "true");
                } catch (Exception e) {
                    Log.d("NOT DELETED", e.toString());
                }
            }
        });
        playbtn = (Button) findViewById(R.id.playbtn);
        playbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first branch prepares current_rec from the start, just as a list tap does,
                // but leaves the duration label alone. The second branch resumes: after a pause at
                // 42,000 ms, resume_position is 42000, so the player seeks there and starts.
                if (first_time_flag) {
                    try {
                        mp.reset();
                        mp.setDataSource(current_rec);
                        mp.prepare();
                        mp.setVolume(1f, 1f);
                        mp.seekTo(0);
                        mp.start();
                        first_time_flag = false;
                        setupHandler();
                    } catch (IOException e) {
                        Log.d("Error in Playing", current_rec);
                        Log.d("Error in playing", e.getMessage());
                    }
                } else {
                    mp.seekTo(resume_position);
                    mp.start();
                    setupHandler();
                }
            }
        });
        pausebtn = (Button) findViewById(R.id.pausebtn);
        Log.d("Pausing", "false");
        pausebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard means a second press while paused cannot overwrite the saved position.
                // The loop is rescheduled rather than removed, so it keeps running while paused.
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
            @Override
            public void onItemClick(AdapterView<?> a, View v, int i, long id) {
                v.setSelected(true);
                current_rec = RECORDINGS_PATH + "/" + recordings.get(i);
                Log.d("CurrentREc", current_rec);
                Log.d("Started Playing", current_rec);
                try {
                    mp.reset();
                    mp.setDataSource(current_rec);
                    mp.prepare();
                    mp.setVolume(1f, 1f);
                    mp.seekTo(0);
                    mp.start();
                    // Set to false so that play after a later pause resumes instead of preparing
                    // the file again.
                    first_time_flag = false;
                    setupHandler();
                } catch (IOException e) {
                    Log.d("Error in Playing", current_rec);
                    Log.d("Error in playing", e.getMessage());
                    Toast.makeText(getApplicationContext(), "Error in Playing",
                            Toast.LENGTH_SHORT).show();
                    // Returns before the labels are updated, so after a failed prepare, the
                    // duration and name still show the previous track.
                    return;
                }
                // Uses the same minutes-and-seconds arithmetic as the position label. For example,
                // a duration of 185,000 ms shows "03:05".
                mediaDuration_hms = String.format(
                        "%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(mp.getDuration())
                                - TimeUnit.HOURS
                                        .toMinutes(TimeUnit.MILLISECONDS
                                                .toHours((mp.getDuration()))),
                        TimeUnit.MILLISECONDS.toSeconds(mp.getDuration())
                                - TimeUnit.MINUTES
                                        .toSeconds(TimeUnit.MILLISECONDS
                                                .toMinutes(mp.getDuration())));
                musicDuration = (TextView) findViewById(R.id.musicDuration);
                musicDuration.setText(mediaDuration_hms);
                // song_name is assigned further down in onCreate, which finishes before any tap
                // can be delivered.
                song_name.setText(recordings.get(i));

            }

        });
        musicSeekBar = (SeekBar) findViewById(R.id.musicSeekBar);

        musicCurrentLoc = (TextView) findViewById(R.id.musicCurrentLoc);
        musicDuration = (TextView) findViewById(R.id.musicDuration);
        song_name = (TextView) findViewById(R.id.currentsongid);

        musicCurrentLoc.setText(mediaPosition_hms);
        musicDuration.setText(mediaDuration_hms);
        musicSeekBar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }
                    @Override
                    public void onProgressChanged(SeekBar seekBar,
                            int progress, boolean fromUser) {
                        // LogMediaPosition calls setProgress on every tick, and that also fires
                        // this callback with fromUser false. The check stops those programmatic
                        // updates from seeking the player back to its own position.
                        if (fromUser) {
                            mp.seekTo(progress);
                            // Saving the dragged position means play after a pause resumes from
                            // the spot the user dragged to.
                            resume_position = progress;
                            setupHandler();
                        }
                    }
                });

        // Returns true so that the long press is consumed and the item-click listener, which would
        // start playback, does not fire as well.
        listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(android.widget.AdapterView<?> av,
                    View v, final int i, long id) {
                v.setSelected(true);
                // current_rec stays the track being played, so a cancelled rename leaves delete on it.
                final String rec = RECORDINGS_PATH + "/" + recordings.get(i);
                LayoutInflater li = LayoutInflater.from(context);
                View promptsView = li.inflate(R.layout.prompt, null);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                        context);

                // set prompt layout to alertdialog builder
                alertDialogBuilder.setView(promptsView);

                final EditText input = (EditText) promptsView
                        .findViewById(R.id.userInput);
                // The field starts out filled with the current file name, extension included, so
                // accepting it unchanged renames the file to itself.
                input.setText(recordings.get(i));
                // set dialog message
                alertDialogBuilder
                        .setCancelable(false)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int id) {
                                        // rename the recording to the name
                                        // the user entered
                                        File recordingsDir = new File(RECORDINGS_PATH);
                                        File from = new File(rec);
                                        Log.d("File from", from.toString());
                                        File to;
                                        // The check is a case-insensitive substring test. For
                                        // example, "Talk.AAC" is kept as typed, "talk" becomes
                                        // "talk.aac", and "my.aac.old" is kept unchanged because
                                        // it contains ".aac" somewhere.
                                        if (input.getText().toString()
                                                .toLowerCase().contains(".aac")) {
                                            to = new File(recordingsDir, input
                                                    .getText().toString());
                                        } else
                                            to = new File(recordingsDir, input
                                                    .getText().toString()
                                                    + ".aac");
                                        Log.d("File to", to.toString());
                                        Log.d("New file name", input.getText()
                                                .toString());
                                        // The activity restarts whatever renameTo returns, so the
                                        // list is always reloaded from disk. Another recording's
                                        // name is refused rather than replacing that file.
                                        if ((to.exists() && !to.equals(from)) || !from.renameTo(to))
                                            Toast.makeText(getApplicationContext(), "Rename failed",
                                                    Toast.LENGTH_SHORT).show();
                                        finish();
                                        startActivity(getIntent());
                                    }
                                })
                        .setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int id) {
                                        dialog.cancel();
                                    }
                                });

                // create alert dialog
                AlertDialog alertD = alertDialogBuilder.create();

                // show it
                alertD.show();

                return true;
            }
        });
    }

    /**
     * Appends to recordings without clearing it first, so it depends on running once per activity
     * instance; every restart creates a fresh, empty list. A toast appears only when the folder is
     * missing, and a folder with no matching files leaves the list without an adapter.
     */
    public void updatePlaylist() {
        File home = new File(RECORDINGS_PATH);
        if (home.exists()) {
            if (home.listFiles(new Mp4Filter()).length > 0) {
                for (File file : home.listFiles(new Mp4Filter())) {
                    recordings.add(file.getName());
                    Log.d("Recordings", file.getName());
                }
                // The adapter wraps the recordings list itself, so the positions the list
                // listeners receive are indexes into recordings.
                ArrayAdapter<String> recordlist = new ArrayAdapter<String>(
                        this, R.layout.recording_item, recordings);
                ListView list = (ListView) findViewById(R.id.listView);
                list.setAdapter(recordlist);
            }
        } else
            Toast.makeText(getApplicationContext(), "Playlist Empty",
                    Toast.LENGTH_LONG).show();
        Log.d("All recordings", recordings.toString());
    }
    /**
     * These interface methods have empty bodies. The seek bar's behaviour comes from the anonymous
     * listener registered in onCreate.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
    }
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
    @Override
    public void onSeekComplete(MediaPlayer mp) {
    }
    @Override
    protected void onDestroy() {
        // Ends the update loop and frees the player, so neither outlives the screen.
        seekHandler.removeCallbacks(sendUpdatetoUI);
        mp.release();
        super.onDestroy();
    }

}
