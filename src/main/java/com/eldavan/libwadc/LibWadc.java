/*
 * Wraps the native "ccastnet" library for a player that looks for a server on the network,
 * switches between its channels, plays audio and records it to files. Call init first. It turns
 * Wi-Fi on, holds a multicast lock, starts the native network side with the app's files directory
 * and a buffer level, then builds the native audio engine and player. The channel getters check
 * ccnetServerFound first and return -1, 0 or null when no server is known. destroy undoes init.
 * Recordings are timestamped .aac files in an "eldavan-audio" folder that depends on the storage
 * state.
 */
package com.eldavan.libwadc;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.text.format.Time;
import android.util.Log;

import java.io.File;

public class LibWadc {

	private static final String TAG = "LibWADC";
	private WifiManager mwifiManager;
	/**
	 * Both fields are set by init. mcLock stays null when the Wi-Fi service is unavailable, and
	 * destroy checks for that before releasing.
	 */
	private WifiManager.MulticastLock mcLock;

	
	  /* Checks if external storage is available for read and write */
	    private boolean isExternalStorageWritable() {
	        String state = Environment.getExternalStorageState();
	        // Only MEDIA_MOUNTED counts, so a read-only mount and every other state give false.
	        if (Environment.MEDIA_MOUNTED.equals(state)) {
	            return true;
	        }
	        Log.e(TAG, "External storage unavailable");
	        return false;
	    }
	    /**
	     * A failed mkdirs is only logged and the File is still returned, so callers such as
	     * startRecord must check exists() themselves.
	     */
	    private File getAudioStorageDir(Context ctx, boolean isExternal, String albumName) {
	        // Public music directory or the app's private files directory
	        File file = null;
	        if (isExternal){
	        	file = new File(Environment.getExternalStoragePublicDirectory(
	                Environment.DIRECTORY_MUSIC), albumName);
	        }else{
	        	file = new File(ctx.getFilesDir(), albumName);
	        }
	        
	        if (!file.exists()) {
	            if (!file.mkdirs()) {
	            	Log.e(TAG,"directory not created.");
	            }
	        }
	        return file;
	    }

	/**
	 * Must run before the other methods here. buffer_level goes to ccnetInit, whose native
	 * parameter names it audio_buffer_level_ms.
	 */
	public void init(Context ctx, int buffer_level) {
		
		mwifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		if ( mwifiManager != null) {
			// check to see if wifi is on, and turn it on if it's not.
			boolean wifiEnabled = mwifiManager.isWifiEnabled();

			// After asking for Wi-Fi the loop waits about one second, in ten 100 ms steps, without
			// polling the state. An interrupt only prints its trace and the loop goes on.
			if (!wifiEnabled) {
				mwifiManager.setWifiEnabled(true);
				for (int n = 0; n < 10; n++) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

			// A multicast lock lets the Wi-Fi stack deliver multicast packets to the app. It is
			// held until destroy.
			mcLock = mwifiManager.createMulticastLock("ccastnet");
			mcLock.acquire();
		}
		
		// The native side gets the app's private files directory as its data storage path.
		File f = ctx.getFilesDir();
		ccnetInit(f.getAbsolutePath(), buffer_level);
		Log.d(TAG, "level" + buffer_level);
		
		// The audio engine is created before the buffer-queue player.
		oslCreateEngine();
		oslCreateBufferQueueAudioPlayer();
	}

	/**
	 * Order: audio output is stopped first, then the network side is closed, then the audio
	 * engine; the multicast lock is released last.
	 */
	public void destroy() {
		ccnetAudioStop();
		ccnetClose();
		oslClose();
		// The isHeld check lets destroy run when init never got a lock, and a second call does not
		// release twice.
		if (mcLock != null && mcLock.isHeld())
			mcLock.release();
	}
	
	

	public boolean foundServer() {
		return ccnetServerFound();
	}

	/**
	 * Returns -1 with no server, -2 for a negative index and 0 otherwise. Audio is stopped and
	 * restarted only when num differs from the current index, so choosing 2 while on 2 leaves
	 * playback running.
	 */
	public int setChannel(int num) {
		if (!ccnetServerFound())
			return -1;
		if (num < 0)
			return -2;
		if (ccnetGetCurrentChannelIndex() != num) {
			ccnetAudioStop();
			ccnetSetChannel(num);
			ccnetAudioPlay();
		}
		return 0;
	}

	public String getChannelName(int num) {
		if (!ccnetServerFound())
			return null;
		return ccnetGetChannelName(num);
	}

	public int getCurrentChannelNumber() {
		if (!ccnetServerFound())
			return -1;
		return ccnetGetCurrentChannelIndex();
	}

	/**
	 * Gives 0 rather than -1 with no server, so a loop over the channels runs zero times.
	 */
	public int getTotalChannelCount() {
		if (!ccnetServerFound())
			return 0;
		return ccnetGetChannelCount();
	}

	public String getServerName() {
		if (!ccnetServerFound())
			return null;
		return ccnetGetServerName();
	}

	int version = 2;
	
	/**
	 * Returns -2 when the directory could not be made, otherwise ccnetStartRecord's result. The
	 * public Music folder is used only when isExternalStorageWritable reports a mounted state.
	 */
	public int startRecord(Context ctx) {
			Time now = new Time();

				boolean external = isExternalStorageWritable();
				File recordDir = getAudioStorageDir(ctx, external,"eldavan-audio");
				if (!recordDir.exists())
					return -2;
				now.setToNow();
				
				// file name is yyyyMMdd_HHmmss.aac inside the recording directory
				String filename = recordDir.getPath();
				// Adds the separator unless getPath already ends in '/'.
				if (filename.charAt(filename.length()-1) != '/')
					filename = filename + "/";
				// Time.month counts from 0, hence the +1. Month 0, day 5 at 09:07:03 become 01, 05
				// and _090703 after the four-digit year.
				filename = String.format("%s%04d%02d%02d_%02d%02d%02d.aac", filename, now.year, now.month + 1, now.monthDay, now.hour, now.minute, now.second );

				Log.d(TAG,filename);
				return ccnetStartRecord(filename);
	}

	public int stopRecord() {
		return ccnetStopRecord();
	}
	
	public long getRecordFrames(){
		return ccnetgetRecordFrames();
	}
	
	public boolean isRecording() {
		return ccnetisRecording();
	}

	/* library functions */
	public native boolean ccnetServerFound();
	public native String ccnetGetServerName();
	public native int ccnetGetCurrentChannelIndex();
	public native String ccnetGetChannelName(int idx);
	public native void ccnetSetChannel(int idx);
	public native String ccnetInit(String data_storage_path, int audio_buffer_level_ms);
	public native void ccnetAudioPlay();
	public native void ccnetAudioStop();
	public native int ccnetSetAudioBufferLevel(int val);
	public native int ccnetGetAudioBufferLevel();
	public native int ccnetConfigGetChannel();
	public native int ccnetGetChannelCount();
	public native int ccnetClose();
	public native void oslClose();
	public native void oslCreateEngine();
	public native void oslCreateBufferQueueAudioPlayer();
	public native int ccnetGetChannelLevel(int idx, int lr);
	public native void ccnetRefreshData();
	public native boolean ccnetChannelRefreshed();
	public native int ccnetStartRecord(String filename);
	public native int ccnetStopRecord();
	public native long ccnetgetRecordFrames();
	public native boolean ccnetisRecording();

	
	static {
		// Runs once when the class is initialised, so the native methods above are bound before
		// any instance exists. If the library is missing, class initialisation fails with
		// UnsatisfiedLinkError.
		System.loadLibrary("ccastnet");
	}
}
