/*
 * Stops the player when a phone call goes off-hook. Each received broadcast registers
 * phoneListener for call-state changes. On CALL_STATE_OFFHOOK the listener calls destroy on the
 * LibWadc instance held in MainActivity's static mLibWadc field.
 */
package com.eldavan.wad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.eldavan.libwadc.LibWadc;

public class CallReceiver extends BroadcastReceiver{

	private LibWadc mLibWadc;
    Context context;
    TelephonyManager telManager;
	
    @Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		mLibWadc = MainActivity.mLibWadc;
		telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	    telManager.listen(phoneListener,PhoneStateListener.LISTEN_CALL_STATE);
	}

	private final PhoneStateListener phoneListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {

			switch (state) {
			case TelephonyManager.CALL_STATE_OFFHOOK:
				// stop playback when a call is taken
				try{
					// Any exception, including one from a null instance, is swallowed so the
					// listener keeps running.
					mLibWadc.destroy();
				}catch(Exception e){
				}
				
				break;
			default:
				break;
			}
		}
	};
	
	
}
