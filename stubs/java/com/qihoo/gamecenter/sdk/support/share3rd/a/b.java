// Stand-in for an internal of the embedded 360 SDK, written from its callers: a request made for the logged-in user.
package com.qihoo.gamecenter.sdk.support.share3rd.a;

public interface b {
	/** Makes the request; its decoded answer, null on failure. */
	String a();
}
