/*
 * Produces a device identifier string and keeps it in DataSaveTool under "deviceId", so later
 * calls return the stored value unchanged. When nothing is stored, the Android ID is preferred and
 * the MAC address from GetMacAddress is the fallback. The chosen value is turned into a name-based
 * UUID and saved. If both sources are empty the result is "" and nothing is saved.
 */
package com.daldaza.common.functions;

import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.daldaza.common.ActivityBase;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class DeviceUuidFactory {

    protected static final String PREFS_FILE = "device_id.xml";
    protected static final String PREFS_DEVICE_ID = "device_id";
    protected static UUID uuid;

    /**
     * All three sources are read before the stored value is checked, so they can be logged
     * together.
     */
    public static String getDeviceId() {

        String local = getFromLocal();
        String androidId = getAndroidId();
        String macAddress = getMacAddress();
        Log.d("DeviceUuidFactory", "getDeviceId local: "+local+" androidId: "+androidId+" macAddress: "+macAddress);

        if (!TextUtils.isEmpty(local)){
            Log.d("DeviceUuidFactory", "getDeviceId getFromLocal: "+local);
            return local;
        }

        String resId = "";
        if (!TextUtils.isEmpty(androidId)){
            resId = androidId;
            Log.d("DeviceUuidFactory", "getDeviceId getAndroidId: "+resId);
        } else if (!TextUtils.isEmpty(macAddress)) {
            resId = macAddress;
            Log.d("DeviceUuidFactory", "getDeviceId getMacAddress: "+resId);
        }

        String deviceId = "";
        if (!TextUtils.isEmpty(resId)){
            // nameUUIDFromBytes gives the same UUID for the same input bytes, so a device gets the
            // same id again even if the stored value is cleared.
            deviceId = UUID.nameUUIDFromBytes(resId.getBytes(StandardCharsets.UTF_8)).toString();
            saveToLocal(deviceId);
        }
        return deviceId;
    }

    public static void saveToLocal(String deviceId){
        DataSaveTool.getInstance().insert("deviceId", deviceId);
    }

    public static String getFromLocal(){
       return DataSaveTool.getInstance().query("deviceId");
    }

    public static String getAndroidId(){
        String androidId = Settings.System.getString(ActivityBase.getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // This one fixed value is treated as no Android ID, which sends getDeviceId on to the MAC
        // address.
        if ("9774d56d682e549c".equals(androidId)){
            androidId = null;
        }
        return androidId;
    }

    public static String getMacAddress() {
        String macAddress = GetMacAddress.getMacAddress();
        if (macAddress.equals("58:02:03:04:05:06")){
            macAddress = null;
        }
        return macAddress;
    }

}
