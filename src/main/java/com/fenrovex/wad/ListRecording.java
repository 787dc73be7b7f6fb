/*
 * Lists the recordings in a fixed external-storage folder and plays them with one shared
 * MediaPlayer. Clicking an item loads and starts that file. The Play, Pause and Stop buttons work
 * on the same player, and two fields, first_time_flag and resume_position, decide between a fresh
 * load and a resume. A Handler polls the player every 100 ms to move the seek bar and the position
 * label. Delete and rename change files on disk and then restart the activity, because the list is
 * only built in onCreate.
 */
package com.fenrovex.wad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.eldavan.libwadc.LibWadc;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The activity-level seek and seek-bar callbacks below have empty bodies; the seek bar is driven
 * by the anonymous listener set in onCreate.
 */
public class ListRecording extends Activity implements View.OnClickListener, OnSeekCompleteListener, OnSeekBarChangeListener{

	/**
	 * Computed once when the class loads; every recording path is this folder plus "/" plus a name
	 * from recordings.
	 */
	private static final String RECORDINGS_PATH = Environment.getExternalStorageDirectory().getPath() + "/Music/eldavan-audio";
	/**
	 * Holds bare file names in listFiles order. The adapter wraps this same list, so a list
	 * position indexes it directly.
	 */
	private List<String> recordings = new ArrayList<String>();
	Button stopPlay, deletebtn, playbtn, pausebtn;
	final Context context = this;
	/**
	 * Every handler shares this player. Each one resets it before setDataSource, because a data
	 * source can only be set in the Idle state.
	 */
	private MediaPlayer mp = new MediaPlayer();
	/**
	 * Full path of the last clicked recording; the literal "NULL" marks that no item has been
	 * chosen yet.
	 */
	private String current_rec = "NULL";
	private static int songEnded = 0;
	/**
	 * True means Play must load current_rec from the start; false means Play only seeks to
	 * resume_position and starts.
	 */
	private boolean first_time_flag = true;
	int mediaMax;
	TextView musicDuration, musicCurrentLoc, song_name;
	SeekBar musicSeekBar;
	int mediaPosition,intSeekPos;
	String mediaPosition_hms = "00:00";
	String mediaDuration_hms = "00:00";
	/**
	 * Milliseconds, captured by Pause and cleared by Stop.
	 */
	private int resume_position;
	String sntSeekPos;
	public static final String BROADCAST_ACTION = "PauseToPlay";
	private LibWadc mLibWadc;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLibWadc = new LibWadc();
		// Called before the layout is set, so it runs on every entry, including the restarts after
		// delete and rename.
		mLibWadc.ccnetAudioStop();
		setContentView(R.layout.recording_list);
		updatePlaylist();
		
		

