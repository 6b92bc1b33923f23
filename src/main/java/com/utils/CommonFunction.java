/*
 * Static helpers that let the game query the device and app (ids, version, name, build fields,
 * network state, total memory), vibrate, open a store page or another app, and keep install
 * source, campaign and referrer strings. Many calls reach the system through
 * MainActivity.getContext(), which must be ready first. CurrentAppChannel, set from an integer
 * code by setAppChannel, decides which store openMarket opens. The advertising id is filled in by
 * a background thread and read later through getAdvertisingId. The install strings share one
 * private preferences file named by PreferenceKey.
 */
package com.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;
import java.util.regex.Pattern;

import org.cocos2dx.lua.MainActivity;

public class CommonFunction {
	/**
	 * Codes 1 to 4 map to channels; getChannelByCode searches linearly and returns null for any
	 * other code, such as 7.
	 */
	public enum EAppChannel {
		SURPRISE(1, "Surprise Casino"),
		AMAZON(2, "Amazon"),
		SAGA(3, "Casino Saga"),
		MOSHI(4, "Surprise Casino For MoShi"),
		;

		private int code;
		private String desc;

		private EAppChannel(int code, String desc)
		{
			this.code = code;
			this.desc = desc;
		}

		public int getCode() {
			return this.code;
		}

		public String getDescription() {
			return this.desc;
		}
		public static EAppChannel getChannelByCode(int code)
		{
			EAppChannel[] values = EAppChannel.values();
			for ( EAppChannel v : values)
			{
				if(v.getCode() == code)
				{
					return v;
				}
			}
			return null;
		}
	}
	/**
	 * Stays SURPRISE until setAppChannel receives a known code; unknown codes leave the current
	 * channel untouched.
	 */
	public static EAppChannel CurrentAppChannel = EAppChannel.SURPRISE;
	public static final void setAppChannel(int appChannelConfig)
	{
		EAppChannel channel = EAppChannel.getChannelByCode(appChannelConfig);
		if( channel != null )
		{
			CurrentAppChannel = channel;
			CCLog.d("SetChannel", channel.getDescription());
		}
	}
	final static String AmazonAppId = "YOUR_AMAZON_APP_ID";
	/**
	 * Name of the private preferences file behind both the save and get helpers; changing it hides
	 * values stored earlier.
	 */
	final static String PreferenceKey = "com.surprise.games.casino.PREFERENCE_FILE_KEY";
    final static String SourceKey = "InstallSourceKey";
    final static String CampainKey = "InstallCampainKey";
    final static String ReferrerKey = "InstallReferrerKey";
    
	//get advertising id on your device or emulator from google service
	static private volatile String GAdvertisingId = "";

