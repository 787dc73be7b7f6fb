/*
 * Shows the server name with the current channel number and name, and lets the user refresh the
 * connection or step to the next or previous channel with wraparound. All connection and channel
 * state lives in static members of MainActivity, chiefly the mLibWadc handle, currentChannel,
 * mbServerInfo and the one-shot nextFlag and prevFlag. The button handlers set a flag just before
 * calling setnextChannel or setPrevChannel, which use it to choose between a one-step move and a
 * jump. onCreate must run before any channel switch, because it builds the static database handler
 * and UserHistory that record the channel being left. Refresh also rebuilds MainActivity's channel
 * list, picking a layout by channel count.
 */
package com.fenrovex.wad;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.StringReader;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RefreshFragment extends Fragment {


    /**
     * Keys under which newInstance stores its arguments and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Copied from the arguments bundle in onCreate; they stay null when the fragment has no
     * arguments.
     */
    private String mParam1;
    private String mParam2;
    /**
     * Found in onCreateView, then found again from view by setnextChannel and setPrevChannel
     * before each update.
     */
    TextView channelNumberTextView;
    TextView channelNameTextView;
    TextView serverNameTextView;
    /**
     * Static, so every instance shares them; each onCreate replaces both with fresh objects.
     */
    static UserHistory history;
    static DatabaseHandler db;
    /**
     * Root of the inflated layout, kept so the channel helpers can look views up again after
     * onCreateView has returned.
     */
    View view;
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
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

    /**
     * Android re-creates fragments through this no-argument constructor and then restores the
     * arguments Bundle, so parameters reach onCreate through newInstance rather than through a
     * constructor.
     */
    public RefreshFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both statics are rebuilt here, before any button handler can call
        // history.updateUserHistory(db, ...).
        db=new DatabaseHandler(MyApplication.getAppContext());
        history=new UserHistory();
        // Arguments are null when the fragment was built with the plain constructor, and the two
        // params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }
    /**
     * Reconnects or re-reads the current channel, fills the three labels, optionally toasts the
     * outcome, and then rebuilds MainActivity's channel list. If any label is null it only logs
     * and changes no state.
     */
    private void refreshFunction(final TextView channelNumberTextView, final TextView channelNameTextView, final TextView serverNameTextView,boolean popup){
        if(!(channelNumberTextView==null || channelNameTextView==null|| serverNameTextView==null)) {
            // With no server found, the library is destroyed and then re-initialised, in that
            // order. Because mbServerInfo is set false here, this same call falls into the
            // not-connected branch below; only a later refresh sees whether init found a server.
            if (!MainActivity.mLibWadc.foundServer()) {
                MainActivity.mbServerInfo = false;
                MainActivity.mLibWadc.destroy();
                MainActivity.mLibWadc.init(getActivity(), MainActivity.audioBufferLevel);
                Toast.makeText(getActivity(), "Trying to connect server...", Toast.LENGTH_SHORT).show();
            } else {
                MainActivity.mbServerInfo = true;
                serverNameTextView.setText(MainActivity.mLibWadc.getServerName());
            }

            if (MainActivity.mbServerInfo) {
                MainActivity.currentChannel = MainActivity.mLibWadc.getCurrentChannelNumber();
                // True only for negative numbers such as -1, which onCreateView also treats as no
                // channel, so both labels are cleared.
                if (!(MainActivity.currentChannel > 0 || MainActivity.currentChannel == 0)) {
                    channelNumberTextView.setText("");
                    channelNameTextView.setText("");
                } else {
                    // Tunes three channels ahead and then back, so the library ends on
                    // currentChannel again, e.g. 5 goes to 8 and then to 5; the labels are then
                    // filled for that channel.
                    MainActivity.mLibWadc.setChannel(MainActivity.currentChannel + 3);
                    MainActivity.mLibWadc.setChannel(MainActivity.currentChannel);
                    channelNumberTextView.setText(MainActivity.getChannelNumber());
                    channelNameTextView.setText(MainActivity.mLibWadc.getChannelName(MainActivity.currentChannel));
                    System.out.println("channel name" + MainActivity.mLibWadc.getChannelName(MainActivity.currentChannel) + " Channel Number : " + MainActivity.currentChannel);
                }
                if(popup) {
                    Toast.makeText(getActivity(), "The channels are refreshed.", Toast.LENGTH_SHORT).show();
                }
            } else {
                channelNumberTextView.setText("");
                channelNameTextView.setText("");
                if(popup) {
                    Toast.makeText(getActivity(), "The server is not connected.", Toast.LENGTH_LONG).show();
                }
            }
            // Runs whether or not a server was found. Above 20 uses prepareList40, 16 to 20 uses
            // prepareList, 9 to 15 uses prepareList10Channels, exactly 8 or exactly 4 use their
            // own builders, and any other count, e.g. 6 or 0, leaves the adapter untouched. For
            // example, count 12 picks prepareList10Channels, and each branch notifies the adapter
            // so the list redraws.
            int count = MainActivity.mLibWadc.getTotalChannelCount();

            Log.d("Count number", count + "");

            if(count>20) {
                MainActivity.prepareList40();
                MainActivity.mAdapter.notifyDataSetChanged();
            }else if(count>15){
                MainActivity.prepareList();
                MainActivity.mAdapter.notifyDataSetChanged();
            }else if(count>8){
                MainActivity.prepareList10Channels();
                MainActivity.mAdapter.notifyDataSetChanged();
            }else if(count ==4){
                MainActivity.prepareList4Channels();
                MainActivity.mAdapter.notifyDataSetChanged();
            }else if(count==8){
                MainActivity.prepareList8Channels();
                MainActivity.mAdapter.notifyDataSetChanged();
            }
        }else {
            Log.d("refresh function","channelname or channel number of server name is null");
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
         view =inflater.inflate(R.layout.refresh_fragment, container, false);

        channelNumberTextView =(TextView)view.findViewById(R.id.channelNumberTextView);
        channelNameTextView =(TextView)view.findViewById(R.id.channelNameTextView);
        // A TextView only runs a marquee while selected, if the layout asks for one.
        channelNameTextView.setSelected(true);
        serverNameTextView =(TextView)view.findViewById(R.id.serverNameTextView);
        // Shown straight from the library, even before any connection check.
        serverNameTextView.setText(MainActivity.mLibWadc.getServerName());
        // -1 marks no current channel; the number label then keeps its layout text.
        if(!(MainActivity.currentChannel==-1)){
            channelNumberTextView.setText(MainActivity.getChannelNumber());
        }

        try {
            System.out.print("channel name before " + MainActivity.mLibWadc.getChannelName(MainActivity.currentChannel) + " " + MainActivity.currentChannel);
          // The raw name may hold two lines, the channel name then the program name. Both are
          // trimmed and joined, e.g. "News\n Evening " becomes "News : Evening", and a single line
          // keeps only the channel name. The label itself is set from
          // MainActivity.getChannelName(); the joined string only goes to standard output.
          if (MainActivity.mLibWadc.getChannelName(MainActivity.currentChannel) != null) {
                final BufferedReader reader = new BufferedReader(new StringReader(MainActivity.mLibWadc.getChannelName(
                    MainActivity.currentChannel)));
                final String channelName = reader.readLine();
                final String programName = reader.readLine();

                final String cname = channelName != null ? channelName.trim() : channelName;
                final String pName = programName != null ? programName.trim() : programName;

                final String channelProgramName;
                if (pName != null)
                    channelProgramName = cname + " : " + pName;
                else
                    channelProgramName = cname;
                System.out.print("channel name" + channelProgramName);
                String chname = MainActivity.getChannelName();
                channelNameTextView.setText(chname);
            }
        }catch (Exception e){
            // Any exception from these library calls is printed, and the name label keeps its
            // layout text; the button listeners below are still attached.
            e.printStackTrace();
        }
        // Refresh passes popup true, so the user always gets a toast with the outcome.
        view.findViewById(R.id.btnRefresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshFunction(channelNumberTextView,channelNameTextView,serverNameTextView,true);
            }
        });
        view.findViewById(R.id.btnNextChannel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("next button");

                // When no server is found, the labels are cleared and nothing else happens: no
                // channel change, no history entry, and, unlike refresh, no re-init of the
                // library.
                if (!MainActivity.mLibWadc.foundServer()) {

                    MainActivity.mbServerInfo = false;

                    channelNumberTextView.setText("");
                    channelNameTextView.setText("");
                    serverNameTextView.setText("Server is not connected");

                }
                else {


                    Date today = new Date();
                    System.out.println(new Timestamp(today.getTime()));
                    Date date = new Date();
                    // 12-hour clock with an AM/PM marker, formatted in the default locale and time
                    // zone.
                    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy h:mm:ss a");
                    String formattedDate = sdf.format(date);
                    System.out.println(formattedDate);
                    // Recorded before switching, so the entry holds the server and channel labels
                    // of the channel being left.
                    history.updateUserHistory(db, serverNameTextView.getText()+"", channelNameTextView.getText()+"", formattedDate);
                    MainActivity.mbServerInfo = true;

                   // currentChannel is reloaded from the library before the step, so the step
                   // starts from the library's channel.
                   MainActivity.currentChannel = MainActivity.mLibWadc.getCurrentChannelNumber();
                   int count = MainActivity.mLibWadc.getTotalChannelCount();

                    // The last index is count - 1, and reaching it sets nextFlag so setnextChannel
                    // wraps to channel 0. For example, with count 20 and currentChannel 19, the
                    // next channel is 0, shown as "Channel 1". Any count other than 40, 20, 10 or
                    // 8 has its last index at count - 1 as well, e.g. 15 for 16 channels.
                    if (count == 40) {
                        // For 40 channels the wrap case calls MainActivity.setnextChannel with the
                        // activity, not this fragment's helper.
                        if (MainActivity.currentChannel < 39) {
                            setnextChannel(0);
                        } else {
                            MainActivity.nextFlag = true;
                            MainActivity.setnextChannel(0, getActivity());
                        }
                    } else if (count == 20) {
                        if (MainActivity.currentChannel < 19) {
                            setnextChannel(0);
                        } else {
                            MainActivity.nextFlag = true;
                            setnextChannel(0);
                        }
                    } else if (count == 10) {
                        if (MainActivity.currentChannel < 9) {
                            setnextChannel(0);
                        } else {
                            MainActivity.nextFlag = true;
                            setnextChannel(0);
                        }
                    } else if (count == 8) {
                        if (MainActivity.currentChannel < 7) {
                            setnextChannel(0);
                        } else {
                            MainActivity.nextFlag = true;
                            setnextChannel(0);
                        }
                    } else
                    if (MainActivity.currentChannel < count - 1) {
                        setnextChannel(0);
                    } else {
                        MainActivity.nextFlag = true;
                        setnextChannel(0);
                    }
                }

            }
        });
        view.findViewById(R.id.btnPreviousChannel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same not-connected handling as the next button: labels cleared, no history
                // entry, no channel change.
                if (!MainActivity.mLibWadc.foundServer()) {

                    MainActivity.mbServerInfo = false;
                    channelNumberTextView.setText("");
                    channelNameTextView.setText("");
                    serverNameTextView.setText("Server is not connected");

                }
                else {

                    Date today = new Date();
                    System.out.println(new Timestamp(today.getTime()));
                    Date date = new Date();
                    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy h:mm:ss a");
                    String formattedDate = sdf.format(date);
                    System.out.println(formattedDate);
                    // As with next, the history entry records the channel being left, before the
                    // move.
                    history.updateUserHistory(db, serverNameTextView.getText()+"", channelNameTextView.getText()+"", formattedDate);
                    MainActivity.mbServerInfo = true;

                    MainActivity.currentChannel = MainActivity.mLibWadc.getCurrentChannelNumber();
                    int count = MainActivity.mLibWadc.getTotalChannelCount();
                    Log.d("Count", count + "");
                    // At channel 0 this jumps to the last index, count - 1. Otherwise prevFlag is
                    // set so setPrevChannel steps back by one. For example, with count 10 and
                    // currentChannel 0, it goes to 9, shown as "Channel 10". Any other count goes
                    // to count - 1 as well.
                    if (count == 40) {
                        if (MainActivity.currentChannel > 0) {
                            MainActivity.prevFlag = true;
                            setPrevChannel(0);
                        } else {
                            setPrevChannel(39);
                        }
                    }
                    else if(count == 20) {
                        if (MainActivity.currentChannel > 0) {
                            MainActivity.prevFlag = true;
                            setPrevChannel(0);
                        } else {
                            setPrevChannel(19);
                        }
                    }
                   else if(count == 10) {
                        if (MainActivity.currentChannel > 0) {
                            MainActivity.prevFlag = true;
                            setPrevChannel(0);
                        } else {
                            setPrevChannel(9);
                        }
                    }
                    else if(count == 8) {
                        if (MainActivity.currentChannel > 0) {
                            MainActivity.prevFlag = true;
                            setPrevChannel(0);
                        } else {
                            setPrevChannel(7);
                        }
                    } else
                    if (MainActivity.currentChannel > 0) {
                        MainActivity.prevFlag = true;
                        setPrevChannel(0);
                    } else {
                        setPrevChannel(count - 1);
                    }
                }


            }
        });

        return view;
    }

    /**
     * The ch argument is only used when nextFlag is set; the stepping branch ignores it, so
     * callers set nextFlag to request a jump to ch.
     */
    private void setnextChannel(int ch) {
        channelNumberTextView =(TextView)view.findViewById(R.id.channelNumberTextView);
        channelNameTextView =(TextView)view.findViewById(R.id.channelNameTextView);
        serverNameTextView =(TextView)view.findViewById(R.id.serverNameTextView);

         // The library is moved first, then currentChannel is incremented, and then the labels are
         // filled from MainActivity getters. There is no upper bound check here; callers leave
         // nextFlag false only when currentChannel is below the last index.
         if (!MainActivity.nextFlag) {
           MainActivity.mLibWadc.setChannel(MainActivity.currentChannel + 1);
             MainActivity.currentChannel++;
             serverNameTextView.setText(MainActivity.mLibWadc.getServerName());
             channelNumberTextView.setText(MainActivity.getChannelNumber());
             channelNameTextView.setText(MainActivity.getChannelName());
             String name = MainActivity.getChannelNumber();
             String nameNumber = MainActivity.getChannelNumber();

             Thread myThread = null;

             Runnable runnable = new Runnable() {

                 @Override
                 public void run() {

                 }
             };

             myThread = new Thread(runnable);
             myThread.start();
         }
        else {
            // wrap around to the given channel
            MainActivity.nextFlag=false;
            // nextFlag was cleared first, so the jump happens once and the next call steps again.
            // The number label is built directly, e.g. ch 0 shows "Channel 1", and the name label
            // gets the library's raw name without the two-line parsing of onCreateView.
            MainActivity.mLibWadc.setChannel(ch);
            MainActivity.currentChannel = ch;
            serverNameTextView.setText(MainActivity.mLibWadc.getServerName());
            channelNumberTextView.setText("Channel " + (MainActivity.currentChannel + 1));
            System.out.println("channel name" + MainActivity.mLibWadc.getChannelName(MainActivity.currentChannel));
            channelNameTextView.setText(MainActivity.mLibWadc.getChannelName(MainActivity.currentChannel));
            String name = MainActivity.mLibWadc.getChannelName(MainActivity.currentChannel);

            String nameNumber = (MainActivity.currentChannel + 1) + "";
            Thread myThread = null;

            Runnable runnable = new Runnable() {

                @Override
                public void run() {

                }
            };

            myThread = new Thread(runnable);
            myThread.start();
        }
    }
    /**
     * Mirrors setnextChannel with the default reversed: with prevFlag false it jumps to ch, and
     * callers set prevFlag to request a one-step move back.
     */
    private void setPrevChannel(int ch){
        channelNumberTextView =(TextView)view.findViewById(R.id.channelNumberTextView);
        channelNameTextView =(TextView)view.findViewById(R.id.channelNameTextView);
        serverNameTextView =(TextView)view.findViewById(R.id.serverNameTextView);
        if (!MainActivity.prevFlag) {
            // jump to the given channel (wrap around from the first one)
            MainActivity.mLibWadc.setChannel(ch);
            MainActivity.currentChannel=ch;
              serverNameTextView.setText(MainActivity.mLibWadc.getServerName());
            // Channels are shown one-based, e.g. ch 9 shows "Channel 10".
            channelNumberTextView.setText("Channel " + (MainActivity.currentChannel + 1));
            System.out.println("Channel Name" + MainActivity.mLibWadc.getChannelName(MainActivity.currentChannel) + " Channel Number : " + MainActivity.currentChannel);
            channelNameTextView.setText(MainActivity.mLibWadc.getChannelName(MainActivity.currentChannel));
            String name = MainActivity.mLibWadc.getChannelName(MainActivity.currentChannel);

            String nameNumber = (MainActivity.currentChannel + 1) + "";

            Thread myThread = null;

            Runnable runnable = new Runnable() {

                @Override
                public void run() {

                }
            };

            myThread = new Thread(runnable);
            myThread.start();
        }
        else  {
            // The flag is cleared so the next call defaults to a jump. Callers set prevFlag only
            // when currentChannel is above 0, so this decrement never goes below 0.
            MainActivity.prevFlag=false;
            MainActivity.mLibWadc.setChannel(MainActivity.currentChannel - 1);
            MainActivity.currentChannel--;
            serverNameTextView.setText(MainActivity.mLibWadc.getServerName());
            channelNumberTextView.setText(MainActivity.getChannelNumber());
            channelNameTextView.setText(MainActivity.getChannelName());
            String name = MainActivity.getChannelNumber();

            String nameNumber = MainActivity.getChannelNumber();

            Thread myThread = null;

            Runnable runnable = new Runnable() {

                @Override
                public void run() {

                }
            };

            myThread = new Thread(runnable);
            myThread.start();
        }


    }
}
