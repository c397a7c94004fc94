/*
 * Hosts the game and hands each Android lifecycle callback, in attach order, to the observers in
 * its list, while a static field lets code without an activity reference reach this instance and
 * its component registry. onCreate must publish the instance, register the four components and run
 * the registry's init before notifying observers, so observers attached during init still get
 * onCreate. runOnResumed and onResume share the pending-task list: work that arrives while paused
 * runs in arrival order right after every observer's onResume.
 */
package com.daldaza.common;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.daldaza.adjust.AdjustComponent;
import com.daldaza.applovin.ApplovinComponent;
import com.daldaza.googleanalytics.GoogleAnalyticsComponent;
import com.daldaza.googlebilling.GoogleBillingComponent;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity and the start of everything: it registers the components, lets each attach
 * itself in init, and hands every lifecycle callback on to the attached observers.
 */
public class ActivityBase extends Cocos2dxActivity {
    /**
     * Set in onCreate and not cleared in onDestroy, so it holds the most recently created activity
     * and is null before the first onCreate; callers such as the bridges must check for null.
     */
    private static ActivityBase context;

    private final ComponentManager componentManager = new ComponentManager();
    /**
     * Iterated by every lifecycle method with a for-each loop, so attach must not be called from
     * inside an observer callback or the loop throws ConcurrentModificationException.
     */
    private final List<ILifecycleObserver> observers = new ArrayList<>();
    /**
     * Tasks that came while the activity was not resumed; touched only on the UI thread.
     */
    private final List<Runnable> resumedTasks = new ArrayList<>();
    /**
     * Bound to the main looper, so tasks given to runOnUiThreadDelay run on the UI thread whatever
     * thread posts them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Read and written only on the UI thread (lifecycle methods and the runnable in runOnResumed),
     * so it needs no synchronization.
     */
    private boolean isResumed = false;

    public static ActivityBase getContext() {
        return context;
    }

    public ComponentManager getComponentManager() {
        return componentManager;
    }

    public void attach(ILifecycleObserver observer) {
        observers.add(observer);
    }

    /**
     * Runs the task on the UI thread at once while the activity is resumed, else when onResume
     * comes.
     */
    public void runOnResumed(final Runnable task) {
        // Called from the UI thread this runs at once; from another thread it is posted. Either
        // way the isResumed check and the list append happen on the UI thread, which keeps them
        // consistent with onResume's drain.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isResumed) {
                    task.run();
                } else {
                    resumedTasks.add(task);
                }
            }
        });
    }

    /**
     * The delay counts from this call and ignores isResumed, so such a task can run while the
     * activity is paused.
     */
    public void runOnUiThreadDelay(Runnable task, long delayMillis) {
        handler.postDelayed(task, delayMillis);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Published before the components are created and initialized, so any component that calls
        // getContext during init sees this activity rather than null.
        context = this;
        componentManager.addComponent(ComponentName.ADJUST, new AdjustComponent());
        componentManager.addComponent(ComponentName.APPLOVIN, new ApplovinComponent());
        componentManager.addComponent(ComponentName.GOOGLE_ANALYTICS, new GoogleAnalyticsComponent());
        componentManager.addComponent(ComponentName.GOOGLE_PAY, new GoogleBillingComponent("", false));
        // Runs after all four components are registered; the observer loop comes after it so
        // observers attached here receive this onCreate.
        componentManager.init();
        for (ILifecycleObserver observer : observers) {
            observer.onCreate(this, savedInstanceState);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (ILifecycleObserver observer : observers) {
            observer.onStart(this);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        for (ILifecycleObserver observer : observers) {
            observer.onRestart(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set before the observers and the drain, so a runOnResumed call made from an observer's
        // onResume runs at once instead of waiting for the next resume.
        isResumed = true;
        for (ILifecycleObserver observer : observers) {
            observer.onResume(this);
        }
        // Snapshot and clear before running, so each queued task runs exactly once and the loop
        // never walks the live list. For example, tasks A then B queued while paused run as A, B
        // after all observers' onResume.
        List<Runnable> tasks = new ArrayList<>(resumedTasks);
        resumedTasks.clear();
        for (Runnable task : tasks) {
            task.run();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared before observers run, so anything queued through runOnResumed from an onPause
        // handler waits for the next onResume.
        isResumed = false;
        for (ILifecycleObserver observer : observers) {
            observer.onPause(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (ILifecycleObserver observer : observers) {
            observer.onStop(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (ILifecycleObserver observer : observers) {
            observer.onDestroy(this);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        for (ILifecycleObserver observer : observers) {
            observer.onRestoreInstanceState(this, savedInstanceState);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        for (ILifecycleObserver observer : observers) {
            observer.onSaveInstanceState(this, outState);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (ILifecycleObserver observer : observers) {
            observer.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (ILifecycleObserver observer : observers) {
            observer.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        }
    }
}
