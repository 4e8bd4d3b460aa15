/*
 * A splash screen that waits three seconds and then routes the user. If the installed versionCode
 * differs from the one stored in User, it stores the new code and opens WelcomeActivity. Otherwise
 * it opens MainActivity when userId is non-empty and not "0", and LoginActivity in every other
 * case.
 */
package com.tellatra.fitness.activity;

import a.b.c.User;
import a.b.c.activity.BaseActivity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.tellatra.fitness.R;

public class AppStartActivity extends BaseActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_app_start);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					User user = new User(mActivity);
					PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
					if(packageInfo.versionCode != user.versionCode) {
						user.versionCode = packageInfo.versionCode;
						user.save();
						startActivity(new Intent(AppStartActivity.this, WelcomeActivity.class));
					} else {
						if(!TextUtils.isEmpty(user.userId) && !"0".equals(user.userId))
							startActivity(new Intent(AppStartActivity.this, MainActivity.class));
						else startActivity(new Intent(AppStartActivity.this, LoginActivity.class));
					} finish();
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
		}, 3000L);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed so the splash cannot be dismissed before the delayed routing runs.
		if(keyCode == KeyEvent.KEYCODE_BACK) return true;
		else return super.onKeyDown(keyCode, event);
	}
	
}
