/*
 * Shows the server's channels in a grid backed by static parallel lists. onCreate does not fill
 * them, so the grid shows what the last prepareList call left, which is empty at first. A Handler
 * loop running from onCreate to onDestroy rereads every listed channel's levels from LibWadc each
 * 200 ms. Tapping a cell plays that channel, updates the labels and stacks ChannelFragment; Back
 * pops that fragment first and otherwise exits through SplashScreen.
 */
package com.fenrovex.wad;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.eldavan.libwadc.LibWadc;

import java.util.ArrayList;

/**
 * Main screen: RefreshFragment over the channel grid. Choosing a channel plays it and opens
 * ChannelFragment.
 */
public class MainActivity extends Activity {

	private static final int MENU_SIGN_UP = 1;
	/**
	 * Picked by channel index modulo 4, so channels 1 and 5 share the first picture.
	 */
	private static final int[] PICTURES = { R.drawable.channel1, R.drawable.channel2,
			R.drawable.channel3, R.drawable.channel4 };

	/**
	 * Static, so fragments and recreated activities share one instance; onCreate creates it only
	 * when the field is null.
	 */
	public static LibWadc mLibWadc;
	public static boolean mbServerInfo = false;
	public static int audioBufferLevel = 200;
	/** -1: no channel. */
	public static int currentChannel = -1;
	public static boolean nextFlag = false;
	public static boolean prevFlag = false;
	public static GridviewAdapter mAdapter;
	/**
	 * Indexed by channel and kept equal in length by fillLists, which the level loop relies on.
	 */
	static ArrayList<String> channelName = new ArrayList<String>();
	static ArrayList<String> channelNumber = new ArrayList<String>();
	static ArrayList<Integer> channelPicture = new ArrayList<Integer>();
	static ArrayList<Integer> channelleftLevel = new ArrayList<Integer>();
	static ArrayList<Integer> channelrightLevel = new ArrayList<Integer>();

	private final Handler levelHandler = new Handler();
	/** Keeps the meters' levels current, every 200 ms while the screen exists. */
	private final Runnable levelUpdate = new Runnable() {
		@Override
		public void run() {
			// Bounded by channelNumber's size, which fillLists keeps equal to the level lists'
			// sizes, so set stays in range; with empty lists the loop only refreshes the adapter.
			for (int i = 0; i < channelNumber.size(); i++) {
				channelleftLevel.set(i, mLibWadc.ccnetGetChannelLevel(i, 0));
				channelrightLevel.set(i, mLibWadc.ccnetGetChannelLevel(i, 1));
			}
			mAdapter.notifyDataSetChanged();
			levelHandler.postDelayed(this, 200);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// the user's details, as RegisterActivity stored them
		SharedPreferences settings = getSharedPreferences("values", MODE_PRIVATE);
		value.name = settings.getString("name", null);
		value.email = settings.getString("email", null);
		value.gender = settings.getString("gender", null);
		// Defaults to 0 when no birth year was stored.
		value.birthyear = settings.getInt("birthyear", 0);

		// The static library outlives recreation, so it is created and initialised only while the
		// field is null.
		if (mLibWadc == null) {
			mLibWadc = new LibWadc();
			mLibWadc.init(this, audioBufferLevel);
		}

		mAdapter = new GridviewAdapter(this, channelName, channelNumber, channelPicture,
				channelleftLevel, channelrightLevel);
		GridView gridView = (GridView) findViewById(R.id.gridView);
		gridView.setAdapter(mAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mLibWadc.setChannel(position);
				currentChannel = position;
				// The labels use the split getters: "7|Jazz" shows "7" and "Jazz", while a plain
				// name at index 2 shows "Channel 3" and the name itself.
				mAdapter.notifyDataSetChanged();
				((TextView) findViewById(R.id.channelNumberTextView)).setText(getChannelNumber());
				((TextView) findViewById(R.id.channelNameTextView)).setText(getChannelName());
				getFragmentManager().beginTransaction().add(R.id.container, new ChannelFragment())
						.addToBackStack(null).commit();
			}
		});

