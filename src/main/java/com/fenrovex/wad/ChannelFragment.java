package com.fenrovex.wad;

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

/**
 * Screen for one channel: shows its number, name and picture, and toggles recording through
 * LibWadc.
 */
public class ChannelFragment extends Fragment {

	private static final String AUDIO_RECORDER_FILE_EXT_3GP = ".3gp";
	private static final String AUDIO_RECORDER_FILE_EXT_MP4 = ".mp4";
	private static final String AUDIO_RECORDER_FOLDER = "AudioRecorder";

	public static final String EXTRA_MESSAGE = "com.fenrovex.wad.MESSAGE";

	private LibWadc mLibWadc;
	private ImageView btnRecord;
	private Button btnFormat;
	private TextView recordStatus, channelnumber, channelname;
	private String channel_name, channel_number, username, newfilename;
	private int record_count = 0;
	private MediaRecorder recorder = null;
	private int currentFormat = 0;

	/**
	 * output_formats and file_exts are parallel arrays indexed by currentFormat; keep their orders
	 * matching (index 0 is MPEG-4 with ".mp4").
	 */
	private int[] output_formats = { MediaRecorder.OutputFormat.MPEG_4,
			MediaRecorder.OutputFormat.THREE_GPP };
	private String[] file_exts = { AUDIO_RECORDER_FILE_EXT_MP4,
			AUDIO_RECORDER_FILE_EXT_3GP };

	final Context context = this.getActivity();

	private MediaRecorder.OnErrorListener errorListener = new MediaRecorder.OnErrorListener() {
		@Override
		public void onError(MediaRecorder mr, int what, int extra) {
			Toast.makeText(getActivity(), "Error: " + what + ", " + extra,
					Toast.LENGTH_SHORT).show();
		}
	};

