/*
 * Destroys the shared recording library object when the phone goes off-hook. Each received
 * broadcast stores the context, copies MainActivity's static LibWadc reference and registers
 * phoneListener for call-state changes; the listener then calls destroy on that copied reference.
 */
package com.elvetor.wad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.eldavan.libwadc.LibWadc;

public class CallReceiver extends BroadcastReceiver {
	private LibWadc mLibWadc ;  
	Context context;
	TelephonyManager telManager;
	public CallReceiver() {
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		mLibWadc = MainActivity.mLibWadc;

		telManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		telManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	private final PhoneStateListener phoneListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {

			switch (state) {
			case TelephonyManager.CALL_STATE_OFFHOOK:
				try {
					// Any exception from destroy is swallowed, including the NullPointerException
					// when no library object had been set yet.
					mLibWadc.destroy() ;
				} catch (Exception e) {
				}
				break;
			}

		}

	};
}
