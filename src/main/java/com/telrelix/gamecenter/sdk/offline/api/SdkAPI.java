package com.telrelix.gamecenter.sdk.offline.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.telrelix.gamecenter.sdk.offline.Global;
import com.telrelix.gamecenter.sdk.offline.listener.MailCloseListener;
import com.telrelix.gamecenter.sdk.offline.net.PlanNet;

import java.util.ArrayList;
import java.util.UUID;

/**
 * The game-centre SDK's API. Pages show the server's lists in a plain dialog; the calls that return a
 * server value block and are made off the main thread.
 */
public class SdkAPI {
	static Activity activity;
	static int neverReadMailNum = 0;

	public static void initAPIT(Activity act, int appId, String channel) {
		activity = act;
		Global.appId = appId;
	}

	/** This device's id, kept for its fast-login account. */
	static String deviceId() {
		SharedPreferences prefs = activity.getSharedPreferences("gamecenter_sdk", Context.MODE_PRIVATE);
		String id = prefs.getString("device", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString("device", id).commit();
		}
		return id;
	}

	/** The uid of the logged-in account, "" before a login. */
	public static String getUid() {
		return Global.curAccount == null ? "" : Global.curAccount.uid;
	}

	public static String getToken() {
		return Global.curAccount == null ? "" : Global.curAccount.token;
	}

	/** The unread mail count as last read from the server, at login or when the mails close. */
	public static int getNeverReadMailNum() {
		return neverReadMailNum;
	}

	/** Shows the mails; closing the dialog marks them read and reports the unread count left. */
	public static void showMailDialog(String title, final MailCloseListener listener) {
		final String uid = getUid();
		showList("邮件", "mails", new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				new Thread() {
					public void run() {
						PlanNet net = new PlanNet(activity);
						net.readMails(Global.appId, uid);
						neverReadMailNum = Math.max(0, net.getUnreadMailNum(Global.appId, uid));
						activity.runOnUiThread(new Runnable() {
							public void run() {
								listener.onClose(neverReadMailNum);
							}
						});
					}
				}.start();
			}
		});
	}

	public static void getActivityPage() {
		showList("活动公告", "activity");
	}

	public static void showStoreT() {
		showList("短信商城", "store");
	}

	public static void getAdPage() {
		showList("推荐", "ad");
	}

	/** The competition config named by key ("" the default one) shown to the user. */
	public static void getJingJiConfigT(final String key) {
		new Thread() {
			public void run() {
				final String config = new PlanNet(activity).getConfig(Global.appId, "jingji" + key);
				activity.runOnUiThread(new Runnable() {
					public void run() {
						new AlertDialog.Builder(activity).setTitle("竞技配置")
								.setMessage(config == null ? "网络错误" : config).setPositiveButton("确定", null).show();
					}
				});
			}
		}.start();
	}

	/** How many messages the user has. Blocks. */
	public static int getUserMsgList() {
		return new PlanNet(activity).getUserMsgList(Global.appId, getUid());
	}

	/** Whether the ad adId is to be shown, or fallback when the server cannot say. Blocks. */
	public static boolean isShowAd(String adId, boolean fallback) {
		return new PlanNet(activity).isShowAd(Global.appId, adId, fallback);
	}

	/** Fetches a list of the server off the main thread and shows it in a plain dialog. */
	static void showList(String title, String name) {
		showList(title, name, null);
	}

	private static void showList(final String title, final String name,
			final DialogInterface.OnDismissListener onDismiss) {
		final String uid = getUid();
		new Thread() {
			public void run() {
				final ArrayList<String> list = new PlanNet(activity).getList(name, Global.appId, uid);
				activity.runOnUiThread(new Runnable() {
					public void run() {
						if (list == null) {
							Toast.makeText(activity, "网络错误", Toast.LENGTH_SHORT).show();
						} else {
							listDialog(title, list).setOnDismissListener(onDismiss);
						}
					}
				});
			}
		}.start();
	}

	private static AlertDialog listDialog(String title, ArrayList<String> items) {
		AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(title)
				.setItems(items.toArray(new String[0]), null).setPositiveButton("关闭", null).create();
		dialog.show();
		return dialog;
	}
}
