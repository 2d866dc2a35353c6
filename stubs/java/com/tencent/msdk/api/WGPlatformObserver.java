// Stand-in for the Tencent MSDK login SDK (a plain sign-in stand-in): the game's observer of logins and wakeups.
package com.tencent.msdk.api;

public interface WGPlatformObserver {
	void OnLoginNotify(LoginRet loginRet);

	void OnWakeupNotify(WakeupRet wakeupRet);
}
