/*
 * Background task that asks the relation service for the Sina Weibo binding state and reports it
 * to the caller's callback. doInBackground hands a listener to share3rd.a.a.a, and the helper a
 * builds the gettoken URL from appid, nonce, access_token and sdkver, sends the request and
 * converts the response with the key held in plugin.desKey. onPostExecute forwards a bound result
 * directly and otherwise opens the bind page through b.openBindPage.
 */
package com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo;

import android.content.Intent;
import android.os.AsyncTask;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.j.t;
import com.qihoo.gamecenter.sdk.login.plugin.i.d;
import com.qihoo.gamecenter.sdk.login.plugin.i.f;
import com.qihoo.gamecenter.sdk.support.utils.c;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

class b$1 extends AsyncTask
{
  final b plugin;
  final Intent intent;
  final IDispatcherCallback callback;

  b$1(b plugin, Intent intent, IDispatcherCallback callback)
  {
    this.plugin = plugin;
    this.intent = intent;
    this.callback = callback;
  }

  private String a(Intent intent)
  {
    String appId = t.q(this.plugin.context);
    String nonce = f.c();
    String accessToken = d.h();
    List baseParams = new ArrayList();
    baseParams.add(new f.a("appid", appId));
    baseParams.add(new f.a("nonce", nonce));
    List extraParams = new ArrayList();
    extraParams.add(new f.a("access_token", accessToken));
    String sdkVersion = f.e();
    extraParams.add(new f.a("sdkver", sdkVersion));
    // The key is stored on the plugin, so the same value builds the URL, sends the request and
    // converts the response.
    this.plugin.desKey = f.a();
    String url = f.a("http://relation.gamebox.360.cn/11/sinaweibo/gettoken?", baseParams, extraParams, extraParams, this.plugin.desKey);
    c.a("Plugin.CheckBindSinaWeiboTask", "appid=" + appId);
    c.a("Plugin.CheckBindSinaWeiboTask", "nonce=" + nonce);
    c.a("Plugin.CheckBindSinaWeiboTask", "sdkver = ", sdkVersion);
    c.a("Plugin.CheckBindSinaWeiboTask", "url=" + url);
    String response = com.qihoo.gamecenter.sdk.login.plugin.d.b.a(this.plugin.context, url, this.plugin.desKey);
    String result = f.a(response, this.plugin.desKey);
    c.a("Plugin.CheckBindSinaWeiboTask", "result=" + result);
    return result;
  }

  /**
   * Static accessor to the private request method a, usable from other classes in the package.
   */
  static String fetchBindState(b$1 task, Intent intent)
  {
    return task.a(intent);
  }

  protected String a(Void... voids)
  {
    b$1$1 listener = new b$1$1(this);
    return com.qihoo.gamecenter.sdk.support.share3rd.a.a.a(this.plugin.context, listener);
  }

  /**
   * Runs on the UI thread. With no callback the result is dropped. A null result is replaced by
   * f.a(400, "http request exception"), and an errno other than 0 or a parse failure passes the
   * raw string through unchanged.
   */
  protected void a(String result)
  {
    c.a("Plugin.CheckBindSinaWeiboTask", "CheckBindSinaWeiboTask  result is " + result);
    if (this.callback != null)
    {
      if (result == null)
      {
        String str = f.a(400, "http request exception");
        c.a("Plugin.CheckBindSinaWeiboTask", "CheckBindSinaWeiboTask check result is " + str);
        this.callback.onFinished(str);
      }
      else
      {
        c.a("Plugin.CheckBindSinaWeiboTask", "CheckBindSinaWeiboTask  Json is " + result);
        try
        {
          JSONObject resultJson = new JSONObject(result);
          if (resultJson.getInt("errno") == 0)
          {
            JSONObject data = resultJson.getJSONObject("data");
            int status = data.getInt("status");
            // With status 1, bindurl is removed and the whole JSON goes to the callback. Status
            // -11 and every other status both open the bind page and differ only in the callback
            // class they pass.
            if (1 == status)
            {
              if (data.has("bindurl"))
                data.remove("bindurl");
              c.a("Plugin.CheckBindSinaWeiboTask", "CheckBindSinaWeiboTask  result is " + resultJson.toString());
              this.callback.onFinished(resultJson.toString());
            }
            else if (-11 == status)
            {
              b$1$2 bindCallback = new b$1$2(this);
              b.openBindPage(this.plugin, this.intent, data, bindCallback);
            }
            else
            {
              b$1$3 bindCallback = new b$1$3(this);
              b.openBindPage(this.plugin, this.intent, data, bindCallback);
            }
          }
          else
          {
            c.a("Plugin.CheckBindSinaWeiboTask", "CheckBindSinaWeiboTask  result is " + result);
            this.callback.onFinished(result);
          }
        }
        catch (Exception e)
        {
          c.a("Plugin.CheckBindSinaWeiboTask", "CheckBindSinaWeiboTask  result is " + result);
          this.callback.onFinished(result);
        }
      }
    }
  }

  @Override
  protected Object doInBackground(Object[] params)
  {
    return a((Void[]) params);
  }

  @Override
  protected void onPostExecute(Object result)
  {
    a((String) result);
  }
}
