package com.elvetor.wad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.eldavan.libwadc.LibWadc;

import java.util.ArrayList;

/**
 * Main screen: RefreshFragment on top of the grid of the server's channels. Choosing a channel
 * plays it and opens ChannelFragment.
 */
public class MainActivity extends Activity {

	public static LibWadc mLibWadc;
	public static boolean mbServerInfo = false;
	public static int audioBufferLevel = 300;
	// -1: no current channel
	public static int currentChannel = -1;
	public static boolean nextFlag = false;
	public static boolean prevFlag = false;
	public static GridviewAdapter mAdapter;

	// parallel lists read by GridviewAdapter
	public static ArrayList<String> channelName = new ArrayList<String>();
	public static ArrayList<String> channelNumber = new ArrayList<String>();
	public static ArrayList<Integer> channelPicture = new ArrayList<Integer>();
	public static ArrayList<Integer> channelleftLevel = new ArrayList<Integer>();
	public static ArrayList<Integer> channelrightLevel = new ArrayList<Integer>();

	private static final int[] PICTURES = { R.drawable.channel1,
			R.drawable.channel2, R.drawable.channel3, R.drawable.channel4 };
	private static final int MENU_SIGN_UP = 1;
	private static final int LEVEL_PERIOD_MS = 200;

	private final Handler levelHandler = new Handler();
	// Keeps the meters current from the library, as long as the screen is in front.
	private final Runnable levelUpdate = new Runnable() {
		@Override
		public void run() {
			for (int i = 0; i < channelleftLevel.size(); i++) {
				channelleftLevel.set(i, mLibWadc.ccnetGetChannelLevel(i, 0));
				channelrightLevel.set(i, mLibWadc.ccnetGetChannelLevel(i, 1));
			}
			mAdapter.notifyDataSetChanged();
			levelHandler.postDelayed(this, LEVEL_PERIOD_MS);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// the user as RegisterActivity stored it
		SharedPreferences settings = getSharedPreferences("values", Context.MODE_PRIVATE);
		value.name = settings.getString("name", null);
		value.email = settings.getString("email", null);
		value.gender = settings.getString("gender", null);
		// 1900 is the first year RegisterActivity's spinner offers
		value.birthyear = settings.getInt("birthyear", 1900);

		mLibWadc = new LibWadc();
		mLibWadc.init(this, audioBufferLevel);

		prepareList4Channels();
		mAdapter = new GridviewAdapter(this, channelName, channelNumber,
				channelPicture, channelleftLevel, channelrightLevel);
		GridView gridView = (GridView) findViewById(R.id.gridView);
		gridView.setAdapter(mAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				mLibWadc.setChannel(position);
				currentChannel = position;
				mAdapter.notifyDataSetChanged();
				getFragmentManager().beginTransaction()
						.add(R.id.container, new ChannelFragment())
						.addToBackStack(null).commit();
			}
		});

		if (savedInstanceState == null)
			getFragmentManager().beginTransaction()
					.add(R.id.refreshContainer, new RefreshFragment()).commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		levelHandler.post(levelUpdate);
	}

	@Override
	protected void onPause() {
		levelHandler.removeCallbacks(levelUpdate);
		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// a user who has not signed up is offered the sign-up
		if (!getSharedPreferences("values", Context.MODE_PRIVATE).getBoolean("val", false))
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes an open channel screen first; otherwise it leaves the app through the
		// splash screen's "Exit me".
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& getFragmentManager().getBackStackEntryCount() == 0) {
			mLibWadc.destroy();
			Intent intent = new Intent(this, SplashScreen.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("Exit me", true);
			startActivity(intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** Refills the grid's lists for count channels from the library's channel names. */
	private static void prepareChannels(int count) {
		channelName.clear();
		channelNumber.clear();
		channelPicture.clear();
		channelleftLevel.clear();
		channelrightLevel.clear();
		for (int i = 0; i < count; i++) {
			channelNumber.add("Channel " + (i + 1));
			channelName.add(mLibWadc.getChannelName(i));
			channelPicture.add(PICTURES[i % PICTURES.length]);
			channelleftLevel.add(mLibWadc.ccnetGetChannelLevel(i, 0));
			channelrightLevel.add(mLibWadc.ccnetGetChannelLevel(i, 1));
		}
	}

	public static void prepareList40() {
		prepareChannels(40);
	}

	public static void prepareList() {
		prepareChannels(20);
	}

	public static void prepareList10Channels() {
		prepareChannels(10);
	}

	public static void prepareList8Channels() {
		prepareChannels(8);
	}

	public static void prepareList4Channels() {
		prepareChannels(4);
	}

	/** "Channel N" of the current channel; a name "N|name" carries its own N. */
	public static String getChannelNumber() {
		String name = mLibWadc.getChannelName(currentChannel);
		if (name != null && name.indexOf("|") >= 0)
			return "Channel " + name.substring(0, name.indexOf("|"));
		return getChannelNumberOrig();
	}

	/** The current channel's name, without a leading "N|". */
	public static String getChannelName() {
		String name = mLibWadc.getChannelName(currentChannel);
		if (name != null && name.indexOf("|") >= 0)
			return name.substring(name.indexOf("|") + 1);
		return name;
	}

	/** "Channel <index + 1>" of the current channel. */
	public static String getChannelNumberOrig() {
		return "Channel " + (currentChannel + 1);
	}

	/**
	 * Next channel for the refresh labels of activity: with nextFlag set it jumps to ch (the
	 * wrap) and clears the flag, otherwise it steps one up from currentChannel.
	 */
	public static void setnextChannel(int ch, Activity activity) {
		if (nextFlag)
			nextFlag = false;
		else
			ch = currentChannel + 1;
		mLibWadc.setChannel(ch);
		currentChannel = ch;
		((TextView) activity.findViewById(R.id.serverNameTextView))
				.setText(mLibWadc.getServerName());
		((TextView) activity.findViewById(R.id.channelNumberTextView))
				.setText(getChannelNumber());
		((TextView) activity.findViewById(R.id.channelNameTextView))
				.setText(getChannelName());
	}
}