	/**
	 * getAdvertisingIdInfo blocks on Google Play services and must not be called on the main
	 * thread, hence the worker; any failure is only printed and leaves GAdvertisingId as it was.
	 */
	public static  void requestAdvertisingIdFromDevice()
	{
		CCLog.e("CommonFunction", "GAdvertisingId::requestAdvertisingIdFromDevice");
		Thread t= new Thread(new Runnable() {
			@Override
			public void run() {
				try
				{
					AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(MainActivity.getContext());
					// Written by the worker thread; getAdvertisingId returns "" until it finishes,
					// or always if it fails.
					GAdvertisingId = adInfo.getId();
					CCLog.e("CommonFunction", "GAdvertisingId::" + GAdvertisingId);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		});
		t.start();
	}

	public static String getAdvertisingId() {
		CCLog.e("CommonFunction", "get GAdvertisingId::" + GAdvertisingId);
		return GAdvertisingId;
	}

	public static final String getUDID()
	{
		return Settings.Secure.getString(MainActivity.getContext().getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}
	public static final  String getAppVersion()
	{
		String value = "";
		try {
			Context context = MainActivity.getContext();
	   
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			String name = packageManager.getApplicationLabel(
					packageManager.getApplicationInfo(context.getPackageName(), 0))
					.toString();
			value = packInfo.versionName; // 版本号
			// A null or empty versionName yields ""; exceptions are logged through the
			// three-argument CCLog.e, which prints only with DEBUG on.
			if (value != null && value.length() > 0) {
				return value;
			} else {
				value = "";
			}
		} catch (Exception e) {
			CCLog.e("getAppVersion","Exception", e);
		}
		return value;
	}
	public static final  String getAppName()
	{
		String name = "";
        try {
            Context context = MainActivity.getContext();

            PackageManager packageManager = context.getPackageManager();
            name = packageManager.getApplicationLabel(
                    packageManager.getApplicationInfo(context.getPackageName(), 0))
                    .toString(); // APP名称
			// Same fallback as getAppVersion: an empty label or any exception yields "".
			if (name != null && name.length() > 0) {
				return name;
			} else {
				name = "";
			}
        } catch (Exception e) {
            CCLog.e("getAppName","Exception", e);
        }
        return name;
	}
	public static final  String getSdkVersion()
	{
		return Build.VERSION.RELEASE;
	}
	
	public static final  String getDeviceMode()
	{
		return Build.MODEL;
	}
	
	public static final  String getDeviceVendor()
	{
		return Build.MANUFACTURER;
	}
	
	public static final void openMarket()
	{
		String pkg_name = MainActivity.getContext().getPackageName();
		String market_url = "market://details?id=" + pkg_name;
		try{
			if( CurrentAppChannel == EAppChannel.AMAZON)
			{
				MainActivity.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("amzn://apps/android?asin=" + AmazonAppId)));
			}
			else
			{
				PackageManager manager = MainActivity.getContext().getPackageManager();
				// Throws NameNotFoundException when the Play Store package is absent, which jumps
				// to the https fallback below; a failed startActivity lands there too.
				manager.getPackageInfo("com.android.vending", 0);
				Intent intent   = new Intent(Intent.ACTION_VIEW, Uri.parse(market_url));
				// The explicit component sends the market URL straight to the Play Store's URL
				// handler instead of offering a chooser.
				intent.setComponent(new ComponentName("com.android.vending", "com.google.android.finsky.activities.LaunchUrlHandlerActivity"));
				MainActivity.getContext().startActivity(intent);
			}
		}catch(Exception e){
			// The web fallback opens the store page by package name through whatever app handles
			// https links.
			MainActivity.getContext().startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=" + MainActivity.getContext().getPackageName())));
		}
	}
	
	public static final String getDownloadDir()
	{
		String path = Environment.getExternalStorageDirectory() + "/CasinoLog";
		File folder = new File(path);
		boolean result = true;
		if(!folder.exists()){
			CCLog.d("CasinoDebug","folder is not exists, create dir!");
			result = folder.mkdirs();
		}
		// Returns "" only when the folder was missing and mkdirs failed; an existing folder
		// returns the path unchanged.
		return (result) && ( path != null) ? path : "";
	}

	public static final String getExpansionFileDir()
	{
		// Only builds the path, with a trailing slash; nothing is created or checked.
		String path = Environment.getExternalStorageDirectory() + "/Android/data/" + MainActivity.getContext().getPackageName() + "/";
		CCLog.d("CasinoDebug","ExpansionFile folder is:" + path);
		return path;
	}
	
	public static final boolean IsASmallRamMemoryDevice()
	{
		boolean  isASmallRamMemoryDevice = false;
		try {
			FileReader fr = new FileReader("/proc/meminfo");
			BufferedReader br = new BufferedReader(fr, 8192);
			// Only the first line of /proc/meminfo is read, which is the MemTotal line, for
			// example "MemTotal: 2048000 kB".
			String line = br.readLine();
			String[] fields = line.split("\\s+");
			for (String num : fields) {
				CCLog.i(line, num + "\t");
			}
			// fields[1] is the size in kB, so 2048000 / 1024 gives 2000 MB, above the 1500 MB
			// cutoff, and the device is not small.
			int totalMemory = Integer.parseInt(fields[1]) / 1024;
			br.close();
			CCLog.e("CasinoDebug","\u93ae\u3127\u6b91\u93b5\u5b2b\u6e80\u9350\u546d\u74e8\u6d93\ufffd   " + totalMemory + "M");
			isASmallRamMemoryDevice = (totalMemory <= 1500);
		}
		catch (IOException e)
		{
			// An unreadable /proc/meminfo counts as not a small-memory device.
			return false;
		}
		return isASmallRamMemoryDevice;
	}
	public static final boolean isWifi() {
		ConnectivityManager connectivityManager = (ConnectivityManager)MainActivity.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		// False when there is no active network, as well as when the active one is not Wi-Fi.
		if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI)
		{
			return true;
		}
		return false;
	}
	public static final String getNetworkInfo()
	{
		ConnectivityManager connectivityManager = (ConnectivityManager)MainActivity.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if(activeNetInfo != null)
		{
			// Joins the type and subtype names, giving text such as "MOBILE LTE".
			return activeNetInfo.getTypeName() + " " + activeNetInfo.getSubtypeName();
		}
		else
		{
			return "no network";
		}
	}
	public static final void vibrate(long milliseconds)
	{
		Vibrator vibrator = (Vibrator) MainActivity.getContext().getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate( milliseconds);
	}
	/**
	 * pattern alternates wait and vibrate durations in milliseconds; repeat is the index to loop
	 * back to, or -1 to play once, and a looping pattern runs until cancelVibrate.
	 */
	public static final void vibrateWithPattern(long[] pattern, int repeat)
	{
		
		Vibrator vibrator = (Vibrator) MainActivity.getContext().getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate( pattern, repeat );
	}
	public static final void cancelVibrate()
	{
		Vibrator vibrator = (Vibrator) MainActivity.getContext().getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.cancel();
	}

