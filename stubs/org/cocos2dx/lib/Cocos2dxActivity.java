// Stand-in for the Cocos2d-x engine's activity: no native engine, GL thread or GL context here.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxActivity extends Activity {

    /**
     * No GL thread here: the task is posted to the main looper.
     */
    public void runOnGLThread(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    public String getGlRenderString() {
        return "";
    }

    public String getGlVendorString() {
        return "";
    }
}
