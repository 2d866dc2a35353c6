/*
 * Builds a two-button screen in code after handing this activity to SDK360API.init; the first
 * button starts a portrait login and the second opens the portrait quit dialog, both through
 * SDK360API.
 */
package com.garsario.sdk360;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.garsario.sdk360.api.SDK360API;

public class MainActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must run before the buttons are used, because the biz layer keeps this activity as the
		// context for every later SDK call.
		SDK360API.init(this);
		
		initResource();
	}
	
	private void initResource()
	{
		LinearLayout layout = new LinearLayout(this);
		Button btn = new Button(this);
		btn.setText("Login");
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SDK360API.isLandScapeLogin(false);
			}
		});
		
		Button btn1 = new Button(this);
		btn1.setText("exit");
		btn1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SDK360API.doSdkQuit(false);
			}
		});
		
		layout.addView(btn);
		layout.addView(btn1);
		
		setContentView(layout);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
}
