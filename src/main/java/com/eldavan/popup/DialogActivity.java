/*
 * An Activity with no behaviour beyond the default onCreate.
 */
package com.eldavan.popup;

import android.app.Activity;
import android.os.Bundle;

public class DialogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