	private MediaRecorder.OnInfoListener infoListener = new MediaRecorder.OnInfoListener() {
		@Override
		public void onInfo(MediaRecorder mr, int what, int extra) {
			Toast.makeText(getActivity(), "Warning: " + what + ", " + extra,
					Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.channel, container, false);
		TextView number = (TextView) view.findViewById(R.id.channelNumber);
		String num = MainActivity.getChannelNumber();
		number.setText(num);
		TextView name = (TextView) view.findViewById(R.id.channelName);
		String chname = MainActivity.getChannelName();
		name.setText(chname);
		ImageView image = (ImageView) view.findViewById(R.id.channel_image);
		num = MainActivity.getChannelNumberOrig();
		// Characters from index 8 onward must be digits giving a 1-based index into
		// channelPicture, e.g. suffix "3" picks entry 2; a shorter or non-numeric string throws.
		int res = MainActivity.channelPicture.get(
				Integer.parseInt(num.substring(8)) - 1);
		image.setImageResource(res);
		view.findViewById(R.id.backBtn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getFragmentManager().popBackStackImmediate();
					}
				});
		view.findViewById(R.id.btnRecordings).setOnClickListener(
				new View.OnClickListener() {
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
		WifiManager wifiManager = (WifiManager) ((MainActivity) getActivity())
				.getSystemService(Context.WIFI_SERVICE);
		// Wi-Fi is switched on every time the hosting activity is created.
		wifiManager.setWifiEnabled(true);
		mLibWadc = new LibWadc();
		btnRecord = (ImageView) getView().findViewById(R.id.btnRecord);
		btnRecord.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The parity of record_count holds the state: even means idle so this tap starts,
				// odd means recording so this tap stops; every tap adds one.
				if ((record_count % 2) == 0) {
					System.out.println("in record 0" + record_count);
					btnRecord.setBackgroundResource(R.drawable.stop_recording);
					Toast.makeText(getActivity(), "Recording started..",
							Toast.LENGTH_SHORT).show();
					recordStatus.setText("Stop");
					startRecording();
					record_count += 1;

				}
				// call method to stop recording
				else if ((record_count % 2) == 1) {
					System.out.println("in record 1 " + record_count);
					btnRecord.setBackgroundResource(R.drawable.capture_vid_btn);
					Toast.makeText(getActivity(), "Recording stopped..",
							Toast.LENGTH_SHORT).show();
					recordStatus.setText("Record");
					stopRecording();
					record_count += 1;
				}
			}

		});
		// Bound after the listener is set; the listener reads it only on a later tap, after this
		// line has run.
		recordStatus = (TextView) getView().findViewById(R.id.recordStatus);
	}

	/**
	 * Builds <external storage>/AudioRecorder/<current millis><ext>, creating the folder if
	 * absent; the extension follows currentFormat.
	 */
	private String getFilename() {
		String filepath = Environment.getExternalStorageDirectory().getPath(); // getting
																				// the
																				// external
																				// storage
																				// directory
		System.out.println("filepath" + filepath);
		File file = new File(filepath, AUDIO_RECORDER_FOLDER); // creating a new
																// file ( a
																// directory)

		if (!file.exists()) { // if the FOLDER doesn't exist, creates one
			file.mkdirs();
		}

		return (file.getAbsolutePath() + "/" + System.currentTimeMillis()
				+ file_exts[currentFormat]);
	}

	private void startRecording() {
		mLibWadc.startRecord(getActivity().getApplicationContext());
	}

	/**
	 * Stops recording, then asks for a new name for the newest file in Music/eldavan-audio; the
	 * prompt can't be closed by back or an outside tap.
	 */
	private void stopRecording() {
		mLibWadc.stopRecord();
		// dialog for renaming file
		LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
		final View promptView = layoutInflater.inflate(R.layout.prompt, null);
		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				getActivity());
		alertDialogBuilder.setView(promptView);
		final EditText input = (EditText) promptView
				.findViewById(R.id.userInput);
		String RECORDINGS_PATH = Environment
				.getExternalStorageDirectory().getPath()
				+ "/Music/eldavan-audio";
		File default_filename = getTheNewestFile(RECORDINGS_PATH);
		String df_filename = default_filename == null ? "" : default_filename.getName();
		Log.d("df_filename", df_filename);
		// The prompt opens prefilled with the newest file's current name, or empty with none.
		input.setText(df_filename);
		alertDialogBuilder
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// rename the newest recording to the name the user entered
						newfilename = input.getText().toString();
						String RECORDINGS_PATH =
								Environment.getExternalStorageDirectory()
										.getPath() + "/Music/eldavan-audio";
						// The newest file is looked up again when OK is pressed, so it is the
						// newest at that moment that gets renamed; with none there is nothing to rename.
						File newest = getTheNewestFile(RECORDINGS_PATH);
						if (newest == null)
							return;
						String file_latest = newest.toString();
						Log.d("Returned file name",file_latest);
						File recordingsDir = new File(RECORDINGS_PATH);
						File from = new File(file_latest);
						Log.d("File from",from.toString());
						File to;
						// ".aac" is appended unless the typed name already contains ".aac"
						// anywhere, in any case: "take1" becomes "take1.aac", "Take1.AAC" stays.
						if((input.getText().toString().toLowerCase()).contains(".aac")) {
							to = new File(recordingsDir, input.getText().toString());
						}
						else {
							to = new File(recordingsDir, input.getText().toString()
									+ ".aac");
						}
						Log.d("File to",to.toString());
						Log.d("New file name",input.getText().toString());
						// another recording's name is refused: renameTo would replace that file
						if ((to.exists() && !to.equals(from)) || !from.renameTo(to))
							Toast.makeText(getActivity(), "Rename failed", Toast.LENGTH_SHORT).show();
					}
				})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

		// create an alert dialog
		AlertDialog alertD = alertDialogBuilder.create();

		alertD.show();
	}

	/**
	 * Returns the entry with the latest modification time, or null when the directory has no
	 * entries or is missing; on equal times the earlier one in listing order wins.
	 */
	public File getTheNewestFile(String filePath) {

		File theNewestFile = null;
		File dir = new File(filePath);
		File[] files = dir.listFiles();
		if (files != null && files.length > 0) {
			/** Pick the file with the latest modification time **/
			theNewestFile = files[0];
			for (int i = 1; i < files.length; i++) {
				if (theNewestFile.lastModified() < files[i].lastModified()) {
					theNewestFile = files[i];
				}
			}
		}
		return theNewestFile;
	}

    /**
     * This function starts an activity that will display all the recordings
     *
     * @param view
     */
    public void recordings(View view) {
        try {
            Log.d("1)RECORDING LIST>>>", "inside first");
            Intent intent = new Intent(getActivity(), ListRecording.class);
            Log.d("2)RECORDING LIST>>>", "inside first");
            // If ListRecording is already in the task, the activities above it are closed instead
            // of a new copy being stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Log.d("3)RECORDING LIST>>>", "inside first");
            startActivity(intent);
        } catch (Exception e) {
            Log.d("RECORDING LIST>>>", e.toString());

        }
    }

}
