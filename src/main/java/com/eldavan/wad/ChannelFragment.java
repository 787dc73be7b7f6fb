/*
 * Shows one channel's number, name and picture, and lets the user record it, rename the result and
 * open the recordings list. The header values come from MainActivity's static getters. Each tap on
 * the record button alternates between starting and stopping a recording through the fragment's
 * own LibWadc instance. After a stop, a dialog offers the newest file in the external
 * Music/eldavan-audio folder for renaming and adds .aac when the name lacks it.
 */
package com.eldavan.wad;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldavan.libwadc.LibWadc;

import java.io.File;

public class ChannelFragment extends Fragment {
	public final static String EXTRA_MESSAGE = "com.eldavan.wad.MESSAGE";
	private LibWadc mLibWadc;
	private TextView channelnumber;
	private TextView channelname;
	/**
	 * Tap counter: an even value means the next tap starts recording, an odd value means it stops.
	 */
	private int record_count = 0;
	private Button btnFormat;
	private ImageView btnRecord;
	private TextView recordStatus;
	private String channel_number;
	private String channel_name;
	private String newfilename;
	private String username;
	
	
	final Context context = this.getActivity();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	
		
		View view = inflater.inflate(R.layout.channel, container, false);
		// get channel info
		TextView number = (TextView) view.findViewById(R.id.channelNumber);
		String num = MainActivity.getChannelNumber();
		number.setText(num);
		
		TextView name = (TextView) view.findViewById(R.id.channelName);
		String chname = MainActivity.getChannelName();
		name.setText(chname);
		
