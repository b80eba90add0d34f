/*
 * Starts the gallery picker or the camera for a result. Once the host forwards onActivityResult,
 * it copies the picked image or the camera's returned thumbnail into a new JPEG in the cache
 * directory and passes that file to the callback. The request codes are private, so only results
 * started by startPicture and takePicture get past the early return. The callback runs only when
 * writing finished without an exception.
 */
package com.cylanex.sdk.core.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 从相册选择图片或拍照；宿主把 onActivityResult 转到这里后，图片以缓存目录中的文件回调
 */
public class MediaCompatTools {
    /**
     * Distinct codes let onActivityResult tell picker results from camera results.
     */
    private static final int REQUEST_PICTURE = 0x6A1;
    private static final int REQUEST_CAMERA = 0x6A2;

    private OnMediaResultCallback onMediaResultCallback;

    public void setOnMediaResultCallback(OnMediaResultCallback callback) {
        this.onMediaResultCallback = callback;
    }

    /**
     * 打开相册
     */
    public void startPicture(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, REQUEST_PICTURE);
    }

    /**
     * 打开相机（结果为缩略图）
     */
    public void takePicture(Activity activity) {
        activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null
                || (requestCode != REQUEST_PICTURE && requestCode != REQUEST_CAMERA)) {
            return;
        }
        // The timestamp in the name gives each result its own file; the output stream creates the
        // file before either branch runs.
        File file = new File(activity.getCacheDir(), "yc_media_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            Uri uri = data.getData();
            // A gallery result without a Uri falls to the else branch and is read from the extras
            // like a camera result.
            if (requestCode == REQUEST_PICTURE && uri != null) {
                try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                }
            } else {
                // Without a "data" bitmap extra, the method returns from inside the try, so the
                // callback does not run.
                Bitmap bitmap = data.getExtras() == null ? null : (Bitmap) data.getExtras().get("data");
                if (bitmap == null) {
                    return;
                }
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        } catch (Exception e) {
            LogHelper.e("读取图片失败", e);
            return;
        }
        if (onMediaResultCallback != null) {
            onMediaResultCallback.onMediaResult(file);
        }
    }

    public interface OnMediaResultCallback {
        void onMediaResult(File file);
    }
}
