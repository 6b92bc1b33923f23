/*
 * Static helpers that answer device and environment queries as plain strings or numbers: locale,
 * time and time zone, screen size, telephony, installed and running packages, app version, MAC and
 * IP addresses. They can also copy text to the clipboard and open an email chooser. Every call
 * reads the activity stored by init, which must run first. Sources that can be absent fall back to
 * an empty string or null. getMACExt chains three private MAC lookups and keeps the first result
 * in SharedPreferences, so later calls keep returning that stored value.
 */
package com.melletia;

import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import com.utils.CCLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.cocos2dx.lua.MainActivity;

/**
 * All members except onReceive are static, so the shared state lives only in the static fields
 * that init sets.
 */
public class DeviceInfoHelper extends BroadcastReceiver {
    public static String TAG = "DeviceInfoHelper";

    /**
     * Screen, package, telephony, clipboard and email calls read this activity. Only getAppVersion
     * and getMACExt check it for null (returning "" then); the others dereference it directly, so
     * init must have run.
     */
    public static Activity mCurrentActivity = null;

    private static String androidId_ = "";
    private static boolean isGooglePlayServiceAvailable_ = true;

    /**
     * init creates this handler with no explicit Looper, so it binds to the calling thread's
     * Looper; copyToClipboard posts its clipboard write here.
     */
    private static Handler mHandler;

    /**
     * Must be called before any other method. It must run on a thread that has a Looper, or the
     * Handler constructor throws.
     */
    public static void init(Activity activity, boolean isGooglePlayServiceAvailable, String androidId) {
        mHandler = new Handler();
        mCurrentActivity = activity;
        isGooglePlayServiceAvailable_ = isGooglePlayServiceAvailable;
        Log.d("DeviceInfoHelper", "DeviceInfoHelper.init::" + isGooglePlayServiceAvailable_);
        androidId_ = androidId;
    }


    public static String getCurrentCountry() {
        return Locale.getDefault().getCountry();
    }

    public static String getCurrentLocale() {
        return Locale.getDefault().toString();
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getBlueToothDevice() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null ? adapter.getName() : "";
    }

    public static String getSDKVersionCode() {
        return "Android API" + Integer.toString(Build.VERSION.SDK_INT) + "(" + Build.VERSION.RELEASE + ")";
    }

    /**
     * Uses the short, non-daylight name of the default zone, so during summer time it still
     * reports the standard-time abbreviation.
     */
    public static String getCurrentTimeZone() {
        Calendar cal = Calendar.getInstance();
        TimeZone tz = cal.getTimeZone();
        return tz.getDisplayName(false, TimeZone.SHORT);
    }

    public static long getCurrentDeveiceTime() {
        Calendar cal = Calendar.getInstance();
        return cal.getTimeInMillis();
    }

