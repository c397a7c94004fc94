/*
 * Gathers hardware, system and network details from the running device into strings for reporting.
 * getJSStr puts the CPU name, GPU strings, memory, storage, brand and model, and network type into
 * one JSON object, and getRegisterDeviceInfo logs and returns it. getDeviceInfos builds a separate
 * one-line summary from getDeviceModel and getNetworkType, which SendEMail adds to its mail body.
 * Several values are brace-wrapped text rather than nested JSON, so they appear as plain strings
 * inside the object.
 */
package com.daldaza.common.functions;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.daldaza.common.ActivityBase;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDeviceInfo {

    public static String getRegisterDeviceInfo() { String infostr = getJSStr(); Log.d("getRegisterDeviceInfo0:", infostr); return infostr; }

    public static String getJSStr() {
        JSONObject json = new JSONObject();
        // A JSONException from any put skips the remaining keys, and the JSON built so far is
        // still returned.
        try {
            json.put("CpuName",getCpuName());
            json.put("GUPInfo",getGUPInfo());
            json.put("RAMInfo",getRAMInfo());
            json.put("ROWInfo",getStorageInfo());
            json.put("SystemInfo",getSystemInfo());
            json.put("NetworkType", getNetworkType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public static String getCpuName() {
        String cpuInfoPath = "/proc/cpuinfo";
        String firstLine = "";
        String[] cpuInfo = { "", "" };
        String[] nameParts;
        try {
            FileReader fr = new FileReader(cpuInfoPath);
            BufferedReader reader = new BufferedReader(fr);
            firstLine = reader.readLine();
            reader.close();
            // Only the first line of /proc/cpuinfo is read. Splitting at the first colon plus
            // whitespace, with a limit of two, keeps the value part, so "Processor\t: ARMv7 rev 1"
            // gives "ARMv7 rev 1".
            nameParts = firstLine.split(":\\s+", 2);
            cpuInfo[0] = nameParts[1];
        } catch (FileNotFoundException e) { e.printStackTrace();return ""; } catch (IOException e) { e.printStackTrace(); return ""; }
        return cpuInfo[0]; }

    public static String getGUPInfo() {
        Cocos2dxActivity cocos2dxActivity = ActivityBase.getContext();
        String glRenderString = cocos2dxActivity.getGlRenderString();
        String glVendorString = cocos2dxActivity.getGlVendorString();
        String renderStr = "render:" + glRenderString;
        String vendorStr = "vendor:" + glVendorString;
        // The result is text such as "{render:R,vendor:V}", not a JSON object.
        String str = "{" + renderStr + "," + vendorStr + "}";
        return str; }

    public static String getRAMInfo() {
        ActivityManager am = (ActivityManager) ActivityBase.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        String total = "total:" + info.totalMem;
        // The "Occupied" entry holds availMem, the memory the system reports as available, in
        // bytes.
        String Occupied = "Occupied:" + info.availMem;
        String str = "{" + total + "," + Occupied + "}";
        return str; }

    public static String getStorageInfo(){
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long BLOCK_COUNT = stat.getBlockCountLong();
        long FREE_COUNT = stat.getAvailableBlocksLong();
        long BLOCK_SIZE = stat.getBlockSizeLong();
        // Sizes are block counts times block size in bytes, so 1000 blocks of 4096 bytes give
        // 4096000. The "Occupied" entry uses the available block count.
        String total = "total:" + (BLOCK_COUNT*BLOCK_SIZE);
        String Occupied = "Occupied:" + (FREE_COUNT*BLOCK_SIZE);
        String str = "{" + total + "," + Occupied + "}";
        return str; }

    public static String getSystemInfo() {
        String brand = "";
        String model = "";
        try {
            brand = Build.BRAND;
            model = Build.MODEL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Gives brand and model joined by a bar, as in "brand|model".
        return brand+"|"+model; }

    public static String getNetworkType() {
        String netType = "";
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) ActivityBase.getContext().
                    getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo == null) {
                netType = "";
            }
            // Only mobile and Wi-Fi connections set a name. Mobile also carries the subtype name
            // after an underscore, as in "mobile_LTE", and other types leave "".
            int nType = networkInfo.getType();
            if (nType == ConnectivityManager.TYPE_MOBILE) {
                netType = "mobile"+"_"+networkInfo.getSubtypeName();
            } else if (nType == ConnectivityManager.TYPE_WIFI) {
                netType = "wifi";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return netType;
    }
    private static String getDeviceModel() {
        String brand = "";
        String model = "";
        int sdkVer = 0;
        String systemVer = "";
        String ABI1 = "";
        String ABI2 = "";
        String MANUFACTURER = "";
        String PRODUCT = "";
        try {
            brand = Build.BRAND;
            model = Build.MODEL;
            sdkVer = Build.VERSION.SDK_INT;
            systemVer = Build.VERSION.RELEASE;
            ABI1 = Build.CPU_ABI;
            ABI2 = Build.CPU_ABI2;
            MANUFACTURER = Build.MANUFACTURER;
            PRODUCT = Build.PRODUCT;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fields are joined as brand_model|sdk|release|abi1_abi2|manufacturer_product.
        String deviceInfo = brand+"_"+model+"|"+sdkVer+"|"+systemVer+"|"+ABI1+"_"+ABI2
                +"|"+MANUFACTURER+"_"+PRODUCT;
        return deviceInfo;
    }

    /**
     * Puts the value in double quotes right after the key with no separator, so getStr("a", "b")
     * gives a"b".
     */
    public static String getStr(String key,String value){ return key+"\""+value+"\""; }

    /**
     * Any exception while building the summary leaves "" as the result.
     */
    public static String getDeviceInfos() { String deviceInfo = "";
        try {
            deviceInfo = "deviceModel:" + getDeviceModel() + "," + "networkType:" + getNetworkType();
        } catch (Exception e) { e.printStackTrace(); }
        return deviceInfo; }}
