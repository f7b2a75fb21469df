/*
 * Keeps one lazily created instance that tracks live activities in a static stack, so they can be
 * finished together. Activities are pushed when created and removed when destroyed, as
 * BaseActivity does. appExit stops HSDService, clears the network cookie and finishes every
 * tracked activity; when asked, it also stops the log queue and kills the process.
 * finishOtherActivities keeps only the bottom entry of the stack.
 */
package com.jalnodex.cdzmerchant.app;

import android.app.Activity;
import android.content.Intent;

import com.jalnodex.cdzmerchant.net.NetworkRequest;
import com.jalnodex.cdzmerchant.utils.log.HLogToFileQueue;

import java.util.Stack;

public class HSDAppManager {
    /**
     * Static and created in the constructor, so it exists once getInstance has run; the instance
     * methods are only reachable through getInstance.
     */
    private static Stack<Activity> activityStack;
    private static HSDAppManager instance;

    private HSDAppManager() {
        if (activityStack == null) {
            activityStack = new Stack<Activity>();
        }
    }

    /**
     * Synchronized so two threads cannot each create an instance; HSDAppCrashHandler calls this
     * from whichever thread failed.
     */
    public static synchronized HSDAppManager getInstance() {
        if (instance == null) {
            instance = new HSDAppManager();
        }
        return instance;
    }

    private void finishAllActivities() {
        if ((activityStack != null) && (activityStack.size() > 0)) {
            int size = activityStack.size();
            // Walks from the bottom by index and skips activities already finishing. finish only
            // schedules destruction, so removeActivity from onDestroy runs after the clear and
            // finds nothing left to remove.
            for (int i = 0; i < size; i++) {
                Activity activity = activityStack.get(i);
                if ((activity != null) && (!activity.isFinishing())) {
                    activity.finish();
                }
            }
            activityStack.clear();
        }
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void appExit(boolean isKillProcess) {
        try {
            Intent hsdService = new Intent(HSDApplication.getInstance(), HSDService.class);
            HSDApplication.getInstance().stopService(hsdService);
            // A null cookie drops the current session before the activities close.
            NetworkRequest.setCookie(null);
            finishAllActivities();
            if (isKillProcess) {
                // The log queue is stopped first because killProcess ends the process at once.
                HLogToFileQueue.getInstance().stop();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void finishOtherActivities() {
        if ((activityStack != null) && (activityStack.size() > 0)) {
            int size = activityStack.size();
            Stack<Activity> removeActivitys = new Stack<Activity>();
            for (int i = 0; i < size; i++) {
                // Index 0 is the first activity pushed. With the stack [Main, A, B], A and B are
                // finished and removed and Main stays.
                if (i != 0) {
                    Activity activity = activityStack.get(i);
                    removeActivitys.add(activity);
                    if ((activity != null) && (!activity.isFinishing())) {
                        activity.finish();
                    }
                }
            }
            // Removing after the loop keeps the indices steady while iterating.
            activityStack.removeAll(removeActivitys);
        }
    }

    /**
     * BaseActivity.onDestroy passes an activity that is already finishing, so only the stack
     * removal happens there.
     */
    public void removeActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);

            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