    /**
     * From KITKAT on, getRealMetrics reports the full panel including system bars; before that,
     * getMetrics reports only the area available to the app.
     */
    public static int getScreenResolutionHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = mCurrentActivity.getWindowManager().getDefaultDisplay();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            display.getRealMetrics(metrics);
            return metrics.heightPixels;
        } else {
            display.getMetrics(metrics);
            return metrics.heightPixels;
        }

    }

    public static int getScreenResolutionWidth() {
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = mCurrentActivity.getWindowManager().getDefaultDisplay();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            display.getRealMetrics(metrics);
            return metrics.widthPixels;
        } else {
            display.getMetrics(metrics);
            return metrics.widthPixels;
        }
    }

    /**
     * Uses getMetrics, not getRealMetrics; density is the scale against the 160 dpi baseline, so
     * 2.0 means 320 dpi.
     */
    public static float getScreenDensity() {
        DisplayMetrics metrics = new DisplayMetrics();
        mCurrentActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.density;
    }

    /**
     * Both offsets are in milliseconds despite the suffix. GMT's offset is always 0, so the result
     * is simply the local offset including daylight saving; for UTC+8 it is 28800000.
     */
    public static int getDeviceTimeZoneDistanceFromGMT() {
        long nowtime = System.currentTimeMillis();
        int timezoneOffset_m = TimeZone.getTimeZone("GMT").getOffset(nowtime);
        int currentTimezoneOffset_m = Calendar.getInstance().getTimeZone().getOffset(nowtime);

        return currentTimezoneOffset_m - timezoneOffset_m;
    }

    /**
     * The instant is set first and the zone afterwards; the instant is kept and the fields are
     * recomputed in GMT. DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday), so times = 0 (a Thursday in
     * GMT) gives 5.
     */
    public static int getWeekDayOnGMT(long times) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(times);
        c.setTimeZone(TimeZone.getTimeZone("GMT"));
        return c.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Same instant-then-zone pattern as getWeekDayOnGMT, as are the hour, minute and second
     * helpers below. For times = 0 each of those returns 0, and this one returns 1.
     */
    public static int getDayOnGMT(long times) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(times);
        c.setTimeZone(TimeZone.getTimeZone("GMT"));
        return c.get(Calendar.DAY_OF_MONTH);
    }

    public static int getHourOnGMT(long times) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(times);
        c.setTimeZone(TimeZone.getTimeZone("GMT"));
        return c.get(Calendar.HOUR_OF_DAY);
    }

    public static int getMinuteOnGMT(long times) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(times);
        c.setTimeZone(TimeZone.getTimeZone("GMT"));
        return c.get(Calendar.MINUTE);
    }

    public static int getSecondOnGMT(long times) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(times);
        c.setTimeZone(TimeZone.getTimeZone("GMT"));
        return c.get(Calendar.SECOND);
    }

    /**
     * Joins package names with a comma after each one, trailing comma included: two apps give
     * "a,b,", and none gives "".
     */
    public static String getInstalledAppsList() {
        PackageManager pManager = mCurrentActivity.getPackageManager();
        StringBuilder installedApp = new StringBuilder();
        List<ApplicationInfo> apps = pManager.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo app : apps) {
            installedApp.append(app.packageName).append(",");
        }
        return installedApp.toString();
    }

    /**
     * Same comma-after-each format as getInstalledAppsList, using process names rather than
     * package names.
     */
    public static String getRunningAppsList() {
        StringBuilder processString = new StringBuilder();

        ActivityManager manager = (ActivityManager) mCurrentActivity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = manager.getRunningAppProcesses();
        for (int i = 0; i < procInfos.size(); i++) {
            processString.append(procInfos.get(i).processName).append(",");
        }
        return processString.toString();
    }

    public static String getAndroidId() {
        return androidId_;
    }

    /**
     * getSimOperator yields the numeric MCC+MNC code of the SIM, not a display name. A null
     * manager or null code gives "".
     */
    public static String getDeviceCarrierName() {
        TelephonyManager manager = (TelephonyManager)mCurrentActivity.getSystemService(Context.TELEPHONY_SERVICE);
        if(manager != null) {
            String operator = manager.getSimOperator();

            if (operator != null) {
                return operator;
            }
        }

        return "";
    }
    /**
     * Only a SIM in SIM_STATE_READY is queried. Absent, locked or otherwise unready SIMs, and a
     * null manager, give "".
     */
    public static String getDeviceSimLocation() {
        //Device SIM location(ISO-3166)
        TelephonyManager manager = (TelephonyManager)mCurrentActivity.getSystemService(Context.TELEPHONY_SERVICE);
        String countryiso = null;

        if(manager != null) {
            int simState = manager.getSimState();

            if (simState == TelephonyManager.SIM_STATE_READY) {
                countryiso = manager.getSimCountryIso();
                if (countryiso != null)
                    return countryiso;
            }
        }

        return "";
    }

    /**
     * Returns the versionName of this app's own package. A null activity or NameNotFoundException
     * gives "", but a package without a versionName yields null.
     */
    public static String getAppVersion() {
        Context context = mCurrentActivity;

        try {
            if (context != null) {
                PackageManager manager = context.getPackageManager();

                String pkName = context.getPackageName();

                PackageInfo pinfo = manager.getPackageInfo(pkName, 0);

                return pinfo.versionName;
            }
        } catch(PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return "";
    }


    /**
     * Every character that is not a hex digit or colon is replaced by a colon, so "aa-bb-cc"
     * becomes "aa:bb:cc". A missing connection info or address gives "".
     */
    public static String getMacAddress() {
        WifiManager wifiMan = (WifiManager) mCurrentActivity.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInf = wifiMan.getConnectionInfo();
        String macAddr = null;

        if (wifiInf != null) {
            macAddr = wifiInf.getMacAddress();
        }

        if (macAddr != null) {
            return macAddr.replaceAll("[^0-9a-fA-F:]", ":");
        } else {
            return "";
        }
    }

    /**
     * Reads the value stored under "appCode" through MainActivity's getMetaData; the next method
     * does the same with "appChannelCode".
     */
    public static String getAppCode() {
        return MainActivity.getAppActivity().getMetaData("appCode");
    }

    public static String getAppChannelCode() {
        return MainActivity.getAppActivity().getMetaData("appChannelCode");
    }

    /**
     * Language and country are joined by "|", for example "en|US". A locale without a country
     * gives "en|".
     */
    public static String getCurrentLanguage() {
        return Locale.getDefault().getLanguage() + "|" + Locale.getDefault().getCountry();
    }


    /**
     * Seven Build fields are joined by "|" in a fixed order: manufacturer, model, API level,
     * release, two ABIs, build host. Callers that split on "|" depend on this order.
     */
    public static String getDeviceInfos() {
        String device_manuf = Build.MANUFACTURER;
        String device_model = Build.MODEL;
        int sdk_release_s = Build.VERSION.SDK_INT;
        String os_release_s = Build.VERSION.RELEASE;
        String cpu_abi_s = Build.CPU_ABI;
        String cpu_abi2_s = Build.CPU_ABI2;
        String host_s = Build.HOST;

        String allinfo = device_manuf + "|" + device_model + "|" + sdk_release_s + "|" + os_release_s + "|" + cpu_abi_s + "|" + cpu_abi2_s + "|" + host_s;

        return allinfo;
    }

    /**
     * The new thread only posts to mHandler, so the clipboard write itself runs on the thread that
     * called init. The text is also used as the ClipData label.
     */
    public static void copyToClipboard(final String text) {
        CCLog.d(TAG, "HeyzapAdsMgr copyToClipboard-->"+text);
        new Thread(new Runnable(){
            @Override
            public void run(){
                mHandler.post(new Runnable(){
                    @Override
                    public void run(){
                        int sdk = android.os.Build.VERSION.SDK_INT;
                        // Below HONEYCOMB only the older android.text ClipboardManager exists,
                        // which takes plain text directly instead of a ClipData.
                        if(sdk < android.os.Build.VERSION_CODES.HONEYCOMB) {
                            android.text.ClipboardManager clipboard = (android.text.ClipboardManager)  mCurrentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                            clipboard.setText(text);
                        } else {
                            android.content.ClipboardManager clipboard = (android.content.ClipboardManager)  mCurrentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                            android.content.ClipData clip = android.content.ClipData.newPlainText(text, text);
                            clipboard.setPrimaryClip(clip);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Address that every MAC lookup here treats the same as no address at all.
     */
    private static final String EMPTY_MAC = "00:00:00:00:00:00";
    public static final String STORE_NAME = "GetMacFunction";
    public static final String STORE_KEY_MAC = "MAC_ADDRESS";

    /**
     * In-process cache of the looked-up MAC, kept apart from the value persisted under
     * STORE_KEY_MAC.
     */
    private static String mac;

    /**
     * A stored value always wins, and it is written only when the stored string is "". If nothing
     * is stored and every lookup fails, null is returned. A null activity returns "" without any
     * lookup.
     */
    public static String getMACExt(){
        String ret = "";
        Context context = mCurrentActivity;
        if (context != null){
            SharedPreferences sharedPreferences = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
            ret = sharedPreferences.getString(STORE_KEY_MAC, "");

            // Lookups run only while the cache is empty, in order: WifiManager, then sysfs via
            // shell, then the wlan0 interface. Each later step runs only if the earlier result is
            // empty or EMPTY_MAC.
            if (TextUtils.isEmpty(mac)){
                mac = getMacFromWifiManager(context);
                CCLog.d(TAG, "getMacFromWifiManager:" + mac);
                if (TextUtils.isEmpty(mac) || EMPTY_MAC.equals(mac)){
                    mac = getMacFromShellWlan();
                    CCLog.d(TAG, "getMacFromShellWlan:" + mac);
                }
                if (TextUtils.isEmpty(mac) || EMPTY_MAC.equals(mac)){
                    mac = getMACFromNetworkInterface("wlan0");
                    CCLog.d(TAG, "getMACFromNetworkInterface(wlan0):" + mac);
                }

                // A final EMPTY_MAC is dropped, so that sentinel is never cached or stored.
                if (EMPTY_MAC.equals(mac)){
                    mac = null;
                }
            }
            // The lookup above runs even when a stored value exists; its result is only used when
            // nothing was stored before.
            if("".equals(ret)){
                ret = mac;

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(STORE_KEY_MAC, ret);
                editor.apply();
            }
        }
        return ret;
    }

    /**
     * Tries the current connection info first. If that is empty, it may switch Wi-Fi on, re-read
     * once, wait 100 ms and re-read once more. Any exception is logged and gives null.
     */
    private static String getMacFromWifiManager(Context context){
        try{
            WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            if (wm != null) {
                WifiInfo info = wm.getConnectionInfo();
                if (info != null) {
                    String mac = info.getMacAddress();
                    if (!TextUtils.isEmpty(mac) && !EMPTY_MAC.equals(mac)) {
                        return mac;
                    }
                    boolean needOpenWifi = false;
                    try {
                        int wifiState = wm.getWifiState();
                        // Wi-Fi counts as already on when it is enabling or enabled; only
                        // otherwise is it switched on here.
                        needOpenWifi = ! (wifiState == WifiManager.WIFI_STATE_ENABLING || wifiState == WifiManager.WIFI_STATE_ENABLED);
                        if (needOpenWifi) {
                            wm.setWifiEnabled(true);
                        }

                        info = wm.getConnectionInfo();
                        if ( info == null || TextUtils.isEmpty(info.getMacAddress())) {
                            try {
                                Thread.sleep(100);
                            }catch(Exception exception){

                            }
                            info = wm.getConnectionInfo();
                        }
                        if (info != null) {
                            String tmpMac = info.getMacAddress();
                            if (!TextUtils.isEmpty(tmpMac)) {
                                return tmpMac;
                            }
                        }
                    } finally {
                        // Wi-Fi is switched back off only if this method switched it on, including
                        // when a read above throws.
                        if (needOpenWifi) {
                            wm.setWifiEnabled(false);
                        }
                    }
                }
            }
        } catch (Exception e){
            CCLog.e(TAG, e.getMessage(), e);
        }

        return null;
    }

    /**
     * Takes the first interface whose name matches case-insensitively. A null hardware address
     * returns null rather than trying further interfaces. Any exception, or an API level below
     * GINGERBREAD, also gives null.
     */
    private static String getMACFromNetworkInterface(String interfaceName){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
            try{
                Collection<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
                byte[] macBytes = null;
                for (NetworkInterface nif : all){
                    // With a null name, no interface is skipped, so the first interface in the
                    // enumeration is used.
                    if (interfaceName != null){
                        if (!nif.getName().equalsIgnoreCase(interfaceName)) continue;
                    }

                    macBytes = nif.getHardwareAddress();
                    if(macBytes == null){
                        return null;
                    }

                    StringBuilder res = new StringBuilder();
                    for (byte b : macBytes){
                        // Formats each byte as two uppercase hex digits; negative bytes print as
                        // their unsigned value, so -1 becomes "FF". Bytes {0x0A, 0x1B} give
                        // "0A:1B:" before the trailing colon is cut.
                        res.append(String.format("%02X:", b));
                    }

                    if (res.length() > 0){
                        res.deleteCharAt(res.length() - 1);
                    }

                    return res.toString();
                }
            }catch(Exception e){
                CCLog.e(TAG, e.getMessage(), e);
            }
        }

        return null;
    }

    /**
     * Runs cat on the wlan0 sysfs address file and returns the first trimmed text that is not
     * blank. Because lines accumulate in buffer, blank leading lines are joined before trimming.
     * No output or an error gives null.
     */
    private static String getMacFromShellWlan(){
        Process process = null;
        InputStreamReader ir = null; LineNumberReader input = null;
        try {
            StringBuilder buffer = new StringBuilder();
            process = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
            ir = new InputStreamReader(process.getInputStream());
            input = new LineNumberReader(ir);
            String line = "";
            while ((line = input.readLine()) != null) {
                buffer.append(line);
                line = buffer.toString().trim();
                if (TextUtils.isEmpty(line)) {
                    continue;
                }
                return line;
            }
        } catch (Exception e) {
            CCLog.e(TAG, e.getMessage(), e);
        } finally {
            // The reader, the stream reader and the process are each released separately, so a
            // failed close does not stop the later steps.
            if (input != null) {
                try {
                    input.close();
                } catch (Exception ignore) {}
            }
            if (ir != null) {
                try {
                    ir.close();
                } catch (Exception ignore) {}
            }
            if(process != null){
                try{
                    process.destroy();
                } catch(Exception ignore){
                }
            }
        }
        return null;
    }

    private static void testShareFeed(String anotherData){
        CCLog.d(TAG, "testShareFeed::");
    }


    /**
     * Returns the raw JSON body of the public ifconfig.co service (or of the service that the
     * setting ip.service.url names), with every line ending in '\n'.
     * Any non-200 response or IO error gives "".
     */
    public static String getIPAddress(){
        // Stays "" unless a 200 response is fully read.
        String result = "";
        URL url = null;
        HttpURLConnection conn = null;
        try {
            // The system property ip.service.url, if set, replaces the default endpoint.
            url = new URL(System.getProperty("ip.service.url", "https://ifconfig.co/json"));
            conn = (HttpURLConnection) url.openConnection();

            // getResponseCode sends the request; redirects and error codes all fall through to the
            // "" result.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream input = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8));
                StringBuilder response = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                    response.append('\n');
                }
                input.close();
                result = response.toString();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) conn.disconnect();
        }
        return result;
    }

    /**
     * Only a connected active network is examined. Mobile scans every interface; Wi-Fi reads
     * WifiInfo. Any other network type, or no network, gives "".
     */
    public static String getLocalIPAddress(){
        String ip = "";
        CCLog.d("Devic", "Devic : hahahahahahahahah");
        Context context = mCurrentActivity;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.isConnected())    {
            if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE){
                try {
                    for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                        NetworkInterface intf = en.nextElement();
                        for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                            InetAddress inetAddress = enumIpAddr.nextElement();
                            // Later matches overwrite earlier ones, so the last non-loopback IPv4
                            // address seen across all interfaces is returned.
                            if (!inetAddress.isLoopbackAddress() && (inetAddress instanceof Inet4Address)) {
                                ip = inetAddress.getHostAddress();
                            }
                        }
                    }
                }
                catch (SocketException ex) {
                    ex.printStackTrace();
                }
            } else if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI){
                WifiManager wifiMan = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiMan.getConnectionInfo();
                // WifiInfo packs the address into an int with the first octet in the low byte,
                // which intIP2StringIP unpacks.
                ip = intIP2StringIP(wifiInfo.getIpAddress());
                CCLog.d("Devic", "Devic : " + ip);
            }
        }

        return ip;
    }

    /**
     * Reads the low byte first: 0x0100A8C0 gives 192.168.0.1. Each shift is masked with 0xFF, so a
     * negative int still yields octets from 0 to 255.
     */
    public static String intIP2StringIP(int ip) {
        return (ip & 0xFF) + "." +
                ((ip >> 8) & 0xFF) + "." +
                ((ip >> 16) & 0xFF) + "." +
                (ip >> 24 & 0xFF);
    }

    /**
     * Builds the intent on the UI thread. ACTION_SENDTO with a bare "mailto:" limits the chooser
     * to mail apps. contentStr is parsed as HTML and reduced to plain text, and chooseAppStr is
     * the chooser title.
     */
    public static void sendEmail(final String toEmail, final String themeStr, final String contentStr, final String chooseAppStr) {

        CCLog.d("DeviceInfoHelper", "toEmail:" + toEmail);
        CCLog.d("DeviceInfoHelper", "themeStr:" + themeStr);
        CCLog.d("DeviceInfoHelper", "contentStr:" + contentStr);
        CCLog.d("DeviceInfoHelper", "chooseAppStr:" + chooseAppStr);

        mCurrentActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Uri uri = Uri.parse("mailto:");
                String[] tos = {toEmail};
                Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                it.putExtra(Intent.EXTRA_EMAIL, tos);
                it.putExtra(Intent.EXTRA_SUBJECT, themeStr);
                it.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(contentStr).toString());

                mCurrentActivity.startActivity(Intent.createChooser(it, chooseAppStr));
            }

        });
    }

    /**
     * Returns "true" or "false" for the flag passed to init; it is "true" if init has not run.
     */
    public static String isGooglePlayServiceAvailableDoRequestLogin() {
        Log.d("DeviceInfoHelper", "isGooglePlayServiceAvailableRequestLogin.init::" + isGooglePlayServiceAvailable_);
        return String.valueOf(isGooglePlayServiceAvailable_);
    }

    /**
     * Receives JXHelper's window-focus callback and does nothing with it.
     */
    public static void onWindowFocusChanged(boolean hasFocus) {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
