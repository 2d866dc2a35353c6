// Stand-in for the Tencent Midas (unipay) pay SDK, a billing stand-in: a goods purchase.
package com.tencent.unipay.request;

public class UnipayGoodsRequest {
	public String offerId;
	public String openId;
	public String openKey;
	public String sessionId;
	public String sessionType;
	public String zoneId;
	public String pf;
	public String pfKey;
	public String acctType;
	public int tokenType;
	public String goodsTokenUrl;
	public String saveValue;
}
