// Stand-in for the Tencent Midas (unipay) pay SDK, a billing stand-in: the answer of a pay; resultCode 0 is paid.
package com.tencent.unipay.plugsdk;

public class UnipayResponse {
	public int resultCode;
	public int payChannel;
	public int payState;
	public int provideState;
	public String extendInfo = "";
	public String resultMsg = "";
}
