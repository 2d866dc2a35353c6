package com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.support.utils.c;

import org.json.JSONObject;

/**
 * The bind page's answer (errno 0 when the account was bound), handed on to b$1's caller as b.a(bound).
 */
class b$1$2 implements IDispatcherCallback {
  final b$1 task;

  b$1$2(b$1 task)
  {
    this.task = task;
  }

  @Override
  public void onFinished(String data)
  {
    boolean bound = false;
    try
    {
      bound = new JSONObject(data).optInt("errno", -1) == 0;
    }
    catch (Exception e)
    {
      c.c("Plugin.CheckBindSinaWeiboTask", "bind result error!", e);
    }
    this.task.callback.onFinished(this.task.plugin.a(bound));
  }
}
