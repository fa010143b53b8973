/*
 * Static helpers for the SDK's Android environment: package and app facts, network type, private
 * file and preference storage, and device identifiers. Most methods take the application context
 * from the FNContext singleton, so it must be set up before they are called. The version name,
 * package name and filtered meta-data are cached in static fields after the first successful
 * lookup. getAuthorizationParam gathers the MAC, Android ID, IMEI and device name into FNContext
 * fields. Each of the first three getters looks in the private preference file data-timetable
 * first and stores any non-empty value it finds, so later calls skip the system lookup.
 */
package com.fensatec.util;

import android.app.ActivityManager;
import android.content.ComponentName;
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
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.fensatec.FNContext;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStreamWriter;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FNUtils {

    private static String Tag = "FNUtils";

    public static void openAppDetailSettingPage(Context context) {
        Intent localIntent = new Intent();
        // Needed because the context may be the application context, and Android only lets a
        // non-activity context start an activity when it adds this flag.
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Gingerbread and up use the standard app details action; older ones open the settings
        // activity by class name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            localIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            localIntent.setAction(Intent.ACTION_VIEW);
            localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
        }
        context.startActivity(localIntent);

    }


    /**
     * 获取当前网络类型, 返回 NONE/4G/WIFI
     */
    public static String getNetworkType() {
        ConnectivityManager cmObj = (ConnectivityManager)FNContext.getInstance().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if( cmObj == null ) {
            return "NONE";
        } else {
            NetworkInfo info = cmObj.getActiveNetworkInfo();
            // Wi-Fi is checked only once some network is active and available; any other available
            // network, such as Ethernet or cellular, is reported as 4G.
            if( info!=null && info.isAvailable() ) {
                info = cmObj.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if( info!=null ) {
                    NetworkInfo.State state = info.getState();
                    if( state!=null && (state == NetworkInfo.State.CONNECTED || state==NetworkInfo.State.CONNECTING) ) {
                        return "WIFI";
                    }
                }

                return  "4G";
            }
        }

        return "NONE";
    }

    /**
     * 取得版本名称
     */
    private static String cachedAppVersionName = null;
    public static String getAppVersionName() {
        // A failed lookup leaves the cache null, so the next call tries again and this one returns
        // null.
        if (cachedAppVersionName == null)
        {
            Context context = FNContext.getInstance().getApplicationContext();
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();
            try {
                PackageInfo pi = pm.getPackageInfo(packageName, 0);
                cachedAppVersionName = pi.versionName;
            }
            catch (Throwable localThrowable) {
                Log.d(Tag, localThrowable.getMessage() + localThrowable);
            }
        }

        return cachedAppVersionName;
    }

    /**
     * 取得包名
     */
    private static String cachedPackageName = null;
    public static String getPackageName() {
        if (cachedPackageName == null)
        {
            cachedPackageName = FNContext.getInstance().getApplicationContext().getPackageName();
        }

        return cachedPackageName;
    }

    /**
     * 取得以 FN_ 或 XG 开头的 meta-data 配置
     */
    private static byte[] cachedMetaDataLock = new byte[0];
    private static volatile Map<String, String> cachedMetaData = null;
    public static String getApplicationMetaData(String key) {
        return getApplicationMetaData(FNContext.getInstance().getApplicationContext(), key);
    }

    public static String getApplicationMetaData(Context paramContext, String key)
    {
        if (cachedMetaData == null)
        {
            synchronized (cachedMetaDataLock) {
                if (cachedMetaData == null)
                {
                    try
                    {
                        // Values are stored as String.valueOf, so numbers become text.
                        ApplicationInfo ai = paramContext.getPackageManager().getApplicationInfo(paramContext.getPackageName(), PackageManager.GET_META_DATA);
                        // Filled first and then published whole, so another thread never reads a
                        // partial map. An app with no meta-data bundle caches an empty map.
                        Map<String, String> metaData = new HashMap<String, String>();
                        if (ai.metaData != null) {
                            for (String k : ai.metaData.keySet()) {
                                // Keys without one of these prefixes are never cached, so asking
                                // for them returns null even when the manifest defines them.
                                if ((k.startsWith("FN_")) || (k.startsWith("XG"))) {
                                    String v = String.valueOf(ai.metaData.get(k));
                                    metaData.put(k, v);
                                }
                            }
                        }
                        cachedMetaData = metaData;
                    }
                    catch (PackageManager.NameNotFoundException localNameNotFoundException) {
                        Log.d(Tag, localNameNotFoundException.getMessage() + localNameNotFoundException);
                    }
                }
            }
        }
        if (cachedMetaData == null) {
            return null;
        }

        return cachedMetaData.get(key);
    }

    /**
     * 取得应用名称
     */
    public static String getApplicationName() {
        String res = null;
        Context context = FNContext.getInstance().getApplicationContext();
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            // The label is turned into text with String.valueOf, so a label that is a styled
            // string loses its styling.
            res = String.valueOf(packageManager.getApplicationLabel(applicationInfo));
        } catch (Throwable localThrowable) {
            Log.d(Tag, localThrowable.getMessage() + localThrowable);
            res = null;
        }

        return res;
    }

    public static boolean isMainThread() {
        String packageName = getPackageName();
        String processName = ProcessUtil.getCurrentProcessName(FNContext.getInstance().getApplicationContext());
        // The result is true only in the process named after the package, which is the app's
        // default process. It says nothing about which thread is running.
        if (packageName.equals(processName)) {
            return true;
        }

        return false;
    }

    /** False when the content could not be written. */
    public static boolean saveFileToLocal(String filename, String content, Context context) {
        FileOutputStream fileOutputStream = null;
        try {
            // With MODE_PRIVATE any existing file of this name is replaced rather than appended
            // to.
            fileOutputStream = context.openFileOutput(filename, context.MODE_PRIVATE);
            OutputStreamWriter out = new OutputStreamWriter(fileOutputStream, "UTF-8");
            out.write(content);
            // Closing the writer also closes fileOutputStream; the second close in finally has no
            // further effect.
            out.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(fileOutputStream);
        }
    }

    public static String readFileFromLocal(String filename, String default_value, Context context) {
        FileInputStream fileInputStream = null;
        try {
            // A missing file throws FileNotFoundException, which is an IOException, so the caller
            // gets default_value back.
            fileInputStream = context.openFileInput(filename);
            InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream, "UTF-8");
            BufferedReader reader = new BufferedReader(inputStreamReader);
            StringBuffer sb = new StringBuffer("");
            int ch = 0;
            // Reads one char at a time until read returns -1, so line breaks are kept exactly as
            // stored.
            while ((ch = reader.read()) > -1) {
                sb.append((char) ch);
            }
            reader.close();
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(fileInputStream);
        }
        return default_value;
    }

    private static void closeQuietly(java.io.Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static PackageInfo getPackageInfo() {

        PackageInfo pi = null;
        Context context = FNContext.getInstance().getApplicationContext();

        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        try {
            // Returns null when the lookup fails, so callers must check it.
            pi = pm.getPackageInfo(packageName, 0);
        }
        catch (Throwable localThrowable) {
            Log.d(Tag, localThrowable.getMessage() + localThrowable);
        }

        return pi;
    }

    public static boolean isMultipleClick(Class activity) {
        ActivityManager am = (ActivityManager) FNContext.getInstance().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Looks only at the most recent task and compares its top activity's class name with the
        // given class; a match gives true.
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        String currentactivity = cn.getClassName();
        Log.d(Tag, currentactivity);

        return currentactivity.equals(activity.getName());
    }

    /**
     * 获取开机时间
     * @return 毫秒
     */
    public static long bootTime() {
        // Current wall-clock time minus milliseconds since boot; for example, now 1,000,000 and
        // 400,000 elapsed gives 600,000. The result moves when the user changes the clock.
        return System.currentTimeMillis() - SystemClock.elapsedRealtime();
    }

    public static String LOCAL_CACHE_PRIVACY          = "isReadPrivacy";
    public static String LOCAL_CACHE_LOGIN_TEL        = "loginTel";
    public static String LOCAL_CACHE_LOGIN_TEL_TOKEN  = "loginTelToken";
    public static String LOCAL_CACHE_LOGIN_TEL_TOKEN_EXPIRED  = "loginTelTokenExpired";
    /**************************************Android10.0权限适配 开始*******************************************************/

    public static void getAuthorizationParam() {
        Context context = FNContext.getInstance().getApplicationContext();
        // Each getter below may return null; the fields then stay null for this run, and the next
        // call tries the system lookup again because null is never cached.
        FNContext.MAC1 = getLocalMacAddressFromWifiInfo(context);
        FNContext.ANDROIDID = getAndroidId(context);
        FNContext.IMEI = getIMEI(context);
        FNContext.DeviceName = getDeviceName(context);
        Log.e("PrivacyMission", "MAC1:" + FNContext.MAC1);
        Log.e("PrivacyMission", "AndroidId:" + FNContext.ANDROIDID);
        Log.e("PrivacyMission", "IMEI:" + FNContext.IMEI);
        Log.e("PrivacyMission", "DeviceName:" + FNContext.DeviceName);
    }
    public static String getDeviceName(Context context){
        // The Bluetooth name comes first and the global device name is used only when it is null;
        // both can be null, and this value is not cached.
        String deviceInfo = Settings.Secure.getString(context.getContentResolver(), "bluetooth_name");
        String deviceInfo1 = Settings.Global.getString(context.getContentResolver(), "device_name");
        if (null == deviceInfo) {
            deviceInfo = deviceInfo1;
        }
        return deviceInfo;
    }
    public static String getAndroidId(Context context) {
        String android_id = getPreferences(context, "android_id", null);
        if (android_id != null) {
            Log.e("PrivacyMission", "2本地缓存AndroidId:" + android_id);
        } else {
            android_id = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // Nothing is stored when the lookup gives null or an empty string, so the next call
            // reads Settings again.
            write2SharedPreferences(context, "android_id", android_id);
        }
        return android_id;
    }

    public static String getIMEI(Context context) {
        // Q is API 29; from there on the method returns null without reading or writing the cache.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            return null;
        }
        String imei = getPreferences(context, "imei", null);
        if (imei != null) {
            Log.e("PrivacyMission", "3本地缓存IMEI地址:" + imei);
        } else {
            imei = IMEIUtil.getDeviceId(context);
            write2SharedPreferences(context, "imei", imei);
        }
        return imei;
    }

    public static String getLocalMacAddressFromWifiInfo(Context context) {
        Log.e("PrivacyMission", "Android API Version:" + Build.VERSION.SDK_INT);
        String mac_address = getPreferences(context, "mac", null);
        if (mac_address != null) {
            Log.e("PrivacyMission", "1本地缓存MAC地址:" + mac_address);
            return mac_address;
        } else {
            // API below 23 reads WifiInfo, API 23 and 24 exclusive reads the sysfs file through a
            // shell, and API 24 and up walks the network interfaces; the three branches cover
            // every level.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                mac_address = getMacDefault(context);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                mac_address = getMacAddress();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mac_address = getMacFromHardware();
            }
            // A null or empty MAC is not stored, so a later call retries the lookup.
            write2SharedPreferences(context, "mac", mac_address);
            return mac_address;
        }
    }
    public static String getMacDefault(Context context) {
        String mac = null;
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        // The WifiInfo is fetched before this check, but its address is read only when Wi-Fi is
        // on.
        if (!wifi.isWifiEnabled()) {
            //必须先打开WIFI才能获取到Mac
            return mac;
        }
        mac = info.getMacAddress();
        write2SharedPreferences(context, "mac", mac);
        Log.e("PrivacyMission", "Android 6.0之前获取的mac：" + mac);
        return mac;
    }

    private static String getMacFromHardware() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // Only the interface named wlan0 is used. With no such interface the loop ends and
                // the method returns null.
                if (!nif.getName().equalsIgnoreCase("wlan0")) {
                    continue;
                }

                byte[] macBytes = nif.getHardwareAddress();
                if (null == macBytes) {
                    // An empty string, unlike null, marks that wlan0 exists but reports no
                    // hardware address.
                    return "";
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // %02X on a byte prints two uppercase hex digits, turning -1 into FF; for
                    // example, bytes 0x0A and 0xFF become "0A:FF:" before the trailing colon is
                    // dropped.
                    res1.append(String.format("%02X:", b));
                }

                // An empty address array leaves the builder empty, so nothing is deleted and "" is
                // returned.
                if (!TextUtils.isEmpty(res1)) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                Log.e("PrivacyMission", "Android 7.0之后获取的mac：" + res1.toString());
                return res1.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getMacAddress() {
        String strMacAddr = null;
        try {
            Process pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            // 只取第一行
            String line = input.readLine();
            // Null stays the result when the command prints nothing or fails with IOException.
            if (line != null) {
                strMacAddr = line.trim();
            }
            input.close();
            pp.destroy();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.e("PrivacyMission", "Android 6.0-7.0 获取的mac:" + strMacAddr);
        return strMacAddr;
    }

    public static void write2SharedPreferences(Context context, String tag, String value) {
        // Null and empty values are rejected here, which is what keeps a failed id lookup from
        // being cached and makes callers retry.
        if (value == null || value.isEmpty()) {
            Log.e("PrivacyMission", "write2SharedPreferences error tag:" + tag + "|value:" + value);
            return;
        }
        try {
            String markName = "data-timetable";
            SharedPreferences sperf = context.getSharedPreferences(markName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sperf.edit();
            editor.putString(tag, value);
            // commit writes synchronously on the calling thread, so the value is on disk when this
            // returns.
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getPreferences(Context context, String tag, String value) {
        String markName = "data-timetable";
        SharedPreferences sperf = context.getSharedPreferences(markName, Context.MODE_PRIVATE);
        // The third argument is the default returned when the key is absent, not a value to store.
        return sperf.getString(tag, value);
    }

    public static void deleteSharedPreferences(Context context, String tag) {
        try {
            String markName = "data-timetable";
            SharedPreferences sperf = context.getSharedPreferences(markName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sperf.edit();
            // Putting null is treated by SharedPreferences as removing the key, so getPreferences
            // then returns its default.
            editor.putString(tag, null);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**************************************Android10.0权限适配 结束*******************************************************/
}
