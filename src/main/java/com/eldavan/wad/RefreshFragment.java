/*
 * Shows the connected server name, the current channel number and the channel name, with buttons
 * to refresh, step to the next channel and step to the previous channel. Nearly all state lives in
 * static fields of MainActivity (mLibWadc, currentChannel, mbServerInfo, nextFlag, prevFlag),
 * which the fragment reads and writes rather than owns. onCreate must run before any click,
 * because the next and previous handlers pass the db and history it creates to updateUserHistory
 * before changing channel. The next and previous handlers pick a wrap boundary from the total
 * channel count, then call setnextChannel or setPrevChannel, which set the channel through
 * mLibWadc and redraw the labels.
 */
package com.eldavan.wad;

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
     * Keys under which newInstance stores its two strings in the arguments Bundle and onCreate
     * reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;

    /**
     * Filled in onCreateView; setnextChannel and setPrevChannel look them up again from view
     * before each update.
     */
    TextView channelNumberTextView;
    TextView channelNameTextView;
    TextView serverNameTextView;

    View view;
    /**
     * Static, so every instance of this fragment shares one db and one history, and each onCreate
     * replaces both.
     */
    static DatabaseHandler db;
    static UserHistory history;
    /**
     * Passes both strings through the arguments Bundle rather than fields, so they come back when
     * the framework re-creates the fragment through the empty constructor and restores its
     * arguments.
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
        super.onCreate(savedInstanceState);
        db = new DatabaseHandler(MyApplication.getAppContext());
        history = new UserHistory();
        // Arguments are null when the fragment was built with the plain constructor; mParam1 and
        // mParam2 then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }
    /**
     * Re-checks the server, redraws the three labels and rebuilds MainActivity's channel list;
     * popup decides whether the result is announced by a toast. When no server is found it
     * destroys and re-initialises mLibWadc with audioBufferLevel and clears mbServerInfo, so this
     * call blanks the labels and only a later refresh can show the server.
     */
    private void refreshFunction(final TextView channelNumber,final TextView channelName,final TextView serverName,final boolean popup)
    {
        if (channelNumber!=null && channelName!=null && serverName!=null) {

                if (!MainActivity.mLibWadc.foundServer()) {
                    MainActivity.mbServerInfo = false;
                    MainActivity.mLibWadc.destroy();
                    MainActivity.mLibWadc.init(getActivity(), MainActivity.audioBufferLevel);
                    Toast.makeText(getActivity(), "Trying to connect server...", Toast.LENGTH_SHORT).show();
                } else {
                    MainActivity.mbServerInfo = true;
                    serverName.setText(MainActivity.mLibWadc.getServerName());
                }
                if (MainActivity.mbServerInfo) {
                    MainActivity.currentChannel = MainActivity.mLibWadc.getCurrentChannelNumber();

                    // Same as currentChannel >= 0; a negative number such as the -1 that
                    // onCreateView treats as no channel blanks both labels.
                    if (MainActivity.currentChannel > 0 || MainActivity.currentChannel == 0) {
                        // The channel is moved three ahead and then back, so the channel left
                        // selected is the one just read; for example current 5 sets 8, then 5.
                        MainActivity.mLibWadc.setChannel(MainActivity.currentChannel + 3);
                        MainActivity.mLibWadc.setChannel(MainActivity.currentChannel);
                        channelNumber.setText(MainActivity.getChannelNumber());
                        channelName.setText(MainActivity.mLibWadc.getChannelName(MainActivity.currentChannel));

                        System.out.println("channel name" + MainActivity.mLibWadc.getChannelName(MainActivity.currentChannel) + " " + "Channel Number : " + MainActivity.currentChannel);
                    } else {
                        channelNumber.setText("");
                        channelName.setText("");
                    }
                    // The success toast appears whenever the server was found, even if the channel
                    // number was negative and the labels were blanked.
                    if(popup)
                    Toast.makeText(getActivity(), "The channels are refreshed.", Toast.LENGTH_SHORT).show();
                } else {
                    channelNumber.setText("");
                    channelName.setText("");
                    if(popup)
                    Toast.makeText(getActivity(), "The server is not connected.", Toast.LENGTH_LONG).show();
                }

            // Runs whether or not the server was found. Counts above 20 use prepareList40, 16 to
            // 20 prepareList, 9 to 15 prepareList10Channels, exactly 4 or 8 their own builders;
            // any other count (0 to 3, 5 to 7) leaves the list and adapter untouched.
            int count = MainActivity.mLibWadc.getTotalChannelCount();
            Log.d("Count number", count+"");
            if(count > 20){
                MainActivity.prepareList40();
                MainActivity.mAdapter.notifyDataSetChanged();
            }
            else if(count > 15){
                MainActivity.prepareList();
                MainActivity.mAdapter.notifyDataSetChanged();
            }
            else if(count > 8){
                MainActivity.prepareList10Channels();
                MainActivity.mAdapter.notifyDataSetChanged();
            }
            else if(count == 4)
            {
                MainActivity.prepareList4Channels();
                MainActivity.mAdapter.notifyDataSetChanged();
            }
            else if(count == 8)
            {
                MainActivity.prepareList8Channels();
                MainActivity.mAdapter.notifyDataSetChanged();
            }
            }
            else
        {
            // Reached only when a view is null, for example if refreshFunction is called before
            // onCreateView has found the TextViews.
            Log.d("refresh function","channelname or channel number of server name is null");
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the framework attaches the returned view to container
        // itself.
        view = inflater.inflate(R.layout.refresh_fragment, container, false);
        channelNumberTextView = (TextView) view.findViewById(R.id.channelNumberTextView);
        channelNameTextView = (TextView) view.findViewById(R.id.channelNameTextView);
        channelNameTextView.setSelected(true);
        serverNameTextView = (TextView) view.findViewById(R.id.serverNameTextView);
        serverNameTextView.setText(MainActivity.mLibWadc.getServerName());

        // -1 marks no current channel; the number label then keeps its layout text.
        if (MainActivity.currentChannel != -1)
            channelNumberTextView.setText(MainActivity.getChannelNumber());


        // Any exception from mLibWadc or readLine is printed and swallowed, so the buttons below
        // are still wired and the view is still returned.
        try {
            System.out.print("channel name before "+MainActivity.mLibWadc.getChannelName(MainActivity.currentChannel)+" "+MainActivity.currentChannel);

            // Splits the name into its first two lines, trims each, and joins them as "a : b", so
            // "News\n Sports " gives "News : Sports"; the label itself is set from
            // MainActivity.getChannelName().
            if (MainActivity.mLibWadc.getChannelName(MainActivity.currentChannel) != null) {
                BufferedReader reader = new BufferedReader(new StringReader(MainActivity.mLibWadc.getChannelName(MainActivity.currentChannel)));
                String line1 = reader.readLine();
                String line2 = reader.readLine();
                if (line1 != null)
                    line1 = line1.trim();

                if (line2 != null)
                    line2 = line2.trim();

                String chname = "";
                if (line2 != null)
                    chname = line1 + " : " + line2;
                else
                    chname = line1;

                System.out.print("channel name" + chname);
                chname = MainActivity.getChannelName();
                channelNameTextView.setText(chname);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The refresh button is the only caller that passes popup as true.
        view.findViewById(R.id.btnRefresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                refreshFunction(channelNumberTextView,channelNameTextView,serverNameTextView,true);

            }
        });

        view.findViewById(R.id.btnNextChannel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                System.out.println("next button");
                // Without a server the channel is not changed and no history row is written; the
                // labels are cleared and the server label says so.
                if (!MainActivity.mLibWadc.foundServer()) {
                    MainActivity.mbServerInfo = false;
                    channelNumberTextView.setText("");
                    channelNameTextView.setText("");
                    serverNameTextView.setText("Server is not connected");
                } else {
                    java.util.Date date1 = new java.util.Date();
                    Timestamp now = new Timestamp(date1.getTime() );
                    System.out.println(now);
                    Date date= new Date();
                    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy h:mm:ss a");
                    String timeStamp = sdf.format(date);
                    System.out.println(timeStamp);
                    // Records the server and channel labels as they read before the switch, that
                    // is the channel being left, with a month/day/four-digit-year time on a
                    // 12-hour clock with an AM/PM marker.
                    history.updateUserHistory(db,""+ serverNameTextView.getText(),""+ channelNameTextView.getText(), timeStamp);
                    MainActivity.mbServerInfo = true;
                    // Re-reads the channel from mLibWadc so the step starts from the library's
                    // current channel, not the last value stored in MainActivity.
                    MainActivity.currentChannel = MainActivity.mLibWadc.getCurrentChannelNumber();
                    int count = MainActivity.mLibWadc.getTotalChannelCount();

                    // For counts 40, 20, 10 and 8 the last index is count minus one; below it the
                    // channel steps forward, at it nextFlag makes the step wrap to 0. For count
                    // 20, channel 18 goes to 19 and channel 19 goes to 0.
                    if(count == 40)
                    {
                        if (MainActivity.currentChannel < 39)
                    {
                        setnextChannel(0);
                    }
                    else
                    {
                        // Only the 40-channel wrap goes through MainActivity's own setnextChannel
                        // with the activity instead of this class's method.
                        MainActivity.nextFlag = true;
                        MainActivity.setnextChannel(0,getActivity());
                    }
                }

                else if(count == 20)
                {
                    if (MainActivity.currentChannel < 19)
                    {
                        setnextChannel(0);
                    } else {
                        MainActivity.nextFlag = true;
                        setnextChannel(0);
                    }
                }
              else if(count == 10)
                {
                    if (MainActivity.currentChannel < 9)
                    {
                        setnextChannel(0);
                    }
                    else {

                        MainActivity.nextFlag = true;
                        setnextChannel(0);

                    }
                }

                   else if(count == 8)
                   {
                       if (MainActivity.currentChannel < 7)
                       {
                           setnextChannel(0);
                       }
                       else{
                           MainActivity.nextFlag = true;
                           setnextChannel(0);
                       }
                   }

                else {
                    // Every other count, 4 but also counts such as 15, treats index 3 as the last,
                    // so channel 3 wraps to 0.
                    if (MainActivity.currentChannel < 3 ){
                        setnextChannel(0);
                    }
                    else{
                        MainActivity.nextFlag = true;
                        setnextChannel(0);
                    }
                }
            }
            }

        });

        view.findViewById(R.id.btnPreviousChannel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!MainActivity.mLibWadc.foundServer()) {
                    MainActivity.mbServerInfo = false;
                    channelNumberTextView.setText("");
                    channelNameTextView.setText("");
                    serverNameTextView.setText("Server is not connected");

                } else {
                    java.util.Date date1 = new java.util.Date();
                    Timestamp now = new Timestamp(date1.getTime());
                    System.out.println(now);
                    Date date = new Date();
                    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy h:mm:ss a");
                    String timeStamp = sdf.format(date);
                    System.out.println(timeStamp);
                    history.updateUserHistory(db,  "" + serverNameTextView.getText(),"" + channelNameTextView.getText(), timeStamp);

                    MainActivity.mbServerInfo = true;
                    MainActivity.currentChannel = MainActivity.mLibWadc.getCurrentChannelNumber();
                    int count = MainActivity.mLibWadc.getTotalChannelCount();
                    Log.d("Count",count+"");
                    // The test means currentChannel > 0: prevFlag then makes setPrevChannel step
                    // down one and ignore its argument. At 0 or below it jumps to the last index,
                    // count minus one for 40, 20, 10 and 8 and 3 otherwise; for count 10, channel
                    // 4 goes to 3 and channel 0 goes to 9.
                    if(count == 40)
                    {
                        if (MainActivity.currentChannel >= 0 && MainActivity.currentChannel != 0)
                {

                    MainActivity.prevFlag = true;
                    setPrevChannel(0);
                }
                else {
                    setPrevChannel(39);
                }
                }
                else if(count == 20)
                    {
                        if (MainActivity.currentChannel >= 0 && MainActivity.currentChannel != 0)
                        {

                            MainActivity.prevFlag = true;
                            setPrevChannel(0);
                        }
                        else {
                            setPrevChannel(19);
                        }
                    }
                    else if(count == 10)
                    {
                        if (MainActivity.currentChannel >= 0 && MainActivity.currentChannel != 0)
                        {

                            MainActivity.prevFlag = true;
                            setPrevChannel(0);
                        }
                        else {
                            setPrevChannel(9);
                        }
                    }


                else if(count == 8)
                {
                    if (MainActivity.currentChannel >= 0 && MainActivity.currentChannel != 0)
                    {
                        MainActivity.prevFlag = true;
                        setPrevChannel(0);
                    }else{
                        setPrevChannel(7);
                    }
                }
                else {
                    if (MainActivity.currentChannel >= 0 && MainActivity.currentChannel != 0) {
                        MainActivity.prevFlag = true;
                        setPrevChannel(0);

                    } else {
                        setPrevChannel(3);
                    }
                }
                }

            }

        });
        return view;
    }



     /**
      * With nextFlag clear it steps to currentChannel plus one and fills the labels from
      * MainActivity's helpers; ch is then ignored. With nextFlag set it clears the flag, jumps to
      * ch and builds the labels itself, so the flag only affects one click.
      */
     private void setnextChannel(int ch) {

        // Looked up again from view, so the fields always point at the views of the current
        // layout.
        channelNumberTextView = (TextView) view.findViewById(R.id.channelNumberTextView);
        channelNameTextView = (TextView) view.findViewById(R.id.channelNameTextView);
        serverNameTextView = (TextView) view.findViewById(R.id.serverNameTextView);

        if (!MainActivity.nextFlag) {
            // The library is moved before currentChannel is incremented, so both end on the same
            // channel.
            MainActivity.mLibWadc.setChannel(MainActivity.currentChannel + 1);
            MainActivity.currentChannel++;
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

            // Cleared before the jump so the following click steps forward normally instead of
            // wrapping again.
            MainActivity.nextFlag = false;
            MainActivity.mLibWadc.setChannel(ch);
            MainActivity.currentChannel = ch;
            serverNameTextView.setText(MainActivity.mLibWadc.getServerName());
            // Labels are one-based: index 0 shows "Channel 1".
            channelNumberTextView.setText("Channel " + (MainActivity.currentChannel + 1));
            System.out.println("channel name" + MainActivity.mLibWadc.getChannelName(MainActivity.currentChannel));
            channelNameTextView.setText(MainActivity.mLibWadc.getChannelName(MainActivity.currentChannel));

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
     * The flag works the other way round from setnextChannel: with prevFlag clear it jumps to ch,
     * the wrap target; with prevFlag set it steps down one, ignores ch and clears the flag.
     */
    private void setPrevChannel(int ch) {

        channelNumberTextView = (TextView) view.findViewById(R.id.channelNumberTextView);
        channelNameTextView = (TextView) view.findViewById(R.id.channelNameTextView);
        serverNameTextView = (TextView) view.findViewById(R.id.serverNameTextView);

        // The handler leaves prevFlag clear only when the current channel is 0 or below, so this
        // branch is the wrap to the last channel.
        if (!MainActivity.prevFlag) {
            MainActivity.mLibWadc.setChannel(ch);
            MainActivity.currentChannel = ch;
            serverNameTextView.setText(MainActivity.mLibWadc.getServerName());
            channelNumberTextView.setText("Channel " + (MainActivity.currentChannel + 1));
            System.out.println("Channel Name" + MainActivity.mLibWadc.getChannelName(MainActivity.currentChannel) + " Channel Number : " + MainActivity.currentChannel);
            channelNameTextView.setText(MainActivity.mLibWadc.getChannelName(MainActivity.currentChannel));

            MainActivity.mLibWadc.getChannelName(MainActivity.currentChannel);
            String.valueOf(MainActivity.currentChannel + 1);
            Thread myThread = new Thread(new Runnable() {
                @Override
                public void run() {
                }
            });
            myThread.start();
        } else {
            // Cleared first so a later click at channel 0 takes the jump branch again instead of
            // stepping down to a negative channel.
            MainActivity.prevFlag = false;
            // Mirrors the forward step: the library moves to one below currentChannel, then
            // currentChannel is decremented to match, so channel 5 becomes 4 in both.
            MainActivity.mLibWadc.setChannel(MainActivity.currentChannel - 1);
            MainActivity.currentChannel--;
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

        }
    }
}
