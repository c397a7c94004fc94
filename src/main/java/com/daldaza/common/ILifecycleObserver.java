/*
 * Callbacks matching Android activity lifecycle, result and permission methods, each given the
 * Activity involved; Component implements every one as a no-op.
 */
package com.daldaza.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

public interface ILifecycleObserver {
    void onCreate(Activity activity, Bundle savedInstanceState);
    void onResume(Activity activity);
    void onPause(Activity activity);
    void onStart(Activity activity);
    void onStop(Activity activity);
    void onDestroy(Activity activity);
    void onRestart(Activity activity);
    void onRestoreInstanceState(Activity activity, Bundle savedInstanceState);
    void onSaveInstanceState(Activity activity, Bundle outState);
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
    /**
     * grantResults runs in parallel with permissions, holding PERMISSION_GRANTED or
     * PERMISSION_DENIED for each requested permission.
     */
    void onRequestPermissionsResult(Activity activity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);
}
