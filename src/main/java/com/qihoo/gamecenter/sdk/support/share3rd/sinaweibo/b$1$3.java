package com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo;

/**
 * The bind page's answer for an account that was not bound yet; handed on as b$1$2 does.
 */
class b$1$3 extends b$1$2 {

  b$1$3(b$1 task)
  {
    super(task);
  }
}
