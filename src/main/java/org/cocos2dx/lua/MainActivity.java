/*
 * Runs the Cocos2d-x Lua game as its Android activity and ties native services to the activity
 * lifecycle. onCreate publishes the instance through static fields, reads the device id, starts
 * the SDK managers in addPlugin and reads the launch URI. onResume registers a connectivity
 * receiver and the accelerometer listener, and onPause removes both. A launch URI reaches Lua
 * through a handshake: whichever of parseIntent and setFetchIntentDataHandler runs second triggers
 * one callback on the GL thread.
 */
package org.cocos2dx.lua;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;

import com.adjust.AdjustMgr;
import com.melletia.DeviceInfoHelper;
import com.facebook.FacebookBridge;
import com.facebook.applinks.AppLinkData;
import com.evvedor.FbAnalyticsMgr;
import com.evvedor.FcmPush;
import com.evvedor.LocalAlarmManager;
import com.evvedor.NetWorkStateReceiver;
import com.evvedor.NotificationUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.helpshift.HelpshiftMgr;
import com.mopub.MopubAdMgr;
import com.norvanor.ChangeOrientationHandler;
import com.norvanor.OrientationSensorListener;
import com.prisavia.PlayStore;
import com.utils.CCLog;
import com.utils.PermisionUtils;

