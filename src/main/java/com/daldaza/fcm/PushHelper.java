/*
 * Holds action strings, notification ids and request codes for local notifications, plus helpers
 * that act on their own: a lazily created shared instance, a one-time flag kept in DataSaveTool, a
 * blocking image download, and the next 20:00 local trigger time.
 */
package com.daldaza.fcm;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.daldaza.common.LoggerUtil;
import com.daldaza.common.functions.DataSaveTool;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class PushHelper {

    private static final String TAG = "PushHelper";

    public static String PLAY_LESS_5_MIN = "com.daldaza.slot.less5";
    public static String FIXED_20_OCLOCK_ACTION = "com.daldaza.slot.fixed20";
    public static String SMALL_BANNER = "com.daldaza.slot.smallbanner";
    public static String BIG_BANNER = "com.daldaza.slot.bigbanner";
    public static String DEFAULT_TEXT = "com.daldaza.slot.defaulttext";

    public static int PLAY_LESS_5_MIN_NOTIFICATION_ID = 1;
    public static int PLAY_LESS_5_MIN_REQUEST_CODE = 1;
    public static int PLAY_LESS_5_MIN2_REQUEST_CODE = 4;
    public static int COMMON_REQUEST_CODE = 2;
    public static int FIXED_20_OCLOCK_NOTIFICATION_ID = 0;
    public static int FIXED_20_OCLOCK_REQUEST_CODE = 0;
    public static int FIXED_20_OCLOCK2_REQUEST_CODE = 3;
    private static int FIXED_OCLOCK = 20;

    private static long DAY_MILLSECONDS =86400000L;
    /**
     * Created on the first getInstance call and reused afterwards; the private constructor leaves
     * getInstance as the only way to obtain one.
     */
    private static PushHelper instance;
    public static long PLAY_MINS = 300;
    private PushHelper() {
    }

    public static PushHelper getInstance() {
        if(instance == null) {
            instance = new PushHelper();
        }

        return instance;
    }

    /**
     * Acts as a first-run gate: returns true only while the stored key is not "1", and writes "1"
     * at once, so the next call returns false.
     */
    private boolean isSettingLocalNotification() {
        String value = DataSaveTool.getInstance().query("fixed_local_notification");
        if ("1".equals(value)) {
            return false;
        }

        DataSaveTool.getInstance().insert("fixed_local_notification","1");
        return true;
    }

    void localNotification(String title){
    }

    /**
     * Blocks the calling thread for the whole request; any exception, such as a malformed URL or a
     * failed connection, is printed and becomes null, and BitmapFactory also yields null for data
     * it cannot decode.
     */
    public Bitmap getBitmapfromUrl(String imageUrl) {
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return bitmap;

        } catch (Exception e) {
            e.printStackTrace();
            return null;

        }
    }

    public long getNotificationTime(){

        // Adds one minute of margin so that a 20:00 about to pass counts as already gone.
        long stp=System.currentTimeMillis() + 1 * 60 * 1000;//1分钟之后执行

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, FIXED_OCLOCK);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long atime = calendar.getTimeInMillis();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        LoggerUtil.d(TAG,"middle:" + format.format(atime));
        // Example: at 19:59:30 stp is 20:00:30, past today's 20:00, so tomorrow's 20:00 is
        // returned; at 19:58 stp is 19:59 and today's 20:00 stands.
        if(stp > atime){
            atime += DAY_MILLSECONDS;
        }
        LoggerUtil.d(TAG,"end:" + format.format(atime));
        return atime;
    }
}
