// Stand-in for the Tencent MSDK login SDK (a plain sign-in stand-in): a login record; flag 0 is a valid login.
package com.tencent.msdk.api;

import java.util.ArrayList;

public class LoginRet {
	public int flag = -1;
	public int platform = 0;
	public String open_id = "";
	public String pf = "";
	public String pf_key = "";
	public String desc = "";
	public ArrayList<TokenRet> token = new ArrayList<TokenRet>();

	public String getAccessToken() {
		for (TokenRet t : token) {
			if (t.type == 1 || t.type == 3) {
				return t.value;
			}
		}
		return "";
	}
}
