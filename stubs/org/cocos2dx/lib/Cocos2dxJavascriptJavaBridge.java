// Stand-in for the Cocos2d-x JavaScript bridge: there is no JS engine, so each script is logged,
// which is what the game's scripts would receive.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static final String TAG = "Cocos2dxJSBridge";

    public static void evalString(String script) {
        Log.i(TAG, script);
    }
}
