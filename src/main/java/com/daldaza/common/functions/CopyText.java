package com.daldaza.common.functions;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.daldaza.common.ActivityBase;

/**
 * Static clipboard helpers that always go through the activity returned by
 * ActivityBase.getContext().
 */
public class CopyText {

    public static void copy(final String text){

        // The clip is set on the UI thread, so copy returns before the clipboard changes.
        ActivityBase.getContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipData clipData = ClipData.newPlainText("text", text);
                getClipMgr().setPrimaryClip(clipData);
            }
        });
    }

    public static ClipboardManager getClipMgr(){
        ClipboardManager clipMgr =  (ClipboardManager) ActivityBase.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        return clipMgr;
    }

    public static String paste(){
        ClipboardManager clipMgr = getClipMgr();
        ClipData clipData = clipMgr.getPrimaryClip();
        // An empty or unreadable clipboard gives "". Otherwise only the first item of the primary
        // clip is read, coerced to text and trimmed of surrounding whitespace.
        if (clipData == null) {
            return "";
        }
        return clipData.getItemAt(0).coerceToText(ActivityBase.getContext()).toString().trim();
    }
}
