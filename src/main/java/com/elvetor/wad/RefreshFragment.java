/*
 * Shows the server name, current channel number and channel name from the shared
 * MainActivity.mLibWadc connection, and lets the user refresh, step to the next channel or step
 * back. All state is shared through MainActivity static fields (currentChannel, mbServerInfo,
 * nextFlag, prevFlag): the button handlers set nextFlag or prevFlag and then call setnextChannel
 * or setPrevChannel, which read and clear the flag to choose between stepping by one and jumping
 * to a given index. onCreate must run first because it creates the static db and history that the
 * next and previous handlers use to record the channel being left, with a timestamp.
 */
package com.elvetor.wad;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.StringReader;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A simple {@link Fragment} subclass. Use the
 * {@link RefreshFragment#newInstance} factory method to
 * create an instance of this fragment.
 * 
 */
public class RefreshFragment extends Fragment {

	/**
	 * Bundle keys written by newInstance and read back in onCreate.
	 */
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";
	/**
	 * Bound in onCreateView; setnextChannel and setPrevChannel look them up again from view before
	 * writing to them.
	 */
	TextView channelNumberTextView, serverNameTextView, channelNameTextView;

	/**
	 * Stay null when the fragment was created without arguments.
	 */
	private String mParam1;
	private String mParam2;
	View view;
	 /**
	  * Static, so every instance shares them, and each onCreate replaces both with new objects;
	  * both step handlers pass db to history.updateUserHistory.
	  */
	 static DatabaseHandler db;
	 static UserHistory history;

	/**
	 * Use this factory method to create a new instance of this fragment using
	 * the provided parameters.
	 * 
	 * @param param1
	 *            Parameter 1.
	 * @param param2
	 *            Parameter 2.
	 * @return A new instance of fragment RefreshFragment.
	 */
	public static RefreshFragment newInstance(String param1, String param2) {
		RefreshFragment fragment = new RefreshFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	public RefreshFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The database handler uses the application context, so it does not depend on this
		// fragment's activity.
		super.onCreate(savedInstanceState);

		// Initialize database
		db = new DatabaseHandler(MyApplication.getAppContext());

		// initialize history
		history = new UserHistory();

		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
	}

	/**
	 * Re-checks the server connection, refreshes the three views and rebuilds MainActivity's
	 * channel list from the total channel count. If any view is null it only logs and returns.
	 * popupAsk decides whether a result toast is shown; the list rebuild runs either way.
	 */
	private void refreshFunction(TextView channelNumberTextView2,
			TextView channelNameTextView2, TextView serverNameTextView2,
			boolean popupAsk) {
		if (channelNumberTextView2 == null || channelNameTextView2 == null
				|| serverNameTextView2 == null) {
			Log.d("refresh function",
					"channelname or channel number of server name is null");
			return;
		}
		// After destroy and init this call does not check foundServer again, so mbServerInfo stays
		// false and the channel fields are cleared below until a later refresh finds the server.
		if (!MainActivity.mLibWadc.foundServer()) {
			MainActivity.mbServerInfo = false;
			MainActivity.mLibWadc.destroy();
			
			MainActivity.mLibWadc.init(getActivity(), MainActivity.audioBufferLevel);
			Toast.makeText(getActivity(), "Trying to connect server...", Toast.LENGTH_SHORT).show();
		} else {
			MainActivity.mbServerInfo = true;
			serverNameTextView2.setText(MainActivity.mLibWadc.getServerName());
		}

		if (MainActivity.mbServerInfo) {
			MainActivity.currentChannel = MainActivity.mLibWadc
					.getCurrentChannelNumber();
			// Accepts any index of zero or more; a negative current channel clears both fields
			// instead.
			if (MainActivity.currentChannel > 0
					|| MainActivity.currentChannel == 0) {

				// Switching to currentChannel+3 and then back ends on the channel the base station
				// reported, so the second call must stay last.
				MainActivity.mLibWadc.setChannel(MainActivity.currentChannel+3);
				MainActivity.mLibWadc.setChannel(MainActivity.currentChannel);
				channelNumberTextView2.setText(MainActivity.getChannelNumber());
				channelNameTextView2
						.setText(MainActivity.mLibWadc
								.getChannelName(MainActivity.currentChannel));
				System.out.println("channel name"
						+ MainActivity.mLibWadc
								.getChannelName(MainActivity.currentChannel)
						+ " Channel Number : " + MainActivity.currentChannel);
			} else {
				channelNumberTextView2.setText("");
				channelNameTextView2.setText("");
			}
		
			if(popupAsk)
			  Toast.makeText(getActivity(), "The channels are refreshed.", Toast.LENGTH_SHORT).show();
		} else {

			channelNumberTextView2.setText("");
			channelNameTextView2.setText("");
			
			if(popupAsk)
			  Toast.makeText(getActivity(), "The server is not connected.", Toast.LENGTH_LONG).show();
		}

		// switching according to the number of channels of the base station.
		int count = MainActivity.mLibWadc.getTotalChannelCount();
		Log.d("Count number", "" + count);
		// Picks a list by count: above 20 uses prepareList40, 16 to 20 uses prepareList, and 9 to
		// 15 uses prepareList10Channels. Exactly 4 or 8 get their own lists. For example, 12 gives
		// the 10-channel list, while counts such as 0 to 3 or 5 to 7 leave the list and adapter
		// unchanged.
		if (count > 20) {
			// UI initialize
			MainActivity.prepareList40();
			MainActivity.mAdapter.notifyDataSetChanged();
		} else if (count > 15) {
			// UI initialize
			MainActivity.prepareList();
			MainActivity.mAdapter.notifyDataSetChanged();
		} else if (count > 8) {
			MainActivity.prepareList10Channels();
			MainActivity.mAdapter.notifyDataSetChanged();
		} else if (count == 4) {
			MainActivity.prepareList4Channels();
			MainActivity.mAdapter.notifyDataSetChanged();
		} else if (count == 8) {
			MainActivity.prepareList8Channels();
			MainActivity.mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Inflates the layout, fills the views from the current shared state without contacting the
	 * server again, and wires the refresh, next and previous buttons.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		view = inflater.inflate(R.layout.refresh_fragment, container, false);

		channelNumberTextView = (TextView) view
				.findViewById(R.id.channelNumberTextView);
		channelNameTextView = (TextView) view
				.findViewById(R.id.channelNameTextView);
		channelNameTextView.setSelected(true);
		serverNameTextView = (TextView) view
				.findViewById(R.id.serverNameTextView);

		// get Current channel name, current channel number from base station
		
		serverNameTextView.setText(MainActivity.mLibWadc.getServerName());
		// -1 marks no channel, so the number view keeps its layout text.
		if (MainActivity.currentChannel != -1)
		channelNumberTextView.setText(MainActivity.getChannelNumber());
		
		// Any exception from the library or the reader is only printed, so view creation goes on
		// and the buttons are still wired.
		try {
			System.out.print("channel name before "
					+ MainActivity.mLibWadc
							.getChannelName(MainActivity.currentChannel) + " "
					+ MainActivity.currentChannel);
			// If the library has no name for the channel, the name view keeps its layout text.
			if (MainActivity.mLibWadc
					.getChannelName(MainActivity.currentChannel) != null) {
				BufferedReader reader;
				{
					// Splits the name on line breaks and keeps at most two lines, trimmed and
					// joined with " : ". For example, "Lobby \n East" becomes "Lobby : East", and
					// a single-line name is used as is.
					reader = new BufferedReader(
							new StringReader(
									MainActivity.mLibWadc
											.getChannelName(MainActivity.currentChannel)));
					String first = reader.readLine();
					String second = reader.readLine();

					if (first != null)
						first = first.trim();
					if (second != null)
						second = second.trim();

					String chname = first;
					if (second != null)
						chname = first + " : " + second;

					System.out.print("channel name" + chname);

					// The joined form only reaches the console; the text shown comes from
					// MainActivity.getChannelName().
					chname = MainActivity.getChannelName();
					channelNameTextView.setText(chname);

				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Set OnClick listener for Button
		view.findViewById(R.id.btnRefresh).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// popupAsk is true so the user sees a toast with the outcome.
						refreshFunction(channelNumberTextView,
								channelNameTextView, serverNameTextView, true);
					}
				});

		// Next, Previous Button Set
		view.findViewById(R.id.btnNextChannel).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						System.out.println("next button");
						// Without a server nothing is recorded and no channel is changed; the
						// views show the disconnected state.
						if (!MainActivity.mLibWadc.foundServer()) {
							MainActivity.mbServerInfo = false;
							channelNumberTextView.setText("");
							channelNameTextView.setText("");
							serverNameTextView.setText("Server is not connected");
							
						} else {
							Date today = new Date();
							// Timestamp
							System.out.println(new Timestamp(today
									.getTime()));
							Date date = new Date();
							// Pattern gives month/day/year with a 12-hour clock and an AM/PM
							// marker.
							SimpleDateFormat sdf = new SimpleDateFormat(
									"MM/dd/yyyy h:mm:ss a");
							String formattedDate = sdf.format(date);
							System.out.println(formattedDate);
														
							 // Records the server and channel name as currently displayed, i.e.
							 // the channel being left, before any change. The ""+ turns each
							 // CharSequence into a String.
							 history.updateUserHistory(db, ""+serverNameTextView.getText(), ""+channelNameTextView.getText(), formattedDate);

							MainActivity.mbServerInfo = true;
							// Re-reads the index from the library so the step starts from the base
							// station's actual channel, not the last displayed one.
							MainActivity.currentChannel = MainActivity.mLibWadc
									.getCurrentChannelNumber();

							// Get total channel count number
							int count = MainActivity.mLibWadc
									.getTotalChannelCount();

							// switching according to the number of channels of
							// the base station.

							// 40 channels
							if (count == 40) {
								// Below the last index (39) this steps up by one. At the last
								// index nextFlag is set and MainActivity.setnextChannel(0,
								// activity) is called instead of this fragment's method.
								if (MainActivity.currentChannel < 39) {
									setnextChannel(0);
								} else {
									MainActivity.nextFlag = true;
									MainActivity.setnextChannel(0, getActivity());
								}
							}
							// 20 channels
							else if (count == 20) {
								// At the last index nextFlag makes setnextChannel jump to 0. For
								// example, with count 20, index 19 wraps to 0 and index 5 goes to
								// 6.
								if (MainActivity.currentChannel < 19) {
									setnextChannel(0);
								} else {
									MainActivity.nextFlag = true;
									setnextChannel(0);
								}
							}
							// 10 channels
							else if (count == 10) {
								if (MainActivity.currentChannel < 9) {
									setnextChannel(0);
								} else {
									MainActivity.nextFlag = true;
									setnextChannel(0);
								}
							}
							// 8 channels
							else if (count == 8) {
								if (MainActivity.currentChannel < 7) {
									setnextChannel(0);
								} else {
									MainActivity.nextFlag = true;
									setnextChannel(0);
								}
							}
							// 4 Channels
							else
							{
								// Any count other than 40, 20, 10 or 8 is handled as 4 channels,
								// wrapping after index 3.
								if (MainActivity.currentChannel < 3) {
									setnextChannel(0);
								} else {
									MainActivity.nextFlag = true;
									setnextChannel(0);
								}
							}
						}

					}

				});

		view.findViewById(R.id.btnPreviousChannel).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Mirrors the next handler: nothing is recorded without a server,
						// otherwise the displayed channel is logged and the index re-read before
						// stepping back.
						if (!MainActivity.mLibWadc.foundServer()) {
							MainActivity.mbServerInfo = false;
							channelNumberTextView.setText("");
							channelNameTextView.setText("");
							serverNameTextView.setText("Server is not connected");
						} else {
							Date today = new Date();
							// Timestamp
							System.out.println(new Timestamp(today
									.getTime()));
							Date date = new Date();
							SimpleDateFormat sdf = new SimpleDateFormat(
									"MM/dd/yyyy h:mm:ss a");
							String formattedDate = sdf.format(date);
							System.out.println(formattedDate);

							 history.updateUserHistory(db, ""+serverNameTextView.getText(), ""+channelNameTextView.getText(), formattedDate);

							MainActivity.mbServerInfo = true;
							MainActivity.currentChannel = MainActivity.mLibWadc
									.getCurrentChannelNumber();

							// Get total channel count number
							int count = MainActivity.mLibWadc
									.getTotalChannelCount();

							// switching according to the number of channels of
							// the base station.

							// 40 channels
							Log.d("Count", "" + count);
							if (count == 40) {

								// At index 0 or below, prevFlag stays false, so setPrevChannel
								// jumps to the last index, 39. Otherwise prevFlag is set and the 0
								// passed is ignored while it steps down by one.
								if (MainActivity.currentChannel < 0
										|| MainActivity.currentChannel == 0) {
									setPrevChannel(39);
								} else {
									MainActivity.prevFlag = true;
									setPrevChannel(0);
								}
							}
							// 20 channels
							else if (count == 20) {
								// For example, with count 20, index 0 jumps to 19 and index 4 goes
								// to 3.
								if (MainActivity.currentChannel < 0
										|| MainActivity.currentChannel == 0) {
									setPrevChannel(19);
								} else {
									MainActivity.prevFlag = true;
									setPrevChannel(0);
								}
							}
							// 10 channels
							else if (count == 10) {
								if (MainActivity.currentChannel < 0
										|| MainActivity.currentChannel == 0) {
									setPrevChannel(9);
								} else {
									MainActivity.prevFlag = true;
									setPrevChannel(0);
								}
							}
							// 8 channels
							else if (count == 8) {
								if (MainActivity.currentChannel < 0
										|| MainActivity.currentChannel == 0) {
									setPrevChannel(7);
								} else {
									MainActivity.prevFlag = true;
									setPrevChannel(0);
								}
							}
							// 4 Channels
							else
							{
								// The fallback for unlisted counts wraps from 0 to index 3,
								// matching the 4-channel case in the next handler.
								if (MainActivity.currentChannel < 0
										|| MainActivity.currentChannel == 0) {
									setPrevChannel(3);
								} else {
									MainActivity.prevFlag = true;
									setPrevChannel(0);
								}
							}

						}
					}
				});

		return view;
	}

	/**
	 * Needs view from onCreateView. With nextFlag false it sends currentChannel+1 and ignores ch.
	 * With nextFlag true it jumps to ch and shows a one-based number, so ch 0 shows "Channel 1".
	 */
	private void setnextChannel(int ch) {
		channelNumberTextView = (TextView) view
				.findViewById(R.id.channelNumberTextView);
		channelNameTextView = (TextView) view
				.findViewById(R.id.channelNameTextView);
		serverNameTextView = (TextView) view
				.findViewById(R.id.serverNameTextView);

		// get Current channel name, current channel number from base station
		// and display values
		if (!MainActivity.nextFlag) {

			// currentChannel is kept equal to the index just sent to setChannel.
			MainActivity.mLibWadc.setChannel(MainActivity.currentChannel + 1);

			MainActivity.currentChannel = MainActivity.currentChannel + 1;
			// Display Server Name of the base station.
			serverNameTextView.setText(MainActivity.mLibWadc.getServerName());
			channelNumberTextView.setText(MainActivity.getChannelNumber());

			channelNameTextView.setText(MainActivity.getChannelName());
			MainActivity.getChannelNumber();
			MainActivity.getChannelNumber();

			Thread myThread = new Thread(new Runnable() {

				@Override
				public void run() {

				}
			});
			myThread.start();

		} else {
			// Clearing the flag first means the next call steps by one again unless a handler sets
			// it.
			MainActivity.nextFlag = false;
			MainActivity.mLibWadc.setChannel(ch);

			// The name is read from the library by index instead of through
			// MainActivity.getChannelName().
			MainActivity.currentChannel = ch;
			// Display Server Name of the base station.
			serverNameTextView.setText(MainActivity.mLibWadc.getServerName());
			// Display Channel Number of the base station.
			channelNumberTextView.setText("Channel "
					+ (MainActivity.currentChannel + 1));
			// Channel Name
			System.out.println("channel name"
					+ MainActivity.mLibWadc
							.getChannelName(MainActivity.currentChannel));
			channelNameTextView.setText(MainActivity.mLibWadc
					.getChannelName(MainActivity.currentChannel));
			MainActivity.mLibWadc.getChannelName(MainActivity.currentChannel);
			String.valueOf(MainActivity.currentChannel + 1);

			Thread myThread = new Thread(new Runnable() {
				@Override
				public void run() {

				}
			});
			myThread.start();

		}

	}

	/**
	 * The flag has the opposite meaning to setnextChannel. With prevFlag false it jumps to ch, for
	 * example ch 7 shows "Channel 8". With prevFlag true it ignores ch and sends currentChannel-1.
	 */
	private void setPrevChannel(int ch) {

		channelNumberTextView = (TextView) view
				.findViewById(R.id.channelNumberTextView);
		channelNameTextView = (TextView) view
				.findViewById(R.id.channelNameTextView);
		serverNameTextView = (TextView) view
				.findViewById(R.id.serverNameTextView);

		// get Current channel name, current channel number from base station
		// and display values
		// Previous button set
		if (!MainActivity.prevFlag) {

			MainActivity.mLibWadc.setChannel(ch);

			// The displayed number is currentChannel+1, so index 0 reads "Channel 1".
			MainActivity.currentChannel = ch;

			// Display Server Name of the base station.

			serverNameTextView.setText(MainActivity.mLibWadc.getServerName());
			// Display Channel Number of the base station.
			channelNumberTextView.setText("Channel "
					+ (MainActivity.currentChannel + 1));
			// Channel Name
			System.out.println("Channel Name"
					+ MainActivity.mLibWadc
							.getChannelName(MainActivity.currentChannel)
					+ " Channel Number : " + MainActivity.currentChannel);
			channelNameTextView.setText(MainActivity.mLibWadc
					.getChannelName(MainActivity.currentChannel));
			MainActivity.mLibWadc.getChannelName(MainActivity.currentChannel);
			String.valueOf(MainActivity.currentChannel + 1);

			Thread myThread = new Thread(new Runnable() {
				@Override
				public void run() {

				}
			});
			myThread.start();

		} else {
			// Cleared before stepping, so a later call jumps to its ch unless the handler sets
			// prevFlag again.
			MainActivity.prevFlag = false;
			MainActivity.mLibWadc.setChannel(MainActivity.currentChannel - 1);

			// No lower bound is applied here; the previous handler only sets prevFlag when the
			// index is above 0.
			MainActivity.currentChannel = MainActivity.currentChannel - 1;
			// Display Server Name of the base station.
			serverNameTextView.setText(MainActivity.mLibWadc.getServerName());
			// Display Channel Number of the base station.
			channelNumberTextView.setText(MainActivity.getChannelNumber());
			// Channel Name
			channelNameTextView.setText(MainActivity.getChannelName());

			MainActivity.getChannelNumber();

			MainActivity.getChannelNumber();

			Thread myThread = new Thread(new Runnable() {

				@Override
				public void run() {

				}
			});
			myThread.start();

		}

	}

}
