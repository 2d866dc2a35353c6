// Stand-in for the Tencent Midas (unipay) pay SDK, a billing stand-in: LaunchPay answers resultCode 1 (not paid) unless a test
// has called setPaid(true); it keeps the last request for a look.
package com.tencent.unipay.plugsdk;

import android.content.Context;
import android.os.RemoteException;

import com.tencent.unipay.request.UnipayGoodsRequest;

public class UnipayPlugAPI {
	private static boolean paid = false;
	private static UnipayGoodsRequest lastRequest;
	private boolean bound = false;
	private String env = "release";

	public UnipayPlugAPI(Context context) {
	}

	/** For tests only: makes pay answer paid. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public static UnipayGoodsRequest lastRequest() {
		return lastRequest;
	}

	public void setCallBack(IUnipayServiceCallBack.Stub callBack) {
	}

	public void bindUnipayService() {
		bound = true;
	}

	public void unbindUnipayService() {
		bound = false;
	}

	public void setEnv(String env) {
		this.env = env;
	}

	public void LaunchPay(UnipayGoodsRequest request, IUnipayServiceCallBackPro.Stub callBack) {
		lastRequest = request;
		UnipayResponse response = new UnipayResponse();
		response.resultCode = bound && paid ? 0 : 1;
		response.resultMsg = bound ? env : "service not bound";
		try {
			callBack.UnipayCallBack(response);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}
}
