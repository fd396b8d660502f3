/*
 * Loads images into views through xUtils with circular or rounded-corner options and centre crop,
 * and resolves files for avatar photos that are taken or picked. The three load methods share one
 * static map of addresses in flight. A request for an address already downloading is stored as a
 * Runnable that repeats the whole call. When the running download finishes, every stored Runnable
 * is run again.
 */
package com.ixvilia.widget;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.x;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 图片加载（xUtils）与头像的拍照文件、相册图片路径
public class ImageLoader {

    // 正在下载的地址与等它完成的加载：同一地址同时下载两次时，后一次拿不到缓存文件，图片停在占位图
    private static final Map<String, List<Runnable>> loading = new HashMap<>();

    // 这个地址正在下载时把这次加载排到它完成之后，返回 true
    private static boolean queued(String url, Runnable again) {
        // Example: three binds of one address, A, B and C. A finds no entry, puts an empty list
        // and downloads; B and C are added to that list. When A finishes, B reruns, finds no entry
        // and downloads again, now able to use the cache, while C queues behind B.
        List<Runnable> waiting = loading.get(url);
        if (waiting != null) {
            waiting.add(again);
            return true;
        }
        loading.put(url, new ArrayList<>());
        return false;
    }

    private static void finished(String url) {
        // remove both frees the address and returns the waiting list, so reruns that call queued
        // start a fresh entry. This relies on queued having put an entry for the url, as every
        // started load does.
        for (Runnable next : loading.remove(url)) {
            next.run();
        }
    }

    public static void load(ImageView view, String url, boolean round) {
        bind(view, url, options(round, 0));
    }

    private static void bind(final ImageView view, final String url, final ImageOptions options) {
        if (queued(url, () -> bind(view, url, options))) {
            return;
        }
        x.image().bind(view, url, options, new Callback.CommonCallback<Drawable>() {
            @Override
            public void onSuccess(Drawable result) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Waiting loads are released here rather than in onSuccess, so they rerun however
                // this download ends.
                finished(url);
            }
        });
    }

    // 加载后回报图片尺寸 "宽/高"；失败回报 null
    public static void load(final ImageView view, final String url, final boolean round, final DialogLoader.DialogCallback callback) {
        if (queued(url, () -> load(view, url, round, callback))) {
            return;
        }
        // Only the drawable is loaded; the view argument is used solely for the rerun and is never
        // bound.
        x.image().loadDrawable(url, options(round, 0), new Callback.CommonCallback<Drawable>() {
            @Override
            public void onSuccess(Drawable result) {
                // Reports the intrinsic size as width/height, for example 120/80. The callback
                // gets null on error and nothing on cancel.
                callback.onResult(result.getIntrinsicWidth() + "/" + result.getIntrinsicHeight());
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                callback.onResult(null);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                finished(url);
            }
        });
    }

    public static void load(ImageView view, String url, int cornerRadius) {
        // cornerRadius is in dp and is converted to px here; round is false, so rounded corners
        // rather than a circle shape the image.
        bind(view, url, options(false, StringUtil.dpToPx(view.getContext(), cornerRadius)));
    }

    /**
     * round asks for a circle and radius for rounded corners in px; every load crops to fill the
     * view.
     */
    private static ImageOptions options(boolean round, int radius) {
        return new ImageOptions.Builder()
                .setCircular(round)
                .setRadius(radius)
                .setIgnoreGif(false)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .build();
    }

    // 拍照保存的文件
    public static File createImageFile(Activity activity) {
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            // getExternalFilesDir can return null when external storage is unavailable, so
            // internal storage is used instead; the timestamp gives a new name each millisecond.
            dir = activity.getFilesDir();
        }
        dir.mkdirs();
        return new File(dir, "avatar_" + System.currentTimeMillis() + ".jpg");
    }

    // 相册选图：把内容复制为本地文件，返回其路径
    public static String getImagePath(Intent data, Activity activity) {
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            return null;
        }
        // A file: URI is already a path; any other scheme is copied into the cache dir under a
        // timestamped name.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        File file = new File(activity.getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end, which stops the loop. Any failure, including a null
            // stream, returns null, and a partly written copy stays in the cache.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return file.getPath();
        } catch (Exception e) {
            return null;
        }
    }

    // 旧系统：从媒体库查出图片的路径
    public static String getImagePathLegacy(Intent data, Activity activity) {
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            return null;
        }
        // Asks the media store for the DATA column. A null cursor falls back to the URI's own
        // path, an empty one gives null, and the cursor is closed either way.
        Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return uri.getPath();
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
