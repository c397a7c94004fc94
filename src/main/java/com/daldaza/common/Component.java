/*
 * Base class for named components that receive Android activity lifecycle callbacks and can send
 * events to the game's JavaScript side. Its name is set by ComponentManager.addComponent, every
 * lifecycle callback defaults to doing nothing, and init is left for each subclass. dispatchEvent
 * turns a map into JSON and wraps it in a GlobalEventManager.emit script. The script is handed to
 * ActivityBase's runOnResumed and then to runOnGLThread, where the Cocos2d-x bridge evaluates it.
 */
package com.daldaza.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class Component implements IComponent, ILifecycleObserver {
    /**
     * Empty until setName runs; dispatchEvent uses it as the log tag.
     */
    protected String componentName = "";

    @Override
    public String getName() {
        return componentName;
    }

    @Override
    public void setName(String name) {
        componentName = name;
    }

    public abstract void init();

    /**
     * Default no-op, like each lifecycle callback below, so a subclass overrides only the ones it
     * handles.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    /**
     * eventName is placed into the script without encoding, so it must not contain a double quote
     * or backslash.
     */
    public void dispatchEvent(String eventName, Map<String, Object> data) {
        JSONObject json = new JSONObject();
        // With null or empty data the JSON stays empty and the event is still emitted with {}.
        if (data != null && !data.isEmpty()) {
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                try {
                    // putOpt skips an entry whose key or value is null; an entry that fails, such
                    // as a NaN double, is logged and the loop goes on.
                    json.putOpt(entry.getKey(), entry.getValue());
                } catch (JSONException e) {
                    Log.d(componentName, e.getMessage(), e);
                }
            }
        }

        StringBuilder builder = new StringBuilder();
        // Example: {"a":"x y"} is encoded as %7B%22a%22%3A%22x%20y%22%7D, which holds only
        // characters that are safe inside a quoted JS string.
        try {
            // The JSON is URL-encoded so quotes and backslashes inside it cannot end the JS string
            // literal. decodeURIComponent then restores the text before JSON.parse reads it; it
            // leaves '+' as it is, so spaces go as %20.
            builder.append("GlobalEventManager.emit(\"").append(eventName).append("\", JSON.parse(decodeURIComponent(\"")
                    .append(URLEncoder.encode(json.toString(), "utf-8").replace("+", "%20"))
                    .append("\")));");

        } catch (UnsupportedEncodingException e) {
            Log.e(componentName, e.getMessage(), e);
        }

        // Final so that both anonymous Runnables can capture it.
        final String script = builder.toString();
        Log.d(componentName, "evalString -> " + script);

        // The outer Runnable goes through runOnResumed and only then queues the evaluation on the
        // GL thread, where evalString is called.
        ActivityBase.getContext().runOnResumed(new Runnable() {
            @Override
            public void run() {
                Log.d(componentName, "execute eval string on ui thread -> " + script);

                ActivityBase.getContext().runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(componentName, "execute eval string on gl thread -> " + script);
                        Cocos2dxJavascriptJavaBridge.evalString(script);
                    }
                });
            }
        });
    }
}
