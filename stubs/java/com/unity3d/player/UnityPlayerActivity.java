// Stand-in for the Unity engine's host activity (no engine is run). As the game's scripts would, it
// takes the payment results that PaymentJoy hands to the game and passes them on as a message.
package com.unity3d.player;

import android.app.Activity;

import com.telrelix.PaymentSdkV2.PaymentCb;

public class UnityPlayerActivity extends Activity implements PaymentCb {

	@Override
	public void PaymentResult(int result, String[] param) {
		UnityPlayer.UnitySendMessage("PaymentJoy", "PaymentResult", result + "," + String.join(",", param));
	}
}
