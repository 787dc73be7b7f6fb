/*
 * On each broadcast, registers a call-state listener that destroys the LibWadc instance held by
 * MainActivity once a call goes off hook.
 */
package com.fenrovex.wad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.eldavan.libwadc.LibWadc;

public class CallReceiver extends BroadcastReceiver {

	TelephonyManager telManager;
	Context context;
	private LibWadc mLibWadc;
	private final PhoneStateListener phoneListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE: {
				break;
			}
			case TelephonyManager.CALL_STATE_OFFHOOK: {
				// Any exception from destroy is swallowed, including the NullPointerException when
				// no instance was stored, so the listener keeps running.
				try {
					mLibWadc.destroy();
				} catch (Exception e) {

				}
				break;
			}
			case TelephonyManager.CALL_STATE_RINGING: {
				break;
			}
			default:
				break;
			}
		}
	};

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		// The instance is read from MainActivity at receive time, and the listener uses whatever
		// was last stored in this field.
		mLibWadc = MainActivity.mLibWadc;
		telManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		telManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
	}
}
