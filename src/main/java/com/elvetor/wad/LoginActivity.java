package com.elvetor.wad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Sign-up entry. write_reg tells RegisterActivity.register which way to go: true waits for the
 * confirmation email, false registers directly.
 */
public class LoginActivity extends Activity {

	static boolean write_reg = false;
	// 1000 and 2000 are the social sign-ins; this is the manual one.
	private static final String MANUAL_LOGIN = "3000";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		findViewById(R.id.btnSignUpEmail).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				signUp(true);
			}
		});
		findViewById(R.id.btnSignUpDirect).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				signUp(false);
			}
		});
	}

	private void signUp(boolean confirmEmail) {
		write_reg = confirmEmail;
		value.logintype = MANUAL_LOGIN;
		Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
		startActivity(intent);
	}
}
