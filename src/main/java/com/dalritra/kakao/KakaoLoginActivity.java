package com.dalritra.kakao;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.dalritra.myst2_google.R;
import com.kakao.Session;

/**
 * Started by KakaoHandler.LogIn: signs the user in with the Kakao login button, reports the
 * success to KakaoHandler and closes. Leaving it without signing in reports nothing.
 */
public class KakaoLoginActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kakao_login);

		// Only this click reports to KakaoHandler; leaving by back or any other way reports
		// nothing.
		findViewById(R.id.com_kakao_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				Session.open(KakaoLoginActivity.this);
				KakaoHandler.OnLogInSuccess();
				// Closes after the report, so another sign-in needs a new start from
				// KakaoHandler.LogIn.
				finish();
			}
		});
	}
}
