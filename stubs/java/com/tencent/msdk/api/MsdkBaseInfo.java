// Stand-in for the Tencent MSDK login SDK (a plain sign-in stand-in): the app's ids.
package com.tencent.msdk.api;

public class MsdkBaseInfo {
	public String qqAppId;
	public String qqAppKey;
	public String wxAppId;
	public String wxAppKey;
	public String offerId;
}
