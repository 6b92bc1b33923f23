/*
 * Stores an activity through init and offers static hooks for activity lifecycle events. Only
 * onStart reads the stored activity, so init must come first. onWindowFocusChanged forwards to
 * DeviceInfoHelper, and the remaining hooks have empty bodies.
 */
package com.melletia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class JXHelper {

  public interface JXHelperListener {
    void runOnGLThread(Runnable runnable);
  }

  static Activity mCurrentActivity;

  public static void init(Activity activity)
  {
    mCurrentActivity = activity;
  }

  //#region Activity Lifecycle

  public static void onActivityResult(int requestCode, int resultCode, Intent data) {
  }

  /**
   * Dereferences mCurrentActivity without a null check, so calling it before init throws.
   */
  public static void onStart() {
    Intent intent = mCurrentActivity.getIntent();
    if ( intent != null ) {
      intent.getData();
    }
  }

  public static void onStop() {
  }

  public static void onCreate(Bundle savedInstanceState) {
  }

  public static void onDestroy() {
 }

  public static void onPause() {
  }

  public static void onResume() {
  }

  public static void onWindowFocusChanged(boolean hasFocus) {
    DeviceInfoHelper.onWindowFocusChanged(hasFocus);
  }

  public static void onSaveInstanceState(Bundle outState) {
  }

  //#endregion
}