		ImageView image = (ImageView) view.findViewById(R.id.channel_image);
		num = MainActivity.getChannelNumberOrig();
		// substring(8) drops the first eight characters, so a value such as "Channel 3" gives 3
		// and list index 2 in MainActivity.channelPicture. A shorter or non-numeric value throws.
		int res = MainActivity.channelPicture.get(Integer.parseInt(num.substring(8)) - 1);
		image.setImageResource(res);
		
		
		View backBtn = view.findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Pops the top back-stack entry at once, returning to what was shown before this
				// fragment.
				getFragmentManager().popBackStackImmediate();
				
			}
		});
	
		view.findViewById(R.id.btnRecordings).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				recordings(v);
			}
		});
		
		return view;
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		
        // Wi-Fi is switched on every time the fragment's activity is created.
        WifiManager wifi = (WifiManager)((MainActivity) getActivity()).getSystemService(Context.WIFI_SERVICE);

        wifi.setWifiEnabled(true);

    	// The start and stop recording calls below go through this new instance, not through
    	// MainActivity's.
    	mLibWadc = new LibWadc();
		
		btnRecord = (ImageView) getView().findViewById(R.id.btnRecord);
		btnRecord
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The even branch starts and the odd branch stops, and both advance the
						// counter, so taps alternate. recordStatus is looked up after this
						// listener is set, which works because a tap can only arrive after this
						// method returns.
						if (record_count %2 == 0){
							System.out.println("in record 0" + record_count);
							btnRecord.setBackgroundResource(R.drawable.stop_recording);
							Toast.makeText(getActivity(), "Recording started..", Toast.LENGTH_SHORT).show();
							recordStatus.setText("Stop");
							
							startRecording();
							
							record_count++;
							}
						else if (record_count %2 == 1){
							
							System.out.println("in record 1 "+ record_count);
							btnRecord.setBackgroundResource(R.drawable.capture_vid_btn);
							Toast.makeText(getActivity(), "Recording stopped..", Toast.LENGTH_SHORT).show();
							recordStatus.setText("Record");
							
							stopRecording();
							
							record_count++;
						}
					}
				});
		
		recordStatus = (TextView) getView().findViewById(R.id.recordStatus);
		
	}

	private static final String AUDIO_RECORDER_FOLDER = "AudioRecorder";
	private MediaRecorder recorder = null;
	/**
	 * Index 0 selects MPEG_4 in output_formats and ".mp4" in file_exts. The two arrays are matched
	 * by index.
	 */
	private int currentFormat = 0;
	private int[] output_formats = { MediaRecorder.OutputFormat.MPEG_4,
			MediaRecorder.OutputFormat.THREE_GPP };
	private String[] file_exts = { AUDIO_RECORDER_FILE_EXT_MP4,
			AUDIO_RECORDER_FILE_EXT_3GP };

	/**
	 * Both listeners only show a toast with the what and extra codes they receive.
	 */
	private MediaRecorder.OnErrorListener errorListener = new MediaRecorder.OnErrorListener() {
		@Override
		public void onError(MediaRecorder mr, int what, int extra) {
			Toast.makeText(getActivity(), "Error: " + what + ", " + extra, Toast.LENGTH_SHORT)
					.show();
		}
	};

	private MediaRecorder.OnInfoListener infoListener = new MediaRecorder.OnInfoListener() {
		@Override
		public void onInfo(MediaRecorder mr, int what, int extra) {
			Toast.makeText(getActivity(), "Warning: " + what + ", " + extra, Toast.LENGTH_SHORT)
					.show();
		}
	};

	public void recordings(View view) {
		try {
			Log.d("1)RECORDING LIST>>>", "inside first");
			Intent intent = new Intent(getActivity(), ListRecording.class);
			Log.d("2)RECORDING LIST>>>", "inside first");

			// With CLEAR_TOP, if ListRecording is already in the task, the activities above it are
			// closed rather than another copy being stacked on top.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Log.d("3)RECORDING LIST>>>", "inside first");

			startActivity(intent);
		} catch (Exception e) {
			// A failure to start the list screen is only logged.
			Log.d("RECORDING LIST>>>", e.toString());
		}

	}

	private static final String AUDIO_RECORDER_FILE_EXT_3GP = ".3gp";
	private static final String AUDIO_RECORDER_FILE_EXT_MP4 = ".mp4";

	private String getFilename(){
		String filepath = Environment.getExternalStorageDirectory().getPath();
		System.out.println("filepath" +filepath);
		File file = new File(filepath,AUDIO_RECORDER_FOLDER);

		if (!file.exists()) {
			file.mkdirs();
		}

		// Gives a path such as <external root>/AudioRecorder/<millis>.mp4: the milliseconds since
		// the epoch plus the current format's extension.
		return (file.getAbsolutePath() + "/" + System.currentTimeMillis() + file_exts[currentFormat]);
	}

	private void startRecording() {
		mLibWadc.startRecord(this.getActivity().getApplicationContext());
	}

	private void stopRecording() {
		// Native recording is stopped before the newest file is looked up, so the finished
		// recording is normally the file the dialog offers.
		mLibWadc.stopRecord();



		LayoutInflater layoutInflaterAndroid = LayoutInflater.from(getActivity());
		View promptView = layoutInflaterAndroid.inflate(R.layout.prompt, null);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		alertDialogBuilder.setView(promptView);

		final EditText input = (EditText) promptView.findViewById(R.id.userInput);

		// Matches the external Music/eldavan-audio folder that LibWadc.startRecord uses when
		// storage is mounted.
		String RECORDINGS_PATH = Environment.getExternalStorageDirectory().getPath() + "/Music/eldavan-audio";

		// Prefills the dialog with the name of the newest file in that directory, or leaves it
		// empty when there is none (getTheNewestFile returns null).
		final File default_filename = getTheNewestFile(RECORDINGS_PATH);
		String df_filename = default_filename == null ? "" : default_filename.getName();
		Log.d("df_filename", df_filename);
		input.setText(df_filename);
		// Not cancelable, so the dialog closes only through OK or Cancel.
		alertDialogBuilder.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener(){

			@Override
			public void onClick(final DialogInterface dialog, final int id){

				// get user input and set it to result
				newfilename = input.getText().toString();

				String RECORDINGS_PATH = Environment.getExternalStorageDirectory().getPath() + "/Music/eldavan-audio";

				// The newest file is looked up again when OK is pressed. A file created while the
				// dialog was open would be the one renamed. With none left there is nothing to rename.
				File newest = getTheNewestFile(RECORDINGS_PATH);
				if (newest == null)
					return;
				String file_latest = newest.toString();

				Log.d("Returned file name", file_latest);
				File recordingsDir = new File(RECORDINGS_PATH);

				// the most recently recorded file
				final File from = new File(file_latest);
				Log.d("File from", from.toString());

				// A name that contains .aac anywhere, in any case, is used as typed. Otherwise
				// .aac is appended, so "talk" becomes "talk.aac" and "Talk.AAC" stays as it is.
				final File to;
				//set the new renamed file
				if(input.getText().toString().toLowerCase().contains(".aac"))
			    to = new File(recordingsDir,input.getText().toString());
			    else
			    to = new File(recordingsDir,input.getText().toString()+".aac");
				Log.d("File to", to.toString());
				Log.d("New file name", input.getText().toString());

				// If the rename fails, or the name is another recording's (renameTo would replace
				// that file), the file keeps its recorded name and the user is told.
				if ((to.exists() && !to.equals(from)) || !from.renameTo(to))
					Toast.makeText(getActivity(), "Rename failed", Toast.LENGTH_SHORT).show();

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

	}

	// get the most recently modified file in the given directory

	public  File getTheNewestFile(String filePath) {

		// Picks the file with the latest lastModified. On a tie, the one listed first wins.
		// Returns null for an empty or missing directory.
		File theNewestFile = null;
		File dir = new File(filePath);
		File[] files = dir.listFiles();

		if (files != null && files.length > 0) {
			theNewestFile = files[0];
			for (int i = 1; i < files.length; i++) {
				if (theNewestFile.lastModified() < files[i].lastModified()) {
					theNewestFile = files[i];
				}
			}
		}
		return theNewestFile;
	}

}
