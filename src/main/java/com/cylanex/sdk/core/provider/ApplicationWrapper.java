/*
 * Supplies a process-wide Android Context and helpers built on it. The context comes from
 * register() or, failing that, from the running Application found through reflection on
 * ActivityThread, and it is cached for reuse. The other helpers use it to read resources, check
 * connectivity and build image options. Activity lookup walks private framework fields to list the
 * activities the process holds. Two factory methods give database configurations for the HTTP
 * cache and cookie stores.
 */
package com.cylanex.sdk.core.provider;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ImageView;

import com.cylanex.sdk.core.db.DbManager;
import com.cylanex.sdk.core.ex.DbException;
import com.cylanex.sdk.core.image.ImageOptions;
import com.cylanex.sdk.core.util.LogHelper;
import com.cylanex.sdk.core.util.ResHelper;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Application帮助类
 */
public class ApplicationWrapper {
    /**
     * Holds the cached Context; register() and context() both write it, and the atomic reference
     * keeps those writes visible across threads.
     */
    private static final AtomicReference<Context> CONTEXT_PROVIDER = new AtomicReference<>();

    /**
     * 获取可用的Context
     */
    public static Context context() {
        Context context = CONTEXT_PROVIDER.get();
        // When nothing was registered, the running Application is looked up reflectively and its
        // application context is cached, so later calls skip reflection.
        if (context == null) {
            Application application = getApplicationByReflect();
            if (application != null) {
                context = application.getApplicationContext();
                CONTEXT_PROVIDER.set(context);
            } else {
                // Reached when reflection returned no Application, so callers get an exception
                // rather than a null Context.
                throw new NullPointerException("CylaNexSDK-v2.2.1获取到的Context为空!");
            }
        }
        return context;
    }

    /**
     * Matches the exact runtime class with ==, so subclasses of activityClass are not found;
     * returns the first match, or null when the list is empty.
     */
    public static Activity findActivityByClass(Class<?> activityClass) {
        for (Activity activity : getActivitiesByApplication()) {
            if (activity.getClass() == activityClass) {
                return activity;
            }
        }
        return null;
    }

    /**
     * 通过反射获取应用程序内所有Activity
     */
    public static List<Activity> getActivitiesByApplication() {
        List<Activity> activities = new ArrayList<>();
        Application application = getApplicationByReflect();
        if (application != null) {
            try {
                // Follows Application.mLoadedApk, then mActivityThread, then the mActivities map,
                // whose values are records each holding an activity field.
                Field loadedApkField = Application.class.getDeclaredField("mLoadedApk");
                loadedApkField.setAccessible(true);
                Object loadedApkObject = loadedApkField.get(application);
                Field activityThreadField = loadedApkObject.getClass().getDeclaredField("mActivityThread");
                activityThreadField.setAccessible(true);
                Object activityThreadObject = activityThreadField.get(loadedApkObject);
                Field mActivitiesField = activityThreadObject.getClass().getDeclaredField("mActivities");
                mActivitiesField.setAccessible(true);
                Object activities_object = mActivitiesField.get(activityThreadObject);
                // If the field is not a Map, nothing is added and an empty list is returned.
                if (activities_object instanceof Map) {
                    for (Map.Entry<Object, Object> activityRecordEntry : ((Map<Object, Object>) activities_object).entrySet()) {
                        Object activityRecordObject = activityRecordEntry.getValue();
                        Field activityField = activityRecordObject.getClass().getDeclaredField("activity");
                        activityField.setAccessible(true);
                        Activity activity = (Activity) activityField.get(activityRecordObject);
                        activities.add(activity);
                    }
                }
            } catch (Exception e) {
                // Any failure along the chain stops the walk; activities added before it stay in
                // the returned list.
                System.out.println("获取当前进程中Activity栈异常" + e.getMessage());
            }
        }
        return activities;
    }

    public static Application getApplicationByReflect() {
        Application application = null;
        try {
            // Calls the static currentActivityThread() and then getApplication() on its result; on
            // a reflective failure the error is logged and null is returned, which context() turns
            // into an exception.
            Class<?> clazz = Class.forName("android.app.ActivityThread");
            Method currentActivityThreadMethod = clazz.getMethod("currentActivityThread");
            Object activityThread = currentActivityThreadMethod.invoke(null);
            Method getApplicationMethod = clazz.getMethod("getApplication");
            application = (Application) getApplicationMethod.invoke(activityThread);
        } catch (NoSuchMethodException |
                IllegalAccessException |
                InvocationTargetException |
                ClassNotFoundException e) {
            LogHelper.e(e.getMessage());
        }
        return application;
    }

    public static DbManager.DaoConfig getHttpCacheDbConfig() {
        // Cache database at version 2; each open enables write-ahead logging, and any version
        // change drops the whole database, so cached entries are lost rather than migrated.
        return new DbManager.DaoConfig()
                .setDbName("http_cache.db")
                .setDbVersion(2)
                .setDbOpenListener(new DbManager.DbOpenListener() {
                    @Override
                    public void onDbOpened(DbManager db) throws DbException {
                        db.getDatabase().enableWriteAheadLogging();
                    }
                })
                .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                    @Override
                    public void onUpgrade(DbManager db, int oldVersion, int newVersion) throws DbException {
                        try {
                            db.dropDb();
                        } catch (DbException e) {
                            // A failed drop is only logged, so the upgrade callback itself does
                            // not throw.
                            LogHelper.e(e.getMessage(), e);
                        }
                    }
                });
    }

    public static DbManager.DaoConfig getHttpCookieDbConfig() {
        // Cookie database at version 1 with the same drop-on-upgrade rule but no write-ahead
        // logging.
        return new DbManager.DaoConfig()
                .setDbName("http_cookie.db")
                .setDbVersion(1)
                .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                    @Override
                    public void onUpgrade(DbManager db, int oldVersion, int newVersion) throws DbException {
                        try {
                            db.dropDb();
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    public static ImageOptions getImageDefaultOption() {
        // The failure drawable is resolved by name through context(), so this throws when no
        // Context can be found.
        int failureLogoDrawableId = ResHelper.getDrawableId(context(), "yc_icon_circle_logo");
        return new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setFailureDrawableId(failureLogoDrawableId)
                .setIgnoreGif(false)
                .build();
    }

    public static Resources getResources() {
        return context().getResources();
    }

    public static boolean isConnected() {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        // True only when an active network exists and reports connected; no active network gives
        // false.
        return mNetworkInfo != null && mNetworkInfo.isConnected();
    }

    public static void register(Context appContext) {
        // A null argument is ignored so an earlier context stays in place; a non-null one replaces
        // any cached value.
        if (appContext != null) {
            CONTEXT_PROVIDER.set(appContext);
        }
    }
}
