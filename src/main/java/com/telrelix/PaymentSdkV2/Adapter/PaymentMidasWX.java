/*
 * Hands payments to the Midas flow in MidsActivity after making sure a Tencent MSDK login is in
 * place. initPay keeps the callback in an instance field and the context, app id and app key in
 * static fields shared with the static helpers. Pay passes the order details to
 * MidsActivity.set_url, tries a login from stored account data, and then asks MidsActivity to log
 * in unless the recorded platform is QQ or WeChat. Static helpers check whether the
 * com.tencent.unipay package is installed and copy an asset to a file.
 */
package com.telrelix.PaymentSdkV2.Adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.telrelix.PaymentSdkV2.Logic.PaymentInnerCb;
import com.telrelix.PaymentSdkV2.Payments.MiDas.MidsActivity;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.consts.EPlatform;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PaymentMidasWX extends PaymentPayImp{

    private PaymentInnerCb mCb;
    private static Context mContext;
    private ProgressDialog dialog;
	public static String appId;
	public static String appKey;
	
    /**
     * A null context or callback only logs and still returns true, leaving the fields unchanged.
     */
    @Override
    public boolean initPay(Context context, String appId, String appKey, PaymentInnerCb resultCb)
    {
        boolean result = true;
        
        try {
            if ((context == null) || (resultCb == null)) {
                Log.e("MM", "mContext或mCb为空！无法计费");
            } else {                
                mContext = context;
                mCb = resultCb;
                PaymentMidasWX.appId = appId;
                PaymentMidasWX.appKey = appKey;
            }
           
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
        return result;
    }

    @Override
    public void Pay(String skuId, String nassage, String orderId, String... skuDetail)
    {
        String[] s = nassage.split(",");
        String mVakey = s[1];
        String mVaid = s[0];
        String customOffer = s[2];
        
        MidsActivity.set_url(orderId,mVakey,mVaid,customOffer,true);
        // Log in with the locally stored account.
        WGPlatform.WGLoginWithLocalInfo();

        if ((getPlatform() == EPlatform.ePlatform_QQ) || (getPlatform() == EPlatform.ePlatform_Weixin)) {
            // Nothing to do for a QQ or WeChat login.
        }else if (getPlatform() == EPlatform.ePlatform_None) {
          MidsActivity.login();
        } else {
            MidsActivity.login();
        }
    }
    
    @Override
    public void doStart()
    {
    }

    @Override
    public void doStop()
    {
    }

    @Override
    public void doDestroy()
    {
        mCb = null;
    }

    @Override
    public void Final()
    {
        
    }
    
	/**
	 * Depends on the static mContext set by initPay; before that, context.getPackageManager()
	 * throws NullPointerException.
	 */
	public static boolean isInstall() {

		return isAvilible(mContext, "com.tencent.unipay");

	}
	/**
	 * Collects the package names of all installed packages and checks the list for an exact match.
	 */
	private static boolean isAvilible(Context context, String packageName) {
		final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
		List<String> pName = new ArrayList<String>();// 用于存储所有已安装程序的包名
		// 从pinfo中将包名字逐一取出，压入pName list中
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				pName.add(pn);
			}
		}
		return pName.contains(packageName);// 判断pName中是否有目标程序的包名，有TRUE，没有FALSE
	}
	
	
	/**
	 * Creates the file, then copies the asset into it in 1024-byte chunks; returns true only when
	 * the copy finishes without an IOException.
	 */
	public static boolean copyApkFromAssets(Context context,
			String fileName, String path) {
		boolean copyIsFinish = false;
		try (InputStream is = context.getAssets().open(fileName)) {
			File file = new File(path);
			file.createNewFile();
			try (FileOutputStream fos = new FileOutputStream(file)) {
				byte[] temp = new byte[1024];
				int i = 0;
				while ((i = is.read(temp)) > 0) {
					fos.write(temp, 0, i);
				}
			}
			copyIsFinish = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return copyIsFinish;
	}
	
    /**
     * A flag of 0 means a stored login record exists, and its platform number is mapped with
     * EPlatform.getEnum; any other flag counts as no login.
     */
    public EPlatform getPlatform() {
        LoginRet loginRet = new LoginRet();
        WGPlatform.WGGetLoginRecord(loginRet);
        if (0 == loginRet.flag) {
            return EPlatform.getEnum(loginRet.platform);
        } else {
            return EPlatform.ePlatform_None;
        }
    }
    
}
