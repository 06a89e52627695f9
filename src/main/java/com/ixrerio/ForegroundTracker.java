/*
 * Tracks whether any activity of the app is visible, through lifecycle callbacks that init
 * registers once. onActivityStarted marks foreground at once and weakly remembers that activity.
 * Going to background needs that same activity to stop, or a check that runs 2000 ms after it
 * pauses. Configuration changes are ignored throughout. Transitions go through Dispatcher to
 * weakly held listeners, and collected ones are pruned.
 */
package com.ixrerio;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ForegroundTracker implements Application.ActivityLifecycleCallbacks {

    public static final String TAG = ForegroundTracker.class.getName();
    private static ForegroundTracker instance;
    private boolean foreground;
    /**
     * Only the latest pause's check is kept; a start or stop cancels it before it runs.
     */
    private Runnable pendingCheck;
    /**
     * The last started activity; only its stop or delayed check can set background.
     */
    private WeakReference<Activity> activityRef;

    private Dispatcher dispatcher = new Dispatcher();
    /**
     * new Handler() binds to the looper of the thread calling init, here onCreate's main thread,
     * so delayed checks run there.
     */
    private Handler handler = new Handler();

    public ForegroundTracker() {
    }

    /**
     * Creates the instance and registers it for activity lifecycle callbacks
     * on the first call; later calls return the same instance.
     */
    public static ForegroundTracker init(Application app) {
        if (instance == null) {
            instance = new ForegroundTracker();
            app.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    /**
     * Use this method to access the Foreground instance after your app has initialised it.
     */
    public static ForegroundTracker getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Foreground is not initialised - first invocation must use parameterised init/get");
        }
        return instance;
    }

    private static Action foregroundAction = new Action() {
        public void invoke(Listener listener) {
            listener.onForeground();
        }
    };

    private static Action backgroundAction = new Action() {
        public void invoke(Listener listener) {
            listener.onBackground();
        }
    };

    /**
     * Called to see if the app is in the Foreground
     * @return true if Foreground
     */
    public boolean isForeground() {
        return foreground;
    }

    /**
     * Registers a listener to be told when the app goes to the foreground or background.
     * It is held weakly: keep a reference to it for as long as it should be told.
     */
    public void addListener(Listener listener) {
        dispatcher.listeners.add(new WeakReference<>(listener));
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // ignore
    }

    @Override
    public void onActivityPaused(Activity activity) {

        // Pauses during a configuration change are skipped because the activity comes straight
        // back. The runnable holds the activity weakly; if it was collected, checkBackground gets
        // null and does nothing.
        if (!activity.isChangingConfigurations()) {

            final WeakReference<Activity> ref = new WeakReference<>(activity);
            handler.postDelayed(pendingCheck = new Runnable() {
                @Override
                public void run() {
                    checkBackground(ref.get());
                }
            }, 2000);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // A stop cancels the pending check and decides at once.
        if (pendingCheck != null) {
            handler.removeCallbacks(pendingCheck);
        }
        checkBackground(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        activityRef = new WeakReference<>(activity);
        if (pendingCheck != null) {
            handler.removeCallbacks(pendingCheck);
        }
        // Only the first start while in background dispatches onForeground; later starts just log.
        if (!foreground && activity != null && !activity.isChangingConfigurations()) {
            foreground = true;
            Log.w(TAG, "became foreground");
            dispatcher.dispatch(foregroundAction);
        } else {
            Log.i(TAG, "still foreground");
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        // ignore
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // ignore
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // ignore
    }

    private void checkBackground(Activity activity) {
        if (foreground) {
            // Example: A opens B. B starts and becomes activityRef before A stops, so A's stop
            // fails this identity check and the app stays foreground; only B's stop flips it.
            if (activity == activityRef.get() && activity != null && !activity.isChangingConfigurations()) {
                foreground = false;
                Log.w(TAG, "went background");
                dispatcher.dispatch(backgroundAction);
            } else {
                Log.i(TAG, "still foreground");
            }
        } else {
            Log.i(TAG, "still background");
        }
    }

    public interface Listener {
        void onForeground();

        void onBackground();
    }

    private static class Dispatcher {

        /**
         * CopyOnWriteArrayList lets dispatch iterate while addListener adds; dead references are
         * removed after the loop.
         */
        private List<WeakReference<Listener>> listeners = new CopyOnWriteArrayList<>();

        public void dispatch(Action action) {
            List<WeakReference<Listener>> toBeRemoved = new ArrayList<>();
            for (WeakReference<Listener> ref : listeners) {

                // A throwing listener is logged, and the remaining listeners still get the event.
                try {
                    Listener listener = ref.get();
                    if (listener != null) {
                        action.invoke(listener);
                    } else {
                        toBeRemoved.add(ref);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Listener threw exception!", e);
                }
            }
            if (!toBeRemoved.isEmpty()) {
                listeners.removeAll(toBeRemoved);
            }
        }

    }

    private interface Action {
        void invoke(Listener listener);
    }

}
