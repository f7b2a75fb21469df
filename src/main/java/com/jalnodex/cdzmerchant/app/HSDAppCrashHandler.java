package com.jalnodex.cdzmerchant.app;

import android.os.SystemClock;

public class HSDAppCrashHandler
  implements Thread.UncaughtExceptionHandler
{
  /**
   * Captured when the handler is built, so it must be created before it is installed as the
   * default handler.
   */
  private Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
  private HSDApplication application;
  
  public HSDAppCrashHandler(HSDApplication application)
  {
    this.application = application;
  }
  
  private boolean handleException(Throwable e)
  {
    if (e != null) {
      e.printStackTrace();
    }
    return true;
  }
  
  public void uncaughtException(Thread thread, Throwable ex)
  {
    // handleException always returns true here, so the default handler is skipped: the thread
    // sleeps 2 seconds, then the app exits and its process is killed.
    if ((!handleException(ex)) && (this.defaultHandler != null)) {
      this.defaultHandler.uncaughtException(thread, ex);
    } else {
      SystemClock.sleep(2000L);
      HSDAppManager.getInstance().appExit(true);
    }
  }
}
