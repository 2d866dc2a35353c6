package com.qihoo.gamecenter.sdk.social.plugin.privacy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.g_2;

import java.util.HashMap;
import java.util.Map;

/**
 * The privacy-setter plugin: sends the intent's string extras as the privacy fields to set and hands
 * the server's answer to the caller's callback on the main thread.
 */
public class d
  implements g_2.b
{
  Context context;
  IDispatcherCallback callback;

  public d(Context context)
  {
    this.context = context;
  }

  // Hands the task's result to the caller.
  static void deliverResult(d plugin, Context context, String result)
  {
    IDispatcherCallback callback = plugin.callback;
    if (callback != null)
      new Handler(Looper.getMainLooper()).post(() -> callback.onFinished(result));
  }

  @Override
  public void a(Context context, Intent intent, IDispatcherCallback callback)
  {
    g.a("Plugin.PrivacySetter", "begin PrivacySetter... ");
    this.callback = callback;
    Map fields = new HashMap();
    Bundle extras = intent.getExtras();
    for (String key : extras == null ? new java.util.HashSet<String>() : extras.keySet())
    {
      if (extras.get(key) instanceof String)
        fields.put(key, extras.getString(key));
    }
    new Thread(new d$1(this, fields, context)).start();
  }
}
