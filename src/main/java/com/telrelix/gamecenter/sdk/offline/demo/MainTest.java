/*
 * Builds a demo screen entirely in code: a vertical LinearLayout holds a weighted ScrollView,
 * which wraps a vertical column of buttons wired to SDK calls and dialogs. onCreate sets up SdkAPI
 * before init() builds the views, so any SDK call a button makes comes after that setup. Calls
 * that may block, such as login or fetching message counts, run on new background threads. Their
 * results return to the UI thread through mHandler as Messages, where what picks the toast and obj
 * carries the text or count. The login button alone is dispatched through the activity's own
 * onClick by view id; the others use anonymous listeners.
 */
package com.telrelix.gamecenter.sdk.offline.demo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.telrelix.gamecenter.sdk.offline.Global;
import com.telrelix.gamecenter.sdk.offline.api.SdkAPI;
import com.telrelix.gamecenter.sdk.offline.api.SingleAPI;
import com.telrelix.gamecenter.sdk.offline.listener.CheckCodeListener;
import com.telrelix.gamecenter.sdk.offline.listener.MailCloseListener;
import com.telrelix.gamecenter.sdk.offline.models.Account;
import com.telrelix.gamecenter.sdk.offline.models.Protocol;
import com.telrelix.gamecenter.sdk.offline.net.PlanNet;
import com.telrelix.gamecenter.sdk.offline.ui.dialog.CheckIconDialog;
import com.telrelix.gamecenter.sdk.offline.ui.dialog.NearByPlayersDialog;
import com.telrelix.gamecenter.sdk.offline.ui.dialog.ShakeDialog;
import com.telrelix.gamecenter.sdk.offline.ui.widgets.SDKGameboxToast;

public class MainTest extends Activity implements OnClickListener {
	private static final String TAG = "MainTest";
	
	 /**
	  * View id given to the login button by addButton and matched in onClick; any other id passed
	  * to addButton must differ from it to be told apart.
	  */
	 private static final int ID_LOGIN = 1;
	 
	 /**
	  * Codes read by mHandler; MSG_RESULT and MSG_SHOW_TOAST expect obj to be non-null text,
	  * MSG_GET_USER_MSG_SUCCESS expects an Integer.
	  */
	 private static final int MSG_RESULT = 2;
	 private static final int MSG_SHOW_TOAST = 5;
	 private static final int MSG_GET_AVATAR_PIC_FAILED = 4;
	 private static final int MSG_GET_USER_MSG_SUCCESS = 6;
	 /**上下文*/
	 private Context mContext = null;

