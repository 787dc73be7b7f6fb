/*
 * An activity whose creation runs only the base step and sets no layout of its own.
 */
package com.fenrovex.popup;

import android.app.Activity;
import android.os.Bundle;

public class DialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
