/*
 * Plugin entry for the Sina Weibo bind check: a starts a b$1 task that queries the binding state,
 * and when the account is not bound the task uses openBindPage to start ContainerActivity with the
 * bind URL. The plugin holds the context for requests and launches, and desKey, which the task
 * sets before each request.
 */
package com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.a_2;
import com.qihoo.gamecenter.sdk.common.g_2;
import com.qihoo.gamecenter.sdk.support.utils.c;

import org.json.JSONObject;

public class b
  implements g_2.b
{
  private String containerActivity = "com.qihoo.gamecenter.sdk.activity.ContainerActivity";
  Context context;
  String desKey;

  public b(Context context)
  {
    this.context = context;
  }

  /**
   * Builds a success reply with errno 0 and errmsg ok. Data holds status 1 only when bound is true
   * and stays empty otherwise; null is returned if building the JSON fails.
   */
  final String a(boolean bound)
  {
    String str = null;
    try
    {
      JSONObject result = new JSONObject();
      result.put("errno", 0);
      result.put("errmsg", "ok");
      JSONObject data = new JSONObject();
      if (bound)
        data.put("status", 1);
      result.put("data", data);
      c.a("Plugin.CheckBindSinaWeiboTask", "GenBindResString result=" + result.toString());
      str = result.toString();
    }
    catch (Exception e)
    {
      c.c("Plugin.CheckBindSinaWeiboTask", "gen bind res error!", e);
      e.printStackTrace();
    }
    return str;
  }

  private void a(Intent intent, JSONObject json, IDispatcherCallback callback)
  {
    // A missing bindurl is logged, and the page then opens with an empty URL.
    String bindUrl = "";
    try
    {
      bindUrl = json.getString("bindurl");
    }
    catch (Exception e)
    {
      c.c("Plugin.CheckBindSinaWeiboTask", "", e);
    }
    c.a("Plugin.CheckBindSinaWeiboTask", "CheckBindSinaWeiboTask  BindUrl is " + bindUrl);
    Intent bindIntent = new Intent();
    bindIntent.setClassName(this.context.getPackageName(), this.containerActivity);
    bindIntent.putExtra("weibo_bind_url", bindUrl);
    bindIntent.putExtra("function_code", 2071);
    // The orientation is copied from the caller's intent and defaults to false; the callback goes
    // along as an id from a_2.a rather than as an object.
    bindIntent.putExtra("screen_orientation", intent.getBooleanExtra("screen_orientation", false));
    bindIntent.putExtra("is_in_sdk_call", true);
    bindIntent.putExtra("callback_id", a_2.a(callback));
    this.context.startActivity(bindIntent);
  }

  // Accessor for the private bind page launcher.
  static void openBindPage(b plugin, Intent intent, JSONObject json, IDispatcherCallback callback)
  {
    plugin.a(intent, json, callback);
  }

  @Override
  public void a(Context context, Intent intent, IDispatcherCallback callback)
  {
    c.a("Plugin.CheckBindSinaWeiboTask", "begin CheckBindSinaWeiboTask... ");
    new b$1(this, intent, callback).execute(new Void[0]);
  }
}
