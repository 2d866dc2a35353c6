package com.qihoo.gamecenter.sdk.social.plugin.privacy;

import com.qihoo.gamecenter.sdk.support.share3rd.a.b;

/**
 * The set-privacy request of d$1, run for the logged-in user.
 */
class d$1$1 implements b {
  final d$1 this$0;

  d$1$1(d$1 task)
  {
    this.this$0 = task;
  }

  @Override
  public String a()
  {
    return this.this$0.a(this.this$0.val$b, this.this$0.val$a);
  }
}