		// A restored state already holds RefreshFragment, so adding it again would duplicate it.
		if (savedInstanceState == null)
			getFragmentManager().beginTransaction().add(R.id.refreshContainer, new RefreshFragment()).commit();
		// Starts the level loop; onDestroy must remove it, or it keeps posting.
		levelHandler.post(levelUpdate);
	}

	@Override
	protected void onDestroy() {
		levelHandler.removeCallbacks(levelUpdate);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// a user who has not signed up is led to the sign-up
		if (!getSharedPreferences("values", MODE_PRIVATE).getBoolean("val", false))
			menu.add(Menu.NONE, MENU_SIGN_UP, Menu.NONE, "Sign up");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == MENU_SIGN_UP) {
			startActivity(new Intent(this, LoginActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// A stacked ChannelFragment is popped by the default handling before any exit.
		if (getFragmentManager().getBackStackEntryCount() > 0) {
			super.onBackPressed();
			return;
		}
		// leave the app through SplashScreen
		Intent intent = new Intent(this, SplashScreen.class);
		// CLEAR_TOP drops the activities above an existing SplashScreen, which then receives the
		// "Exit me" extra.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("Exit me", true);
		startActivity(intent);
		finish();
	}

	/** Refills the grid's lists for count channels from the library's channel names. */
	private static void fillLists(int count) {
		// All five lists are cleared and refilled in step, so one index names the same channel in
		// each.
		channelName.clear();
		channelNumber.clear();
		channelPicture.clear();
		channelleftLevel.clear();
		channelrightLevel.clear();
		for (int i = 0; i < count; i++) {
			channelName.add(mLibWadc.getChannelName(i));
			channelNumber.add("Channel " + (i + 1));
			channelPicture.add(PICTURES[i % PICTURES.length]);
			channelleftLevel.add(mLibWadc.ccnetGetChannelLevel(i, 0));
			channelrightLevel.add(mLibWadc.ccnetGetChannelLevel(i, 1));
		}
	}

	public static void prepareList40() {
		fillLists(40);
	}

	public static void prepareList() {
		fillLists(20);
	}

	public static void prepareList10Channels() {
		fillLists(10);
	}

	public static void prepareList8Channels() {
		fillLists(8);
	}

	public static void prepareList4Channels() {
		fillLists(4);
	}

	/** "Channel <index + 1>" of the current channel. */
	public static String getChannelNumberOrig() {
		// With no channel (-1) this yields "Channel 0".
		return "Channel " + (currentChannel + 1);
	}

	/** The current channel's number, split from a "N|name" name as GridviewAdapter does. */
	public static String getChannelNumber() {
		String name = mLibWadc.getChannelName(currentChannel);
		// Returns only the part before "|" ("7" for "7|Jazz"), without the "Channel " prefix that
		// the fallback adds.
		if (name != null && name.indexOf("|") >= 0)
			return name.substring(0, name.indexOf("|"));
		return getChannelNumberOrig();
	}

	/** The current channel's name, split from a "N|name" name as GridviewAdapter does. */
	public static String getChannelName() {
		String name = mLibWadc.getChannelName(currentChannel);
		// For "7|Jazz" this returns "Jazz"; names without "|", and null, pass through unchanged.
		if (name != null && name.indexOf("|") >= 0)
			return name.substring(name.indexOf("|") + 1);
		return name;
	}

	/** Wraps to channel ch (nextFlag set by the caller) and shows it in RefreshFragment's views. */
	public static void setnextChannel(int ch, Activity activity) {
		// The flag is cleared whether or not it was set, and ch is always taken.
		nextFlag = false;
		mLibWadc.setChannel(ch);
		// These labels use the index-based number and the unsplit name, so "7|Jazz" at index 6
		// shows "Channel 7" and "7|Jazz".
		currentChannel = ch;
		((TextView) activity.findViewById(R.id.serverNameTextView)).setText(mLibWadc.getServerName());
		((TextView) activity.findViewById(R.id.channelNumberTextView)).setText("Channel " + (currentChannel + 1));
		((TextView) activity.findViewById(R.id.channelNameTextView)).setText(mLibWadc.getChannelName(currentChannel));
	}
}
