package com.belvilor.android.framework.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.belvilor.android.framework.Application;

import java.net.NetworkInterface;
import java.util.Locale;
import java.util.UUID;

/**
 * 设备信息
 */
public class DeviceUtil {

    /**
     * Common prefs key holding the blacklisted device ids from config.xml's blacklist element,
     * separated by ",", ";", "|" or blanks. A blacklisted id is never used as the sid.
     */
    public static final String FLAG_BLACK_LIST = "flag_black_list";

    /**
     * Common prefs key holding the sid once chosen, so it stays the same across launches.
     */
    private static final String FLAG_DEVICE_SID = "flag_device_sid";

    /**
     * What Android 6+ reports for every device when the real MAC is hidden, and the all-zero MAC;
     * neither identifies a device.
     */
    private static final String[] INVALID_MACS = {"02:00:00:00:00:00", "00:00:00:00:00:00"};

    private static volatile String sMacAddress;
    private static volatile String sDeviceId;

    /**
     * 设备标识(sid): the WLAN MAC address when the system exposes a usable one, otherwise a random
     * id made once. The value is saved in prefs and kept for later launches unless it turns up in
     * the blacklist.
     */
    public static String getMacAddress() {
        String mac = sMacAddress;
        if (StringUtil.isNotNull(mac)) {
            return mac;
        }
        synchronized (DeviceUtil.class) {
            if (StringUtil.isNotNull(sMacAddress)) {
                return sMacAddress;
            }
            mac = PrefsUtil.getCommonStringPrefs(FLAG_DEVICE_SID, "");
            if (!isUsable(mac)) {
                mac = readMacAddress();
                if (!isUsable(mac)) {
                    mac = UUID.randomUUID().toString().replace("-", "");
                }
                PrefsUtil.saveCommonStringPrefs(FLAG_DEVICE_SID, mac);
            }
            sMacAddress = mac;
            return mac;
        }
    }

    /**
     * 设备ID: the IMEI when the app may read it, else ANDROID_ID, else the sid of getMacAddress.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceId() {
        String id = sDeviceId;
        if (StringUtil.isNotNull(id)) {
            return id;
        }
        Context context = Application.getInstance();
        if (context != null) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    id = tm.getDeviceId();
                }
            } catch (Exception e) {
                // Without READ_PHONE_STATE (or on Android 10+) the IMEI is refused.
                LogUtil.e(e);
            }
            if (StringUtil.isNull(id)) {
                try {
                    id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                } catch (Exception e) {
                    LogUtil.e(e);
                }
            }
        }
        if (StringUtil.isNull(id)) {
            id = getMacAddress();
        }
        sDeviceId = id;
        return id;
    }

    /**
     * The WLAN MAC in lower case "xx:xx:xx:xx:xx:xx", first from the wlan0 interface, then from
     * WifiManager; "" when neither gives one.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    private static String readMacAddress() {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] bytes = wlan == null ? null : wlan.getHardwareAddress();
            if (bytes != null && bytes.length > 0) {
                StringBuilder builder = new StringBuilder();
                for (byte b : bytes) {
                    if (builder.length() > 0) {
                        builder.append(':');
                    }
                    builder.append(String.format(Locale.US, "%02x", b & 0xff));
                }
                return builder.toString();
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
        try {
            Context context = Application.getInstance();
            if (context != null) {
                WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
                if (info != null && info.getMacAddress() != null) {
                    return info.getMacAddress().toLowerCase(Locale.US);
                }
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return "";
    }

    private static boolean isUsable(String id) {
        if (StringUtil.isNull(id)) {
            return false;
        }
        for (String invalid : INVALID_MACS) {
            if (invalid.equalsIgnoreCase(id)) {
                return false;
            }
        }
        return !isBlackListed(id);
    }

    private static boolean isBlackListed(String id) {
        String names = PrefsUtil.getCommonStringPrefs(FLAG_BLACK_LIST, "");
        if (StringUtil.isNull(names)) {
            return false;
        }
        for (String name : names.split("[,;|\\s]+")) {
            if (StringUtil.isNotNull(name) && name.trim().equalsIgnoreCase(id)) {
                return true;
            }
        }
        return false;
    }
}