	 private ScrollView root = null;
	 private LinearLayout content;
	 /**
	  * One shared instance, full width and content height, set on every button.
	  */
	 LinearLayout.LayoutParams param 
		= new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
										LayoutParams.WRAP_CONTENT);

	 private Button btnShowRankPage = null;
	 private Button btnGetUserMsg = null;
	 private Button btnShowUserMsg = null;
	 private Button btnAddUsermsg = null;
	 private Button btnInitGameAd = null;
	 private Button btnStoreAd = null;
	 private Button btnExitGame = null;
	 private Button btnCDKey = null;
	 private Button btnMail = null;
	 private Button btnShake = null;
	 private Button btnAround = null;
	 private Button btnActivity = null;
	 
	 /**
	  * The no-argument Handler binds to the looper of the thread that creates the activity, the
	  * main thread, so handleMessage can show toasts while background threads only post Messages
	  * here.
	  */
	 @SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
	    	@Override
	    	public void handleMessage(Message msg) {
	    		switch (msg.what) {
	    		case MSG_RESULT:
	    			// obj must be non-null, or toString throws; login always sets one of two
	    			// strings.
	    			SDKGameboxToast.getInstance(mContext).show(msg.obj.toString());
	    			break;
	    		case MSG_GET_AVATAR_PIC_FAILED:
	    			Toast.makeText(mContext, "网络错误", Toast.LENGTH_SHORT).show();
	    			break;
	    		case MSG_SHOW_TOAST:
	    			SDKGameboxToast.getInstance(mContext).show(msg.obj.toString());
	    			break;
	    		case MSG_GET_USER_MSG_SUCCESS:
	    			// Unboxing cast; obj is the int autoboxed in the user-message thread, so any
	    			// other type here would throw ClassCastException.
	    			int num = (Integer)msg.obj;
	    			Toast.makeText(mContext, "玩家消息数=" + num, Toast.LENGTH_SHORT).show();
	    			break;
	    		}
	    	}
	    };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Runs before init(), so the SDK is set up before any button can be pressed.
		SdkAPI.initAPIT(this, 240, "");
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	
	private void init(){
		LinearLayout viewRoot = new LinearLayout(mContext);
		viewRoot.setOrientation(LinearLayout.VERTICAL);
		root = new ScrollView(mContext);
		LinearLayout.LayoutParams rootParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
				LayoutParams.WRAP_CONTENT);
		// Weight 1 in the vertical viewRoot lets the ScrollView take the remaining height rather
		// than only its content's height.
		rootParam.weight = 1; 
		root.setLayoutParams(rootParam);
		FrameLayout.LayoutParams contentParam = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
				LayoutParams.MATCH_PARENT);
		content = new LinearLayout(mContext);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setLayoutParams(contentParam);
		
		// addButton appends to content, so content must already exist (created just above), or
		// this call throws NullPointerException.
		addButton(ID_LOGIN, "登录");
		
		btnShake = new Button(mContext);
		btnShake.setText("摇一摇");
		btnShake.setLayoutParams(param);
		btnShake.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new ShakeDialog(mContext).show();
			}
		});
		
		btnAround = new Button(mContext);
		btnAround.setText("附近玩家");
		btnAround.setLayoutParams(param);
		btnAround.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new NearByPlayersDialog(mContext).show();
			}
		});
		
		btnMail = new Button(mContext);
		btnMail.setText("邮件系统");
		btnMail.setLayoutParams(param);
		btnMail.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The count is read before the dialog opens and read again in onClose, so the two
				// toasts show it before and after the user reads mail; onClose re-queries SdkAPI
				// instead of using its argument.
				Toast.makeText(mContext, "未读消息 " + (SdkAPI.getNeverReadMailNum()), Toast.LENGTH_SHORT).show();
				SdkAPI.showMailDialog("", new MailCloseListener(){
					@Override
					public void onClose(int neverReadMailNum) {
						Toast.makeText(mContext, "未读消息 " + (SdkAPI.getNeverReadMailNum()), Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
		
		btnActivity = new Button(mContext);
		btnActivity.setText("活动公告");
		btnActivity.setLayoutParams(param);
		btnActivity.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SdkAPI.getActivityPage();
			}
		});
		
		btnCDKey = new Button(mContext);
		btnCDKey.setText("兑换码");
		btnCDKey.setLayoutParams(param);
		btnCDKey.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new CheckIconDialog(mContext,new CheckCodeListener() {
					public void onResult(boolean isSuc) {
						// Concatenating with "" turns the boolean into the text "true" or "false".
						Toast.makeText(mContext, "" + isSuc, Toast.LENGTH_SHORT).show();
					}
				}).show();
			}
		});
		
		btnExitGame = new Button(mContext);
		btnExitGame.setText("退出游戏");
		btnExitGame.setLayoutParams(param);
		btnExitGame.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SdkAPI.getJingJiConfigT("");
			}
		});
		
		btnStoreAd = new Button(mContext);
		btnStoreAd.setText("短信商城");
		btnStoreAd.setLayoutParams(param);
		btnStoreAd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SdkAPI.showStoreT();
			}
		});
		
		btnInitGameAd = new Button(mContext);
		btnInitGameAd.setText("弹框");
		btnInitGameAd.setLayoutParams(param);
		btnInitGameAd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SdkAPI.getAdPage();
			}
		});
		
		btnGetUserMsg = new Button(mContext);
		btnGetUserMsg.setText("用户未读消息数");
		btnGetUserMsg.setLayoutParams(param);
		btnGetUserMsg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The SDK call runs off the UI thread; its count is handed back through mHandler
				// because the toast must be shown on the main thread.
				new Thread() {
					@Override
					public void run() {
						int number = SdkAPI.getUserMsgList();
						Message msg = new Message();
						msg.what = MSG_GET_USER_MSG_SUCCESS;
						msg.obj = number;
						mHandler.sendMessage(msg);
					}
				}.start();
			}
		});
		
		btnAddUsermsg = new Button(mContext);
		btnAddUsermsg.setText("添加用户消息");
		btnAddUsermsg.setLayoutParams(param);
		btnAddUsermsg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Guards the Global.curAccount.uid read below; with no account it only shows a
				// toast asking the user to log in.
				if(Global.curAccount == null){
					Toast.makeText(mContext, "请先登录", Toast.LENGTH_SHORT).show();
				}else{
					new Thread() {
						public void run() {
							// Network request on a background thread; its return value is not used
							// here.
							PlanNet net = new PlanNet(mContext);
							net.getUserMsgList(Global.appId, Global.curAccount.uid);
						};
					}.start();
				}
				
			}
		});
		
		btnShowUserMsg = new Button(mContext);
		btnShowUserMsg.setText("显示用户消息");
		btnShowUserMsg.setLayoutParams(param);
		btnShowUserMsg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Three independent threads, so the three isShowAd calls may run in any order or
				// overlap.
				new Thread(){
					@Override
					public void run() {
						SdkAPI.isShowAd("289", true);
					}
				}.start();
				new Thread(){
					@Override
					public void run() {
						SdkAPI.isShowAd("396", false);
				}
				}.start();
				
				new Thread(){
					@Override
					public void run() {
						SdkAPI.isShowAd("397", false);
				}
				}.start();
				
			}
		});
		
		btnShowRankPage = new Button(mContext);
		btnShowRankPage.setText("排行页面");
		btnShowRankPage.setLayoutParams(param);
		btnShowRankPage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SingleAPI.showRankPage();
			}
		});
		
		
		
		
		content.addView(btnCDKey);
		// A ScrollView takes a single child, so the buttons go into content and content into root.
		root.addView(content);
		
		viewRoot.addView(root);
		
		// Called only after the whole view tree is assembled.
		setContentView(viewRoot);
	}
	
	/**
	 * Creates a button whose id lets onClick tell which one was pressed, uses the activity as its
	 * listener and appends it to content in call order.
	 */
	private void addButton(int id, String text) {
		Button button = new Button(mContext);
		button.setId(id);
		button.setText(text);
		button.setLayoutParams(param);
        button.setOnClickListener(MainTest.this);
		content.addView(button);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.d("debug", "onPause");
	}
	
	@Override
	protected void onDestroy() {
		System.exit(0);
		super.onDestroy();
	}

	

	/**
	 * fastLogin runs on a background thread; a null result or a null body both count as failure,
	 * and either text is sent to mHandler as MSG_RESULT.
	 */
	private void login(){
		new Thread() {
			public void run() {
				Protocol<Account> result = SingleAPI.fastLogin();
				Message msg = new Message();
				msg.what = MSG_RESULT;
				if(result != null && result.body != null){
					msg.obj = "登录成功";
				}else{
					msg.obj = "登录失败";
				}
				mHandler.sendMessage(msg);
			};
		}.start();
	}
	
	@Override
	public void onClick(View v) {
		// Only ID_LOGIN is handled; clicks from any other id fall through and do nothing.
		int viewId = v.getId();
		switch(viewId){
		case ID_LOGIN:
			login();
			break;
		}
		
	}
	
	
}
