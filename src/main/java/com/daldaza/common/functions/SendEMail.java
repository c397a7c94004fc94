/*
 * Opens the system chooser for mail apps with a prefilled feedback message. sendEMail parses a
 * JSON string of user fields and addresses the mail to a fixed support address, with the user's
 * address in CC. It appends a footer of UID, type, OS, region, app version, system version and
 * device summary to the user's text, then starts the chooser on the UI thread.
 */
package com.daldaza.common.functions;

import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.daldaza.common.ActivityBase;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SendEMail {

    private static final String TAG = "SendEMail";

    public static String getSystemCountry(){
        return Locale.getDefault().getCountry();
    }

    public static String getSystemVersion(){
        return Build.VERSION.RELEASE;
    }

    public static void sendEMail(String params) throws JSONException {
        Log.i(TAG,"sendEMail: params:"+params);
        // Malformed JSON throws JSONException to the caller, and missing keys read as "" through
        // optString.
        JSONObject object = new JSONObject(params);
        final String email = object.optString("email");
        String uid = object.optString("uid");
        String content = object.optString("content");
        String type = object.optString("type");
        String os = object.optString("OS");
        String version = object.optString("version");

        final Intent intent = new Intent(Intent.ACTION_SEND);
        String[] tos = { "support@mail.example" };
        String[] CCs = { email };
        intent.putExtra(Intent.EXTRA_EMAIL, tos);
        intent.putExtra(Intent.EXTRA_CC, CCs);
        intent.putExtra(Intent.EXTRA_TEXT,
                content
                + "\n\n\n\n————————————————————\n" +
                "        *** Please Do Not Modify This***\n" +
                "        UID:" + uid + "\n"+
                "        TYPE:" + type + "\n"+
                "        OS:" + os + "\n"+
                "        REGION:" + getSystemCountry() + "\n"+
                "        APP VERSION:" + version + "\n"+
                "        SYSTEM VERSION:" + getSystemVersion() + "\n"+
                "        Device Info:" + GetDeviceInfo.getDeviceInfos());
        intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback from Vegas Casino Slots Android-" + "UID " + uid);
        // This MIME type narrows the chooser to apps registered to handle mail messages.
        intent.setType("message/rfc822");

        // Starting the chooser is posted to the UI thread, so sendEMail can be called from another
        // thread.
        ActivityBase.getContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ActivityBase.getContext().startActivity(Intent.createChooser(intent, "Select mail application."));
            }
        });
    }

}
