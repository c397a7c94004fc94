/*
 * Sets the activity's screen orientation from an integer code. 1 requests landscape and 2 requests
 * portrait; any other value is only logged and leaves the orientation unchanged.
 */
package com.daldaza.common.functions;

import android.content.pm.ActivityInfo;

import com.daldaza.common.ActivityBase;
import com.daldaza.common.LoggerUtil;

public class OrientationHandler {

    private static final String TAG = OrientationHandler.class.getSimpleName();

    public static void setOrientation(int orientation) {
        LoggerUtil.d(TAG, "orientation:" + orientation);

        switch (orientation) {
            case 1:
                ActivityBase.getContext().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case 2:
                ActivityBase.getContext().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
        }
    }

}
