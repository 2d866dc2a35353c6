// Stand-in for the Tencent MSDK login SDK (a plain sign-in stand-in): a wakeup by the platform.
package com.tencent.msdk.api;

public class WakeupRet {
	public int flag;
}
