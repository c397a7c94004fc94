/*
 * Test helper that boots ActivityBase under Robolectric and reads back what the code logged. start
 * runs AsyncTask bodies inline and drains the paused main looper once, so startup work has
 * finished before a test begins. events picks out the scripts the Cocos bridge logged, keeps those
 * for one channel and decodes each payload into a JSONObject.
 */
package com.daldaza;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.daldaza.common.ActivityBase;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the game's activity as Android does and reads what reaches the engine.
 */
public final class Game {
    /**
     * Group 1 is the channel and group 2 the encoded payload. For example
     * GlobalEventManager.emit("pay-js-events", JSON.parse(decodeURIComponent("%7B%7D"))); yields
     * channel pay-js-events and payload %7B%7D, which decodes to {}.
     */
    private static final Pattern SCRIPT =
            Pattern.compile("GlobalEventManager\\.emit\\(\"(.*?)\", JSON\\.parse\\(decodeURIComponent\\(\"(.*)\"\\)\\)\\);");

    public static ActivityController<ActivityBase> start() {
        // Makes AsyncTask work run synchronously on the calling thread, so its results exist
        // before the looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ActivityController<ActivityBase> controller = Robolectric.buildActivity(ActivityBase.class).setup();
        idle();
        return controller;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * The payloads of the scripts that reached the engine on this channel, read as the game's
     * decodeURIComponent and JSON.parse read them.
     */
    public static List<JSONObject> events(String channel) throws JSONException {
        List<JSONObject> events = new ArrayList<>();
        for (String script : logs(Cocos2dxJavascriptJavaBridge.TAG)) {
            Matcher matcher = SCRIPT.matcher(script);
            if (matcher.matches() && matcher.group(1).equals(channel)) {
                // URLDecoder turns "+" into a space but decodeURIComponent keeps it, so each "+"
                // is escaped to %2B first; "a+b" therefore decodes to "a+b".
                String json = URLDecoder.decode(matcher.group(2).replace("+", "%2B"), StandardCharsets.UTF_8);
                events.add(new JSONObject(json));
            }
        }
        return events;
    }
}
