// Stand-in for the embedded 360 SDK: the callback its pages answer through.
package com.qihoo.gamecenter.sdk.common;

public interface IDispatcherCallback {
	void onFinished(String data);
}
