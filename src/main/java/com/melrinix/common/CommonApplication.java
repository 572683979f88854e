package com.melrinix.common;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

/**
 * The manifest's application. It keeps the application context for the code that has no other.
 */
public class CommonApplication extends Application {

  @SuppressLint("StaticFieldLeak")
  public static Context context;

  public static Context getContext() {
    return context;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    context = this;
  }
}
