package com.qihoo.gamecenter.sdk.social.plugin.privacy;

import com.qihoo.gamecenter.sdk.support.share3rd.a.b;

/**
 * The set-privacy request of d$1, run for the logged-in user.
 */
class d$1$1 implements b {
  final d$1 task;

  d$1$1(d$1 task)
  {
    this.task = task;
  }

  @Override
  public String a()
  {
    return this.task.a(this.task.context, this.task.fields);
  }
}
