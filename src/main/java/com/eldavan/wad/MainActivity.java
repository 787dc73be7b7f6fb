/*
 * Shows the server's channels in a grid fed by static parallel lists, which fillList rebuilds from
 * LibWadc; the library must therefore be initialised first, as onCreate does before filling. A
 * Handler loop, started in onCreate and stopped in onDestroy, refreshes the playing channel's
 * meter levels every 200 ms. Tapping a cell switches the library and currentChannel and stacks
 * ChannelFragment. The static getters and setnextChannel let other screens read and move the
 * current channel.
 */
package com.eldavan.wad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.eldavan.libwadc.LibWadc;

import java.util.ArrayList;

/**
 * Main screen: RefreshFragment over the channel grid. The channel state is static so that the
 * fragments and the adapter share it.
 */
public class MainActivity extends Activity {

	/**
	 * Static, so one instance survives activity recreation and serves the fragments; onCreate
	 * creates it only when the field is null.
	 */
	static LibWadc mLibWadc;
	static boolean mbServerInfo = false;
	/**
	 * Passed to LibWadc.init when the library is created.
	 */
	static int audioBufferLevel = 300;
	// -1: no channel
	static int currentChannel = -1;
	/**
	 * setnextChannel reads and clears this flag to choose a jump over a one-step move.
	 */
	static boolean nextFlag = false;
	static boolean prevFlag = false;

	static GridviewAdapter mAdapter;
	/**
	 * The five lists are indexed by channel and kept the same length by fillList; the adapter
	 * reads them by position.
	 */
	static ArrayList<String> channelName = new ArrayList<String>();
	static ArrayList<String> channelNumber = new ArrayList<String>();
	static ArrayList<Integer> channelPicture = new ArrayList<Integer>();
	static ArrayList<Integer> channelLeftLevel = new ArrayList<Integer>();
	static ArrayList<Integer> channelRightLevel = new ArrayList<Integer>();

	/**
	 * Cycled by channel index: channel 5 (i = 4) takes 4 % 4 = 0, the first picture.
	 */
	private static final int[] PICTURES = { R.drawable.channel1, R.drawable.channel2,
			R.drawable.channel3, R.drawable.channel4 };
	private static final int LEVEL_PERIOD_MS = 200;

	private final Handler levelHandler = new Handler();
	// keeps the playing channel's meters current
	private final Runnable levelUpdater = new Runnable() {
		@Override
		public void run() {
			// Skips the update while no channel is chosen (-1) or currentChannel lies past the
			// lists, but still reschedules.
			if (currentChannel >= 0 && currentChannel < channelLeftLevel.size()) {
				channelLeftLevel.set(currentChannel, mLibWadc.ccnetGetChannelLevel(currentChannel, 0));
				channelRightLevel.set(currentChannel, mLibWadc.ccnetGetChannelLevel(currentChannel, 1));
				mAdapter.notifyDataSetChanged();
			}
			// Re-posting keeps the loop alive until onDestroy removes it.
			levelHandler.postDelayed(this, LEVEL_PERIOD_MS);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Initialising only while the field is null keeps a recreated activity from creating a
		// second library instance.
		if (mLibWadc == null) {
			mLibWadc = new LibWadc();
			mLibWadc.init(this, audioBufferLevel);
		}

		SharedPreferences settings = getSharedPreferences("values", Context.MODE_PRIVATE);
		value.name = settings.getString("name", null);
		value.email = settings.getString("email", null);
		value.gender = settings.getString("gender", null);
		// RegisterActivity selects value.birthyear in its 1900..2015 spinner
		value.birthyear = settings.getInt("birthyear", 1990);

		// Filling only when empty keeps a longer list, chosen through the other prepareList
		// methods, across recreation.
		if (channelNumber.isEmpty())
			prepareList4Channels();
		mAdapter = new GridviewAdapter(this, channelName, channelNumber, channelPicture,
				channelLeftLevel, channelRightLevel);
		GridView gridView = (GridView) findViewById(R.id.gridView);
		gridView.setAdapter(mAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				mLibWadc.setChannel(position);
				currentChannel = position;
				mAdapter.notifyDataSetChanged();
				getFragmentManager().beginTransaction().add(R.id.container, new ChannelFragment())
						.addToBackStack(null).commit();
			}
		});

