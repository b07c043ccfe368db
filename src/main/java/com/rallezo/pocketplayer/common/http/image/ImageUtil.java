/*
 * Loads images into ImageViews asynchronously. setImageView resolves an id or address to a URL,
 * records it as the view's latest request, and hands the work to a three-thread pool. On a worker,
 * load fetches the file into the image cache folder when needed and decodes it scaled down toward
 * the target size. shape optionally rounds or circles the bitmap, and the result is posted to the
 * main thread. There the recorded URL is checked again, so a reused view shows only what it last
 * asked for.
 */
package com.rallezo.pocketplayer.common.http.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.rallezo.pocketplayer.common.Logger;
import com.rallezo.pocketplayer.common.manager.SavePathManager;
import com.rallezo.pocketplayer.common.util.Tools;
import com.rallezo.pocketplayer.constant.ServerAddressUtil;
import com.rallezo.upnews.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片加载：后台线程下载（文件缓存在 SavePathManager.getImagePath()），解码后回到主线程设置到 ImageView。
 * 参数可以是图片 id 或完整的 http 地址。
 */
public class ImageUtil {
    private static final String TAG = "ImageUtil";
    /**
     * Three workers bound how many downloads and decodes run at once; further requests wait in the
     * queue.
     */
    private static final ExecutorService sExecutor = Executors.newFixedThreadPool(3);
    /**
     * Results are posted to the main looper because an ImageView may only be changed there.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    /** 每个 ImageView 最后请求的地址，列表复用时丢弃过期的结果 */
    private static final Map<ImageView, String> sRequests = new WeakHashMap<ImageView, String>();

    /** 图片 id 转为地址；本身是 http 地址时原样返回 */
    public static String getImageUrl(String imageId, int width, int height, int quality) {
        // Empty input comes back as is, which stops setImageView after the default image.
        // Addresses starting with "http", including https, also pass through. "abc" becomes
        // API_DOMAIN + "/image/abc".
        if (TextUtils.isEmpty(imageId) || imageId.startsWith("http")) {
            return imageId;
        }
        return ServerAddressUtil.API_DOMAIN + "/image/" + imageId;
    }

    public static int dip2px(Context context, float dpValue) {
        return Tools.dip2px(context, dpValue);
    }

    /** 加载时显示默认图 */
    public static void setImageView(Context context, ImageView view, String url, int width, int height) {
        setImageView(context, view, url, width, height, R.drawable.default_image, -1, false, false);
    }

    public static void setImageViewNoDefaultImage(Context context, ImageView view, String url, int width, int height) {
        setImageView(context, view, url, width, height, 0, -1, false, false);
    }

    /** roundCorner 为圆角像素，-1 表示不做圆角 */
    public static void setImageViewNoDefaultImage(Context context, ImageView view, String url, int width, int height,
                                                  int roundCorner) {
        setImageView(context, view, url, width, height, 0, roundCorner, false, false);
    }

    /**
     * @param defaultResId 加载前和失败时显示的图，0 表示不设置
     * @param roundPx      圆角像素，小于等于 0 表示不做圆角
     * @param reload       true 时忽略缓存文件重新下载（例如头像可能已变）
     * @param circle       true 时裁成圆形
     */
    public static void setImageView(Context context, final ImageView view, String url, final int width,
                                    final int height, final int defaultResId, final int roundPx,
                                    final boolean reload, final boolean circle) {
        if (view == null) {
            return;
        }
        if (defaultResId != 0) {
            view.setImageResource(defaultResId);
        }
        final String address = getImageUrl(url, width, height, 100);
        // Recorded before the empty check, so an empty or null url still replaces an older
        // request; that older request's result is then dropped.
        synchronized (sRequests) {
            sRequests.put(view, address);
        }
        if (TextUtils.isEmpty(address)) {
            return;
        }
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Download, decode and shaping all run on the pool thread, off the main thread.
                final Bitmap bitmap = shape(load(address, width, height, reload), roundPx, circle);
                // A failed download or decode leaves whatever image the view already shows.
                if (bitmap == null) {
                    return;
                }
                sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (sRequests) {
                            // Drops the bitmap if the view has since been given another address.
                            // The lock is the same one the writer in setImageView takes.
                            if (!address.equals(sRequests.get(view))) {
                                return;
                            }
                        }
                        view.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    /** 读缓存文件，没有时下载到缓存，再按目标大小采样解码 */
    private static Bitmap load(String address, int width, int height, boolean reload) {
        File dir = new File(SavePathManager.getImagePath());
        // The cache name is the address's hash plus its length, for example 12345_40, which keeps
        // names short and valid as file names.
        File file = new File(dir, address.hashCode() + "_" + address.length());
        try {
            if (reload || !file.exists()) {
                dir.mkdirs();
                // Downloads into a .tmp file and then renames it. An interrupted transfer
                // therefore never leaves a partial file under the cache name for later calls to
                // decode.
                File tmp = new File(dir, file.getName() + ".tmp");
                HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(15000);
                InputStream in = conn.getInputStream();
                OutputStream out = new FileOutputStream(tmp);
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                out.close();
                in.close();
                conn.disconnect();
                if (!tmp.renameTo(file)) {
                    return null;
                }
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode pass only fills outWidth and outHeight, without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), options);
            options.inSampleSize = 1;
            // Doubles the sample size while one more halving still covers the target. A 1600x1200
            // image for 400x300 goes to 2 (800x600), then 4 (400x300), then stops because 200 <
            // 400. Zero or negative targets keep full size.
            while (width > 0 && height > 0 && options.outWidth / (options.inSampleSize * 2) >= width
                    && options.outHeight / (options.inSampleSize * 2) >= height) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(file.getPath(), options);
        } catch (Exception e) {
            Logger.e(TAG, "load " + address + " failed: " + e);
            return null;
        }
    }

    private static Bitmap shape(Bitmap source, int roundPx, boolean circle) {
        // Without rounding or a circle, the decoded bitmap is returned unchanged.
        if (source == null || (roundPx <= 0 && !circle)) {
            return source;
        }
        int w = source.getWidth(), h = source.getHeight();
        if (circle) {
            // A circle uses the shorter side as a square canvas.
            w = h = Math.min(w, h);
        }
        // The radius is capped at half the shorter side. A 100x60 bitmap with roundPx 50 gets
        // radius 30, and a circle gets half its side.
        float radius = Math.min(circle ? w / 2f : roundPx, Math.min(w, h) / 2f);
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        if (circle) {
            Matrix matrix = new Matrix();
            // Shifts the shader so the square crop takes the centre. For 100x60 the side is 60,
            // and the source moves 20 px left.
            matrix.setTranslate(-(source.getWidth() - w) / 2f, -(source.getHeight() - h) / 2f);
            shader.setLocalMatrix(matrix);
        }
        paint.setShader(shader);
        // The shader paints the image only inside the rounded shape, so the corners of the
        // ARGB_8888 output stay transparent.
        new Canvas(output).drawRoundRect(new RectF(0, 0, w, h), radius, radius, paint);
        return output;
    }
}
