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
  final b this$0;
  final Intent val$a;
  final IDispatcherCallback val$b;

  b$1(b plugin, Intent intent, IDispatcherCallback callback)
  {
    this.this$0 = plugin;
    this.val$a = intent;
    this.val$b = callback;
  }

  private String a(Intent intent)
  {
    String appId = t.q(this.this$0.b_3);
    String nonce = f.c();
    String accessToken = d.h();
    List baseParams = new ArrayList();
    baseParams.add(new f.a("appid", appId));
    baseParams.add(new f.a("nonce", nonce));
    List extraParams = new ArrayList();
    extraParams.add(new f.a("access_token", accessToken));
    String sdkVersion = f.e();
    extraParams.add(new f.a("sdkver", sdkVersion));
    this.this$0.a_4 = f.a();
    String url = f.a("http://relation.gamebox.360.cn/11/sinaweibo/gettoken?", baseParams, extraParams, extraParams, this.this$0.a_4);
    c.a("Plugin.CheckBindSinaWeiboTask", "appid=" + appId);
    c.a("Plugin.CheckBindSinaWeiboTask", "nonce=" + nonce);
    c.a("Plugin.CheckBindSinaWeiboTask", "sdkver = ", sdkVersion);
    c.a("Plugin.CheckBindSinaWeiboTask", "url=" + url);
    String response = com.qihoo.gamecenter.sdk.login.plugin.d.b.a(this.this$0.b_3, url, this.this$0.a_4);
    String result = f.a(response, this.this$0.a_4);
    c.a("Plugin.CheckBindSinaWeiboTask", "result=" + result);
    return result;
  }

  static String access$800(b$1 task, Intent intent)
  {
    return task.a(intent);
  }

  protected String a(Void... voids)
  {
    b$1$1 listener = new b$1$1(this);
    return com.qihoo.gamecenter.sdk.support.share3rd.a.a.a(this.this$0.b_3, listener);
  }

  protected void a(String result)
  {
    c.a("Plugin.CheckBindSinaWeiboTask", "CheckBindSinaWeiboTask  result is " + result);
    if (this.val$b != null)
    {
      if (result == null)
      {
        String str = f.a(400, "http request exception");
        c.a("Plugin.CheckBindSinaWeiboTask", "CheckBindSinaWeiboTask check result is " + str);
        this.val$b.onFinished(str);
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
            if (1 == status)
            {
              if (data.has("bindurl"))
                data.remove("bindurl");
              c.a("Plugin.CheckBindSinaWeiboTask", "CheckBindSinaWeiboTask  result is " + resultJson.toString());
              this.val$b.onFinished(resultJson.toString());
            }
            else if (-11 == status)
            {
              b$1$2 bindCallback = new b$1$2(this);
              b.access$1200(this.this$0, this.val$a, data, bindCallback);
            }
            else
            {
              b$1$3 bindCallback = new b$1$3(this);
              b.access$1200(this.this$0, this.val$a, data, bindCallback);
            }
          }
          else
          {
            c.a("Plugin.CheckBindSinaWeiboTask", "CheckBindSinaWeiboTask  result is " + result);
            this.val$b.onFinished(result);
          }
        }
        catch (Exception e)
        {
          c.a("Plugin.CheckBindSinaWeiboTask", "CheckBindSinaWeiboTask  result is " + result);
          this.val$b.onFinished(result);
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