		// After recreation the FragmentManager restores RefreshFragment itself, so adding it again
		// would stack a second one.
		if (savedInstanceState == null)
			getFragmentManager().beginTransaction().add(R.id.refreshContainer, new RefreshFragment()).commit();

		// Until "val" is stored as true, every creation shows this prompt, rotations included.
		if (!settings.getBoolean("val", false)) {
			new AlertDialog.Builder(this).setMessage("Sign up to use all of the app")
					.setPositiveButton("Sign up", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startActivity(new Intent(MainActivity.this, LoginActivity.class));
						}
					}).setNegativeButton("Later", null).show();
		}

		levelHandler.post(levelUpdater);
	}

	@Override
	protected void onDestroy() {
		// Without this removal the runnable would keep posting and hold this activity after it is
		// gone.
		levelHandler.removeCallbacks(levelUpdater);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// back on the grid leaves the app through SplashScreen's "Exit me"
		if (keyCode == KeyEvent.KEYCODE_BACK && getFragmentManager().getBackStackEntryCount() == 0) {
			Intent intent = new Intent(MainActivity.this, SplashScreen.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("Exit me", true);
			startActivity(intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public static void prepareList40() {
		fillList(40);
	}

	public static void prepareList() {
		fillList(20);
	}

	public static void prepareList10Channels() {
		fillList(10);
	}

	public static void prepareList8Channels() {
		fillList(8);
	}

	public static void prepareList4Channels() {
		fillList(4);
	}

	/**
	 * Clears all five lists before adding to them in step, so index i means the same channel in
	 * each.
	 */
	private static void fillList(int count) {
		channelName.clear();
		channelNumber.clear();
		channelPicture.clear();
		channelLeftLevel.clear();
		channelRightLevel.clear();
		for (int i = 0; i < count; i++) {
			channelName.add(mLibWadc.getChannelName(i));
			channelNumber.add("Channel " + (i + 1));
			channelPicture.add(PICTURES[i % PICTURES.length]);
			channelLeftLevel.add(mLibWadc.ccnetGetChannelLevel(i, 0));
			channelRightLevel.add(mLibWadc.ccnetGetChannelLevel(i, 1));
		}
	}

	// "N|name" gives "Channel N", as GridviewAdapter shows it
	public static String getChannelNumber() {
		// A name "7|Jazz" gives "Channel 7"; a name without "|", or null, falls back to the index.
		String name = mLibWadc.getChannelName(currentChannel);
		if (name != null && name.indexOf("|") >= 0)
			return "Channel " + name.substring(0, name.indexOf("|"));
		return getChannelNumberOrig();
	}

	/**
	 * For "7|Jazz" this returns "Jazz"; other names come back unchanged, null included.
	 */
	public static String getChannelName() {
		String name = mLibWadc.getChannelName(currentChannel);
		if (name != null && name.indexOf("|") >= 0)
			return name.substring(name.indexOf("|") + 1);
		return name;
	}

	public static String getChannelNumberOrig() {
		// With no channel (-1) this gives "Channel 0".
		return "Channel " + (currentChannel + 1);
	}

	/**
	 * Same as RefreshFragment's: with nextFlag set, jumps to ch and clears the flag, else steps one
	 * channel on. Shows the result in RefreshFragment's labels.
	 */
	public static void setnextChannel(int ch, Activity activity) {
		if (nextFlag) {
			nextFlag = false;
			mLibWadc.setChannel(ch);
			currentChannel = ch;
		} else {
			// Otherwise moves one up and ignores ch: currentChannel 3 becomes 4.
			mLibWadc.setChannel(currentChannel + 1);
			currentChannel++;
		}
		((TextView) activity.findViewById(R.id.serverNameTextView)).setText(mLibWadc.getServerName());
		((TextView) activity.findViewById(R.id.channelNumberTextView)).setText(getChannelNumber());
		((TextView) activity.findViewById(R.id.channelNameTextView)).setText(getChannelName());
	}
}