		/**
		 * Stop Wadc Button
		 */
		stopPlay = (Button) findViewById(R.id.stopbtn);
		Log.d("Stoping","false");
		stopPlay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("Stoping","true");
				// Rewinds while the player still allows a seek; after reset it is Idle.
				mp.seekTo(0);
				mp.stop();
				mp.reset();
				// Forces the next Play through the full reset/setDataSource/prepare path, since
				// the player is now Idle.
				first_time_flag = true;
				resume_position = 0;
				seekHandler.removeCallbacks(sendUpdatetoUI);
			}
		});
		/**
		 * Delete Button
		 */
		deletebtn = (Button) findViewById(R.id.delbtn);
		deletebtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean del;
				try{
					File del_file = new File(current_rec);
					// The player is stopped and reset before delete, so it no longer holds the
					// file being removed.
					mp.stop();
					mp.reset();
					first_time_flag = true;
					current_rec = "NULL";
					del = del_file.delete();
					if(del){
						// Finishing and starting the same intent re-runs onCreate, the only place
						// recordings is filled.
						finish();
						startActivity(getIntent());						
					}
					else
						Log.d("NOT DELETED", "true");
				}
				catch(Exception e){
					Log.d("NOT DELETED", e.toString());			
				}
			}
		});
		/**
		 * Play Wadc Button
		 */
		playbtn = (Button) findViewById(R.id.playbtn);
		playbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taken after Stop, Delete or first launch; a failed load leaves the flag true, so
				// the next Play retries.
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
					// Resumes from the position saved at Pause.
					mp.seekTo(resume_position);
					mp.start();
					setupHandler();
				}

			}

		});

		/**
		 * Pause Wadc Button
		 */
		pausebtn = (Button) findViewById(R.id.pausebtn);
		Log.d("Pausing","false");
		pausebtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mp.isPlaying()){
					Log.d("Pausing","true");
					mp.pause();
					resume_position = mp.getCurrentPosition();
					// Keeps the UI poll scheduled while paused; LogMediaPosition skips its updates
					// when the player is not playing.
					setupHandler();
				}
			}

		});
		ListView listview = (ListView) findViewById(R.id.listView);

		listview.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				view.setSelected(true);
				current_rec = RECORDINGS_PATH + "/" + recordings.get(position);
				Log.d("CurrentREc", current_rec);

				/**
				 * Start playing
				 */

				Log.d("Started Playing", current_rec);
				// Selecting an item always restarts from zero, even if the same file was paused.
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
				
				// Formats mm:ss with hours dropped. For 125000 ms: minutes 2 − 0 = 2, seconds 125
				// − 120 = 5, giving "02:05".
				mediaDuration_hms = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(mp.getDuration())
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
		musicSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (fromUser) {
		            // Progress is in milliseconds because LogMediaPosition sets the bar's max to
		            // the duration.
		            mp.seekTo(progress);
		            setupHandler();
		        }
				
			}
			
		});
		
		
		/**
		 * Rename current file
		 */
		listview.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, final View view,
					int position, long id) {
				view.setSelected(true);
				// current_rec stays the track being played, so a cancelled rename leaves delete on it.
				final String rec = RECORDINGS_PATH + "/" + recordings.get(position);
				LayoutInflater li = LayoutInflater.from(context);
				View promptsView = li.inflate(R.layout.prompt, null);

				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						context);

				// set prompt layout to alertdialog builder
				alertDialogBuilder.setView(promptsView);

				final EditText userInput = (EditText) promptsView
						.findViewById(R.id.userInput);
				userInput.setText(recordings.get(position));
				// set dialog buttons
				alertDialogBuilder
				.setCancelable(false)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								// rename the selected recording to the entered name
								File recordingsDir = new File(RECORDINGS_PATH);
	                   			File from = new File(rec);
	                   			File to;
	                   			Log.d("File from",from.toString());  
	                   			// The check is case-insensitive and matches ".aac" anywhere, so
	                   			// "talk" becomes "talk.aac" while "Talk.AAC" is kept as typed.
	                   			if(userInput.getText().toString().toLowerCase().contains(".aac"))
	                   				to = new File(recordingsDir,userInput.getText().toString());
	                   			else                   				                    			
	                   				to = new File(recordingsDir,userInput.getText().toString()+".aac");                   			
	                   			Log.d("File to",to.toString());  
	                   			Log.d("New file name",userInput.getText().toString());
	                   			// another recording's name is refused: renameTo would replace that file
	                   			if ((to.exists() && !to.equals(from)) || !from.renameTo(to))
	                   				Toast.makeText(getApplicationContext(), "Rename failed", Toast.LENGTH_SHORT).show();
								// The activity restarts whether the rename succeeded or not.
								finish();
								startActivity(getIntent());	
							}	                   			
	                    })
						.setNegativeButton("Cancel",
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								dialog.cancel();
							}
						});
				AlertDialog alertD = alertDialogBuilder.create();
				alertD.show();
				
				return true;
			}
		});
	}
	
	
	private final Handler seekHandler = new Handler();
	
	/**
	 * Removing first leaves at most one pending post, so repeated Play/Pause/seek calls do not
	 * stack loops.
	 */
	private void setupHandler(){
		seekHandler.removeCallbacks(sendUpdatetoUI);
		seekHandler.postDelayed(sendUpdatetoUI , 100);
	}
	
	private Runnable sendUpdatetoUI = new Runnable() {
		
		@Override
		public void run() {
			LogMediaPosition();
			// Reposts itself every 100 ms with no end condition. Only the stop button's and
			// onDestroy's removeCallbacks end the loop, so it keeps ticking while paused.
			seekHandler.postDelayed(this, 100);
		}
	};
	
	/**
	 * While playing, it refreshes the bar's max and progress and the mm:ss label with the same
	 * formula used for the duration.
	 */
	private void LogMediaPosition(){
		if(mp.isPlaying()){
			mediaPosition = mp.getCurrentPosition();
			mediaMax = mp.getDuration();
			Log.d("mediaPosition updated", "updated");
			musicSeekBar.setMax(mp.getDuration());
			musicSeekBar.setProgress(mediaPosition);
			
			mediaPosition_hms = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(mediaPosition)
	                - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(mediaPosition)),
	                TimeUnit.MILLISECONDS.toSeconds(mediaPosition)
	                 - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(mediaPosition)));
			musicCurrentLoc.setText(mediaPosition_hms);
			
		}
		// Runs even when not playing: once the position equals the duration, the bar is set back
		// to zero.
		if(mp.getCurrentPosition() == mp.getDuration())
			musicSeekBar.setProgress(0);
	}
	
	

	@Override
	public void onClick(View v) {
		// Casts without checking, so it expects only Buttons. It marks the clicked one as selected
		// and clears selected or pressed state on the four buttons.
		Button button = (Button) v;
		stopPlay.setSelected(false);
		deletebtn.setPressed(false);
		playbtn.setSelected(false);
		pausebtn.setPressed(false);
		button.setSelected(true);
		button.setPressed(false);
	}

	/**
	 * updates list of all mp4 files on sdcard
	 */
	public void updatePlaylist() {

		// A missing folder shows a toast. An existing folder with no matches sets no adapter and
		// shows nothing.
		File home = new File(RECORDINGS_PATH);
		if(home.exists()){
			if (home.listFiles(new Mp4Filter()).length > 0) {
				for (File file : home.listFiles(new Mp4Filter())) {				
					recordings.add(file.getName());
					Log.d("Recordings", file.getName());

				}

				ArrayAdapter<String> recordlist = new ArrayAdapter<String>(this,
						R.layout.recording_item, recordings);

				ListView list = (ListView) findViewById(R.id.listView);
				list.setAdapter(recordlist);
			}
		}
		else{
			Toast.makeText(getApplicationContext(), "Playlist Empty", Toast.LENGTH_LONG).show();
		}
		Log.d("All recordings", recordings.toString());
	}

	@Override
	protected void onDestroy() {
		// Callbacks are removed before release so the poll never touches a released player.
		seekHandler.removeCallbacks(sendUpdatetoUI);
		mp.release();
		super.onDestroy();
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		
		
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		
		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {	
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
		
	}

}
