// Stand-in for the Tencent MSDK login SDK (a plain sign-in stand-in): the login platforms.
package com.tencent.msdk.consts;

import com.tencent.msdk.WeGame;

public enum EPlatform {
	ePlatform_None(0), ePlatform_Weixin(WeGame.WXPLATID), ePlatform_QQ(WeGame.QQPLATID);

	private final int id;

	EPlatform(int id) {
		this.id = id;
	}

	public int val() {
		return id;
	}

	public static EPlatform getEnum(int id) {
		for (EPlatform p : values()) {
			if (p.id == id) {
				return p;
			}
		}
		return ePlatform_None;
	}
}