import telsavia.slots.casino.vegas.free.android.R;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class MainActivity extends Cocos2dxActivity {
    /**
     * Set in onCreate and null until then, so getContext and isGooglePlayServiceAvailable work
     * only after onCreate has run.
     */
    public static Context STATIC_REF ;
	private static MainActivity sInstance = null;
	/**
	 * Built in onCreate on the main thread, so anything posted to it runs on the main looper.
	 */
	public static Handler mUIHandler = null;

	public static NotificationUtils mNotificationUtils;
	public static String fcmToken="";
	public static String networkStateStr = "";
	/**
	 * A value of -1 means no Lua handler is registered. Only ids above 0 are used, and the id goes
	 * back to -1 after one callback.
	 */
	private static int fetchIntentDataStrCallbackId_ = -1;
	/**
	 * Empty means no launch URI has been seen. It keeps the URI after delivery, so a later
	 * registration receives it again.
	 */
	private static String intentDataStr_ = "";
	/**
	 * Static, so the permission request happens once per process, not once per activity instance.
	 */
	private static boolean isPermisionLoad = false;

	//添加重力感应相关
	private OrientationSensorListener listener = null;
	private Handler changeOrientationHandler = null;
	private SensorManager sm = null;
	private Sensor sensor = null;
	private NetWorkStateReceiver netWorkStateReceiver=null;
	private String androidId_ = "";

	protected void onCreate(final Bundle savedInstanceState) {
		CCLog.d("MainActivity", "onCreate(final Bundle savedInstanceState)::");

		super.onCreate(savedInstanceState);


		// Must be set before addPlugin, because isGooglePlayServiceAvailable reads the context
		// through getContext.
		STATIC_REF = this;
		MainActivity.sInstance = this;



		// Read before addPlugin, which hands it to DeviceInfoHelper.
		androidId_ = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);



		mUIHandler =new Handler();

		mNotificationUtils=new NotificationUtils(this);
		addPlugin();

		parseIntent();
		NotificationUtils.reportBiDataToLua(this);
	}

	protected void onStart() {
		CCLog.e("MainAcitivity", "MainAcivity onStart-->");
		super.onStart();
	}

	@Override
    protected void onPause() {
        super.onPause();
		if (netWorkStateReceiver!=null){
			try {
				// Guarded because unregistering a receiver that is not currently registered throws
				// IllegalArgumentException.
				unregisterReceiver(netWorkStateReceiver);
			}catch (Exception e){e.printStackTrace();}
		}
		// The accelerometer stops with the screen; onResume registers it again.
		if (sm != null) sm.unregisterListener(listener);

		// The reminder flag is true only while paused; onResume and onDestroy set it back to
		// false.
		LocalAlarmManager.getInstance().setReminder(true);
	}

	@Override
    protected void onResume() {
		// One receiver object is reused across resumes. It is registered on every resume because
		// onPause unregisters it.
		if (netWorkStateReceiver==null){
			netWorkStateReceiver=new NetWorkStateReceiver();
		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(netWorkStateReceiver, intentFilter);


		addChangeOrientation();


		LocalAlarmManager.getInstance().setReminder(false);

		super.onResume();

	}

    @Override
    protected void onDestroy() {
        CCLog.e("AppAcitivity", "MainActivity onDestory::");
		LocalAlarmManager.getInstance().setReminder(false);
		PlayStore.cleanup();

        super.onDestroy();

    }

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		CCLog.e("MainActivity", "ActivityResult ShopDataMgr onActivityResult. requestCode::"
				+ requestCode + "  resultCode::" + resultCode);
		try {
			// PlayStore sees the result first, and only results it does not claim reach the
			// superclass.
			if (!PlayStore.handleIABActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
			}
			else
			{
				CCLog.e("MainActivity", "ActivityResult handled by IABUtil.");
			}
		} catch (Exception e) {
			CCLog.e("MainActivity", "onActivityResult throw exception");
		}

		// This is a separate try, so a PlayStore failure cannot stop FacebookBridge, which
		// receives every result whether handled or not.
		try {
			FacebookBridge.getInstance().onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
			CCLog.e("MainActivity", "onActivityResult throw exception FacebookMgr");
		}
	}

    private void doSomethingOnScreenOn() {
		CCLog.e("MainActivity", "MainActivity Screen is on");
    }

    private void doSomethingOnScreenOff() {
		CCLog.e("MainActivity", "MainActivity Screen is off");
    }


    private void addPlugin(){
	// Google
		Boolean isGooglePlayServiceAvailable_ = isGooglePlayServiceAvailable();
		Log.d("MainActivity", "isGooglePlayServiceAvailable_::"+isGooglePlayServiceAvailable_.toString());
		DeviceInfoHelper.init(this,isGooglePlayServiceAvailable_,androidId_);
		PlayStore.init(this, isGooglePlayServiceAvailable_);
		FacebookBridge.getInstance().init(this);
		FbAnalyticsMgr.getInstance().init(this,isGooglePlayServiceAvailable_);
 
		AdjustMgr.getInstance().initActivity(this);

	// MoPub
		MopubAdMgr.getInstance().init(this);

	// Helpshift
		HelpshiftMgr.getInstance().setMainActivity(this);

		LocalAlarmManager.getInstance().init(this,isGooglePlayServiceAvailable_);
		FcmPush.init(this,isGooglePlayServiceAvailable_);
		// Keeps the screen awake while this activity's window is showing.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

    private void addChangeOrientation()
	{
		// The sensor listener is only built on the first resume; each resume registers it, as
		// onPause unregisters it.
		if(changeOrientationHandler == null){
			CCLog.e("KeyHash:", "MainActivity -> addChangeOrientation");

			changeOrientationHandler = new ChangeOrientationHandler(MainActivity.this);
			sm = (SensorManager) MainActivity.this.getSystemService(SENSOR_SERVICE);
			sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			listener = new OrientationSensorListener(changeOrientationHandler);
		}
		sm.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI);
	}

	
	private boolean isGooglePlayServiceAvailable(){
		try {
			// Any exception counts as unavailable, so callers get false rather than a crash.
			int result = GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(getContext());
			return result == ConnectionResult.SUCCESS;
		}
		catch (Exception e) {
			Log.d("MainActivity", "Google play services is unavailable."+e.getMessage());
			return false;
		}
		}

	public String getMetaData(String key) {
		try {

			ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(),
						PackageManager.GET_META_DATA);
			// Returns the trimmed value, or null when the key is absent. The "googleplay" fallback
			// is returned only when the lookup throws, for example when the app declares no
			// meta-data bundle and metaData is null.
			String value = ai.metaData.getString(key);
			if(null != value)
			{
				value = value.trim();
			}
			CCLog.d("MainActivity", "MainActivity  getMetaData::keyValue-> "+value);
				return value;

			} catch (Exception e) {
			CCLog.e("MainActivity", e.getMessage()+" key:"+key);
			}
			return "googleplay";
		}

	public static Context getContext() {
		return STATIC_REF;
	}

	public static MainActivity getAppActivity() {
		return sInstance;
	}

	public static void testpush(int i,String title,String msg,String ticker,String contxt){
		// Fails with a NullPointerException if onCreate has not yet built mNotificationUtils.
		MainActivity.mNotificationUtils.notify(0, i, title, msg, ticker, contxt);
	}

	// 检测UI线程
	public static Boolean isCurrentUIThread(){
		return Thread.currentThread() == Looper.getMainLooper().getThread();
	}

	// requests storage permissions once (API 23+)
	public static void removeLaunchImage(){
		if(!isPermisionLoad)
		{
			isPermisionLoad = true;
			// Below API 23 the flag is still set, but nothing is requested.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
				PermisionUtils.verifyStoragePermissions(MainActivity.getAppActivity());
			}
		}


	}

	private void parseIntent()
    {
        // The deferred link result is only logged and is not stored or passed to Lua.
        AppLinkData.fetchDeferredAppLinkData(MainActivity.this,
			getString(R.string.facebook_app_id),
			new AppLinkData.CompletionHandler() {
				@Override
				public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
					CCLog.e("MainActivity", "MainActivity appLinkData: " + appLinkData);
				}
			});
        Intent intent = getIntent();
        intent.getAction();
        // Only data in the launching intent is stored. A launch without a URI leaves
        // intentDataStr_ empty, so no callback fires.
        Uri data = intent.getData();
        if (data != null) {
            intentDataStr_ = data.toString();
             CCLog.e("MainActivity", "MainActivity IntentData  data::" + intentDataStr_);
             // Delivers only if a handler id is already set. Otherwise setFetchIntentDataHandler
             // delivers the URI later.
             callLuaFetchIntentDataCallbackMethod();
        }
    }

    public static void setFetchIntentDataHandler(int handler){
		CCLog.e("MainActivity", "MainActivity IntentData setFetchIntentDataHandler-->");
		fetchIntentDataStrCallbackId_ = handler;

		callLuaFetchIntentDataCallbackMethod();
    }

	static void callLuaFetchIntentDataCallbackMethod(){
		// Both halves must be present. For example, with the URI already stored,
		// setFetchIntentDataHandler(7) passes the test and posts the call. With an empty string or
		// an id of -1, nothing happens.
		if (fetchIntentDataStrCallbackId_ > 0 && intentDataStr_.length() > 0) {
			sInstance.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					// runs on GL thread
					CCLog.e("MainActivity", "MainActivity IntentData callLuaFetchIntentDataCallbackMethod-->");
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(fetchIntentDataStrCallbackId_, intentDataStr_);
					// Clearing the id limits each registration to one callback. It runs on the GL
					// thread, after the Lua call returns.
					fetchIntentDataStrCallbackId_ = -1;
				}
			});
		}
	}

}
