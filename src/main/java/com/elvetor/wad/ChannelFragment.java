/*
 * Shows one channel's number, name and picture, and records through the fragment's own LibWadc
 * instance. The header values come from MainActivity's static getters when the view is built;
 * onActivityCreated then turns Wi-Fi on, creates the library object and wires the record button.
 * That button alternates between start and stop by the parity of record_count. Each stop opens a
 * naming dialog that renames the newest entry in Music/eldavan-audio, adding .aac when the name
 * lacks it. A second button opens the recordings list.
 */
package com.elvetor.wad;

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
	
	private Button btnFormat;
	
	private static final String AUDIO_RECORDER_FOLDER = "AudioRecorder";
	private static final String AUDIO_RECORDER_FILE_EXT_3GP = ".3gp";
	private static final String AUDIO_RECORDER_FILE_EXT_MP4 = ".mp4";
	private ImageView btnRecord;
	
	/**
	 * Index into output_formats and file_exts, which are kept in parallel; 0 selects MPEG-4 with
	 * the .mp4 extension.
	 */
	private int currentFormat = 0;
	private int[] output_formats = { MediaRecorder.OutputFormat.MPEG_4,
			MediaRecorder.OutputFormat.THREE_GPP };
	private String[] file_exts = { AUDIO_RECORDER_FILE_EXT_MP4,
			AUDIO_RECORDER_FILE_EXT_3GP };
	
	private LibWadc mLibWadc;
	private String channel_number;
	private String channel_name;
	private TextView channelnumber;
	private TextView channelname;
	public final static String EXTRA_MESSAGE = "com.eldavan.wad.MESSAGE";
	final Context context = getActivity();
	private String username; 
	
	private TextView recordStatus;
	private String newfilename;
	/**
	 * Click counter for the record button: even means idle, so the next click starts; odd means
	 * recording, so the next click stops.
	 */
	private int record_count=0;
	
    private MediaRecorder recorder = null;
    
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
		// The original number's text from index 8 onward is read as a 1-based channel number, so a
		// value like "Channel 3" picks picture index 2; shorter or non-numeric text throws here.
		int res = MainActivity.channelPicture.get(Integer.parseInt(num.substring(8))-1);
		image.setImageResource(res);

		
		view.findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// Pops this fragment off the back stack at once, returning to the screen below it.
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

		// Wi-Fi is switched on each time the host activity is created; the cast requires the host
		// to be MainActivity.
		WifiManager mWifiManager = (WifiManager) ((MainActivity)getActivity())
				.getSystemService(Context.WIFI_SERVICE);
		mWifiManager.setWifiEnabled(true);
		// A fresh LibWadc for this fragment, separate from MainActivity.mLibWadc, which is the one
		// CallReceiver destroys.
		mLibWadc = new LibWadc();	
		btnRecord = (ImageView) getView().findViewById(R.id.btnRecord);
		btnRecord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: the first click sees 0 and starts, the second sees 1 and stops, the
				// third sees 2 and starts again; the counter rises after the call in both
				// branches.
				if (record_count%2==0) { 
					System.out.println("in record 0"+record_count);
					btnRecord.setBackgroundResource(R.drawable.stop_recording);
					Toast.makeText(getActivity(), "Recording started..", Toast.LENGTH_SHORT)
							.show();
					recordStatus.setText("Stop");
					
					startRecording();
					record_count++;
					
				} else if (record_count%2 == 1) { 
					System.out.println("in record 1 "+record_count);
					btnRecord.setBackgroundResource(R.drawable.capture_vid_btn);
					Toast.makeText(getActivity(),"Recording stopped..",Toast.LENGTH_SHORT).show();
					recordStatus.setText("Record");
					
	                stopRecording();
					record_count++;
					
                }
			}

		});
		
		// The click listener reads recordStatus only when a click arrives, which is after this
		// assignment has run.
		recordStatus = (TextView) getView().findViewById(R.id.recordStatus);
	}
	
	/**
	 * Builds <external storage>/AudioRecorder/<current millis><ext>, creating the folder when
	 * absent; with currentFormat 0, a call at millis 1000 gives .../AudioRecorder/1000.mp4.
	 */
	private String getFilename() {
		String filepath = Environment.getExternalStorageDirectory().getPath();
		System.out.println("filepath" + filepath);
		File file = new File(filepath, AUDIO_RECORDER_FOLDER);

		if (!file.exists()) {
			file.mkdirs();
		}

		return (file.getAbsolutePath() + "/" + System.currentTimeMillis() + file_exts[currentFormat]);

	}

	/**
	 * Shows the recorder's what and extra codes as a short toast; the info listener below does the
	 * same with a "Warning" prefix.
	 */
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
	/**
	 * Recording is handed entirely to the library, which receives the application context rather
	 * than the activity.
	 */
	private void startRecording() {
		
		mLibWadc.startRecord(getActivity().getApplicationContext());
	}
	
	/**
	 * Stops the library recording, then asks for a name for the newest file in Music/eldavan-audio.
	 * The dialog can't be cancelled from outside; only its buttons close it.
	 */
	private void stopRecording() {
		// The library is told to stop before the newest entry in the recordings folder is looked
		// up for the prefill.
		mLibWadc.stopRecord();
	    
		View promptView = LayoutInflater.from(getActivity()).inflate(
				R.layout.prompt, null);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				getActivity());
		// use the prompt layout as the dialog's view
		alertDialogBuilder.setView(promptView);

		final EditText input = (EditText) promptView
				.findViewById(R.id.userInput);
		
			// preset the name of the newest recording
			String RECORDINGS_PATH= Environment.getExternalStorageDirectory().getPath()+"/Music/eldavan-audio";
	        // The field is prefilled with the name of the most recently modified file, or left
	        // empty when there is none.
	        File default_filename = getTheNewestFile(RECORDINGS_PATH);
	        String df_filename = default_filename == null ? "" : default_filename.getName();
	        Log.d("df_filename",df_filename);
			input.setText(df_filename);
				
			// setup a dialog window
		
		alertDialogBuilder
			.setCancelable(false)
			.setPositiveButton("OK",
			  new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog,int id) {
					// The typed name is also kept in newfilename; the rename below reads the text
					// from the field again.
					newfilename = input.getText().toString();
					
					String RECORDINGS_PATH= Environment.getExternalStorageDirectory().getPath()+"/Music/eldavan-audio";
			        // The newest file is looked up again when OK is pressed, so the file renamed
			        // is whichever is newest at that moment; with none there is nothing to rename.
			        File newest = getTheNewestFile(RECORDINGS_PATH);
			        if (newest == null)
			            return;
			        String file_latest = newest.toString();
			        Log.d("Returned file name",file_latest);
			        
			        File recordingsDir = new File(RECORDINGS_PATH);
			        
			        File from      = new File(file_latest);
					Log.d("File from",from.toString());
					
					File to;
					// The .aac test is a case-insensitive contains, not an ends-with: "talk"
					// becomes talk.aac, "Talk.AAC" stays as is, and "a.aac.old" also gets no
					// extension added.
					if(input.getText().toString().toLowerCase().contains(".aac"))
					{
						to = new File(recordingsDir,input.getText().toString());
					}
					else
					{
						to = new File(recordingsDir,input.getText().toString()+".aac");
					}
					
					Log.d("File to",to.toString());
					
					// In the check below, an existing different target stops the rename before
					// renameTo is tried; when the target is the source itself, renameTo still
					// runs.
					Log.d("New file name",input.getText().toString());
			        // The target is always in the same directory as the recordings. Another
			        // recording's name is refused rather than replacing that file.
			        if ((to.exists() && !to.equals(from)) || !from.renameTo(to))
			            Toast.makeText(getActivity(), "Rename failed", Toast.LENGTH_SHORT).show();
			    }
			  })
			.setNegativeButton("Cancel",
			  new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog,int id) {
			    	// cancel() closes the dialog even though it cannot be cancelled from outside;
			    	// the recording keeps its current name.
			    	dialog.cancel();
			    }
			  });
		
			// create an alert dialog
		AlertDialog alertD = alertDialogBuilder.create();
		// show() returns at once; the rename happens later, and only when OK is pressed.
		alertD.show();
		
		
	} 
	

	/**
	 * Returns the entry with the greatest lastModified. On ties, the first in listing order wins.
	 * Returns null when the directory has no entries or is missing.
	 */
	public File getTheNewestFile(String filePath) {
	    File theNewestFile = null;
	    File dir = new File(filePath);
	    // listFiles also returns subdirectories, so a recently changed folder can win over the
	    // recordings.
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
	
	/* Listen for button clicked */
	public void recordings(View view) {

		try {
			
			// open the recording list
			Log.d("1)RECORDING LIST>>>", "inside first");
			Intent intent = new Intent(getActivity(), ListRecording.class);
			Log.d("2)RECORDING LIST>>>", "inside first");
			// If a ListRecording is already in the task, everything above it is closed instead of
			// a second copy being stacked on top.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Log.d("3)RECORDING LIST>>>", "inside first");
			
			startActivity(intent);
		} catch (Exception e) {
			// Any failure to start the list, such as no matching activity, is only logged.
			Log.d("RECORDING LIST>>>", e.toString());
		}

	}
	 
	
	
}
