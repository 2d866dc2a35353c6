/*
 * Runnable that syncs a map of privacy fields for the plugin d: run hands a listener to e.a and
 * passes the returned string to d.deliverResult. The helper a puts appid and nonce in the base
 * parameters, and puts access_token, sdkver, mid and every entry of fields in the extra
 * parameters. It combines them with the key from h.h into a setprivacy URL, sends the request with
 * that key and returns the response after passing it through h.d with the same key.
 */
package com.qihoo.gamecenter.sdk.social.plugin.privacy;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.j.k;
import com.qihoo.gamecenter.sdk.common.j.t;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

class d$1
  implements Runnable
{
  final d plugin;
  final Map fields;
  final Context context;

  d$1(d plugin, Map fields, Context context)
  {
    this.plugin = plugin;
    this.fields = fields;
    this.context = context;
  }

  final String a(Context context, Map fields)
  {
    List baseParams = new ArrayList();
    String appId = t.q(context);
    String nonce = h.j();
    String accessToken = com.qihoo.gamecenter.sdk.login.plugin.i.d.h();
    baseParams.add(new com.qihoo.gamecenter.sdk.login.plugin.i.f.a("appid", appId));
    baseParams.add(new com.qihoo.gamecenter.sdk.login.plugin.i.f.a("nonce", nonce));
    List extraParams = new ArrayList();
    extraParams.add(new com.qihoo.gamecenter.sdk.login.plugin.i.f.a("access_token", accessToken));
    String sdkVersion = com.qihoo.gamecenter.sdk.login.plugin.i.f.e();
    extraParams.add(new com.qihoo.gamecenter.sdk.login.plugin.i.f.a("sdkver", sdkVersion));
    extraParams.add(new com.qihoo.gamecenter.sdk.login.plugin.i.f.a("mid", k.a(h.n(context))));
    // Each field value is cast to String, so the map must hold only String values; these entries
    // follow the fixed extra parameters.
    for (String key : (Set<String>) fields.keySet())
    {
      extraParams.add(new com.qihoo.gamecenter.sdk.login.plugin.i.f.a(key, (String) fields.get(key)));
    }
    String desKey = h.h();
    String url = h.a("http://relation.gamebox.360.cn/11/user/setprivacy?", baseParams, extraParams, extraParams, desKey);
    g.a("Plugin.PrivacySetter", "url = ", url);
    return h.d(com.qihoo.gamecenter.sdk.login.plugin.d.b.a(context, url, desKey), desKey);
  }

  @Override
  public void run()
  {
    g.a("Plugin.PrivacySetter", "syncToService Entry!", " fields = ", this.fields);
    d$1$1 listener = new d$1$1(this);
    String result = e.a(this.context, listener);
    d.deliverResult(this.plugin, this.context, result);
  }
}
