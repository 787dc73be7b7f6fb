package com.fenrovex.wad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class LoginActivity extends Activity implements View.OnClickListener {

	/** true: RegisterActivity waits for the confirmation email; false: it registers directly. */
	static boolean write_reg = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		findViewById(R.id.btnSignUpEmail).setOnClickListener(this);
		findViewById(R.id.btnSignUpDirect).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// "1000" and "2000" are the social sign-ins; this is the manual one
		value.logintype = "3000";
		write_reg = v.getId() == R.id.btnSignUpEmail;
		Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
		startActivity(intent);
	}
}