	public static final String getCountry()
	{
		return Locale.getDefault().getCountry();
	}

	/**
	 * Returns "" when nothing was saved, through the default in getFromSharedPreferences.
	 */
	public static final String getInstallSource()
	{
		return getFromSharedPreferences(MainActivity.getAppActivity().getApplicationContext(), SourceKey);
	}
	
	public static final String getInstallCampain()
	{
		return getFromSharedPreferences(MainActivity.getAppActivity().getApplicationContext(), CampainKey);
	}

    public static final String getInstallReferrer()
    {
        return getFromSharedPreferences(MainActivity.getAppActivity().getApplicationContext(), ReferrerKey);
    }
	
	public static final void setInstallSource(Context context, String value)
	{
		saveToSharedPreferences(context, SourceKey, value);
	}
	
	public static final void setInstallCampain(Context context, String value)
	{
		saveToSharedPreferences(context, CampainKey, value);
	}

    public static final void setInstallReferrer(Context context, String value)
    {
        saveToSharedPreferences(context, ReferrerKey, value);
    }
	
	public static final void saveToSharedPreferences(Context context, String key, String data)
	{
		SharedPreferences preferences = context.getSharedPreferences(PreferenceKey, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = preferences.edit();
	    editor.putString(key, data);
	    // commit writes synchronously on the calling thread, so the value is stored when this
	    // returns.
	    editor.commit();
	}
	
	public static final String getFromSharedPreferences(Context context, String key)
	{
		// Any failure also yields "", so callers cannot tell a missing key from an error.
		try{
			SharedPreferences preferences = context.getSharedPreferences(PreferenceKey,Context.MODE_PRIVATE);
	    	return preferences.getString(key, "");
		}catch(Exception e){
			return "";
		}
	}
	
	public static String handleShareContentData(String data)
	{
		// Replaces each brace pair with %s for later formatting, so "Won {amount} in {game}"
		// becomes "Won %s in %s"; [^}]* stops at the first closing brace.
		Pattern pattern = Pattern.compile("\\{[^}]*\\}");
		return pattern.matcher(data).replaceAll("%s");
	}

	public static boolean checkAppInstalled(String pkgName) {
		PackageManager pm = MainActivity.getContext().getPackageManager();
		try {

			// Serves only as an existence check; NameNotFoundException means the package is not
			// installed and gives false.
			PackageInfo packInfo = pm.getPackageInfo(pkgName,
					PackageManager.GET_GIDS);

			if (packInfo != null) {
				return true;
			} else {
				return false;
			}
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean openApp(String data, String pkg) {
		boolean canOpen = false;
		// Sends an ACTION_VIEW for data to package pkg only; any exception, such as no matching
		// activity, is swallowed and returns false.
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(data));
			intent.setPackage(pkg);
			MainActivity.getContext().startActivity(intent);
			canOpen = true;
		} catch (Exception e) {
		}
		return canOpen;
	}
}
