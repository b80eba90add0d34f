/*
 * Keeps one lazily created provider that shows a picture-selector dialog over an activity and
 * hands the chosen file to the callback registered by the latest show() call. The constructor
 * routes MediaCompatTools' result callback to every listener in the callback set. show() replaces
 * that set and binds the dialog's two actions to the gallery or camera request in
 * MediaCompatTools. The host activity must pass its onActivityResult through setOnActivityResult,
 * or MediaCompatTools never produces a file.
 */
package com.cylanex.sdk.ui.common;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;

import com.cylanex.sdk.core.util.LogHelper;
import com.cylanex.sdk.core.util.MediaCompatTools;
import com.cylanex.sdk.ui.common.callback.OnPictureSelectedCallbacks;

import java.io.File;
import java.util.concurrent.CopyOnWriteArraySet;

public class PictureSelectorProvider {

    /**
     * Volatile is needed for the double-checked locking in with(), so no thread reads a partly
     * constructed instance.
     */
    private volatile static PictureSelectorProvider provider;

    private final MediaCompatTools mediaCompatTools = new MediaCompatTools();
    /**
     * Copy-on-write lets the result loop iterate while show() clears and refills the set without a
     * ConcurrentModificationException.
     */
    private final CopyOnWriteArraySet<OnPictureSelectedCallbacks> onPictureSelectedCallbacks = new CopyOnWriteArraySet<>();

    public PictureSelectorProvider() {
        mediaCompatTools.setOnMediaResultCallback(new MediaCompatTools.OnMediaResultCallback() {
            @Override
            public void onMediaResult(File file) {
                for (OnPictureSelectedCallbacks onCallbacks : onPictureSelectedCallbacks) {
                    onCallbacks.onResult(file);
                }
            }
        });
    }

    public static PictureSelectorProvider with() {
        // The first check skips locking once the instance exists, and the second check inside the
        // lock stops two racing threads from each building one.
        if (provider == null) {
            synchronized (PictureSelectorProvider.class) {
                if (provider == null) {
                    provider = new PictureSelectorProvider();
                }
            }
        }
        return provider;
    }

    public void setOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        mediaCompatTools.onActivityResult(activity, requestCode, resultCode, data);
    }

    public void show(final Activity activity, OnPictureSelectedCallbacks onCallbacks) {
        if (activity == null || activity.isFinishing()) {
            LogHelper.d("启动图库选择器失败：" + activity + "不存在或已销毁!");
            return;
        }

        // Clearing first means only the listener from the most recent show() receives results, and
        // earlier listeners are dropped.
        onPictureSelectedCallbacks.clear();
        onPictureSelectedCallbacks.add(onCallbacks);

        FragmentManager fragmentManager = activity.getFragmentManager();
        PictureSelectorDialog dialogFragment = new PictureSelectorDialog();
        dialogFragment.showDialog(fragmentManager, PictureSelectorDialog.class.getSimpleName());
        dialogFragment.setOnActionCallback(new PictureSelectorDialog.OnActionCallback() {
            @Override
            public void onStartPicture() {
                mediaCompatTools.startPicture(activity);
            }

            @Override
            public void onTakePicture() {
                mediaCompatTools.takePicture(activity);
            }
        });
    }
}
