package com.cylanex.sdk.core.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * 监听构造时传入的 Activity，把它的 onPause/onStop/onDestroy 转给子类；注册在 Application 上，销毁后注销。
 */
public class ActivityLifecycleCompat {
    private final Activity activity;

    public ActivityLifecycleCompat(Context context) {
        // The context must be an Activity; any other Context fails this cast with
        // ClassCastException.
        this.activity = (Activity) context;
        // Callbacks arrive for every activity of the application, so each one is filtered by
        // identity against the activity given here.
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityResumed(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
                if (a == activity) {
                    onPause(a);
                }
            }

            @Override
            public void onActivityStopped(Activity a) {
                if (a == activity) {
                    onStop(a);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity a) {
                if (a == activity) {
                    // Unregistered before onDestroy so the Application no longer holds this
                    // listener and the activity it references.
                    a.getApplication().unregisterActivityLifecycleCallbacks(this);
                    onDestroy(a);
                }
            }
        });
    }

    protected Activity getActivity() {
        return activity;
    }

    protected void onPause(Activity activity) {
    }

    protected void onStop(Activity activity) {
    }

    protected void onDestroy(Activity activity) {
    }
}
