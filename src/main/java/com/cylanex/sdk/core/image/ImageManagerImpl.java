package com.cylanex.sdk.core.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.widget.ImageView;

import com.cylanex.sdk.core.task.TaskControllerImpl;
import com.cylanex.sdk.core.util.DisplayHelper;
import com.cylanex.sdk.core.util.LogHelper;
import com.cylanex.sdk.core.util.TextHelper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 图片加载：在后台线程下载并解码，在主线程显示；同一个 ImageView 再次 bind 时取代之前的图片与未完成的加载。
 */
public class ImageManagerImpl {
    private static final ImageManagerImpl INSTANCE = new ImageManagerImpl();
    private static final ImageOptions DEFAULT_OPTIONS = new ImageOptions.Builder().build();

    /**
     * LruCache counts entries here, not bytes: at most 32 bitmaps are kept and the least recently
     * used is dropped first.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<>(32);
    // Each view's latest url; a finished load is shown only if it is still the latest.
    private final Map<ImageView, String> bindings = new WeakHashMap<>();

    public static ImageManagerImpl with() {
        return INSTANCE;
    }

    public void bind(ImageView view, String url) {
        bind(view, url, DEFAULT_OPTIONS);
    }

    public void bind(final ImageView view, final String url, final ImageOptions options) {
        if (options.getImageScaleType() != null) {
            view.setScaleType(options.getImageScaleType());
        }
        synchronized (bindings) {
            bindings.put(view, url);
        }
        // The size is part of the key, so one url loaded at 100x100 and at 200x200 is cached
        // twice.
        final String key = url + "@" + options.getWidth() + "x" + options.getHeight();
        final Bitmap cached = TextHelper.isEmpty(url) ? null : cache.get(key);
        // An empty url never loads; it shows the failure drawable, or clears the view if none is
        // set.
        if (cached != null || TextHelper.isEmpty(url)) {
            show(view, cached, options);
            return;
        }
        // Cleared first so a view reused for another url does not keep showing the old image while
        // loading.
        view.setImageDrawable(null);
        TaskControllerImpl.with().run(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(view, url, options);
                if (bitmap != null) {
                    cache.put(key, bitmap);
                }
                TaskControllerImpl.with().post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (bindings) {
                            // If the view was bound to another url meanwhile, this result is not
                            // shown, though it stays cached for later binds.
                            if (!url.equals(bindings.get(view))) {
                                return;
                            }
                        }
                        show(view, bitmap, options);
                    }
                });
            }
        });
    }

    private void show(ImageView view, Bitmap bitmap, ImageOptions options) {
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        } else if (options.getFailureDrawableId() != 0) {
            view.setImageResource(options.getFailureDrawableId());
        } else {
            view.setImageDrawable(null);
        }
    }

    /**
     * 下载并解码，失败时为 null；设置了尺寸时按比例缩小到该尺寸（dp）以内
     */
    private Bitmap load(ImageView view, String url, ImageOptions options) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connect and read each time out after 15 seconds; a timeout throws and ends up as a
            // null bitmap.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            Bitmap bitmap;
            try (InputStream in = connection.getInputStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            }
            if (bitmap != null && options.getWidth() > 0 && options.getHeight() > 0) {
                int width = DisplayHelper.dp2px(view.getContext(), options.getWidth());
                int height = DisplayHelper.dp2px(view.getContext(), options.getHeight());
                // The scale never exceeds 1, so images are only shrunk; example: a 400x200 bitmap
                // into 100x100 px uses 0.25 and becomes 100x50.
                float scale = Math.min(1f, Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight()));
                if (scale < 1f) {
                    // Math.max keeps very thin images at least one pixel wide and high.
                    bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                            Math.max(1, (int) (bitmap.getHeight() * scale)), true);
                }
            }
            return bitmap;
        } catch (Exception e) {
            LogHelper.e("图片加载失败:" + url, e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
