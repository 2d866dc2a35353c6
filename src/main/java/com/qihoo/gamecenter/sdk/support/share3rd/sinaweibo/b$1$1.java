package com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo;

import com.qihoo.gamecenter.sdk.support.share3rd.a.b;

/**
 * The check-bind request of b$1, run for the logged-in user.
 */
class b$1$1 implements b {
  final b$1 task;

  b$1$1(b$1 task)
  {
    this.task = task;
  }

  @Override
  public String a()
  {
    return b$1.fetchBindState(this.task, this.task.intent);
  }
}
