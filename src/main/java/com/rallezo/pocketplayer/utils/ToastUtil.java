/*
 * Every public method ends in the private show, which checks for empty text, hops threads, and
 * chooses between a plain Toast and a custom icon layout. The resource-id variants look up their
 * string first, so they resolve the fallback context themselves before calling show.
 */
package com.rallezo.pocketplayer.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallezo.pocketplayer.common.manager.ApplicationManager;

/**
 * Toasts. A null context falls back to the application; a call off the main thread is moved onto
 * it. The ...ByMainThreadHander variants post through the caller's handler.
 */
public class ToastUtil {

    public static void showShort(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT, 0);
    }

    public static void showShort(Context context, int resId) {
        // Resolved here rather than in show because getString needs a context before show runs.
        Context ctx = context(context);
        show(ctx, ctx.getString(resId), Toast.LENGTH_SHORT, 0);
    }

    public static void showShortByMainThreadHander(final Context context, Handler handler, final int resId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                showShort(context, resId);
            }
        });
    }

    public static void showByMainThreadHander(final Context context, Handler handler, final String text, final int duration) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                show(context, text, duration, 0);
            }
        });
    }

    public static void showToastWithIcon(Context context, int resId, int iconRes) {
        Context ctx = context(context);
        show(ctx, ctx.getString(resId), Toast.LENGTH_SHORT, iconRes);
    }

    public static void showToastWithIcon(Context context, String text, int iconRes) {
        show(context, text, Toast.LENGTH_SHORT, iconRes);
    }

    private static Context context(Context context) {
        return context != null ? context : ApplicationManager.getInstance().getAppContext();
    }

    private static void show(final Context context, final String text, final int duration, final int iconRes) {
        // Empty or null text shows nothing, including strings looked up from resources.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // The call is reposted unchanged to the main looper and passes the same checks again
        // there.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    show(context, text, duration, iconRes);
                }
            });
            return;
        }
        Context ctx = context(context);
        // An iconRes of 0 means no icon, so the standard toast layout is used.
        if (iconRes == 0) {
            Toast.makeText(ctx, text, duration).show();
            return;
        }
        // An icon before the text on a dark rounded strip.
        LinearLayout layout = new LinearLayout(ctx);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // An alpha of 0xCC makes the black background about 80 percent opaque.
        layout.setBackgroundColor(0xCC000000);
        // 10 dp converted to pixels, for example 20 px at a density of 2.0.
        int pad = (int) (10 * ctx.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        ImageView icon = new ImageView(ctx);
        icon.setImageResource(iconRes);
        layout.addView(icon);
        TextView tv = new TextView(ctx);
        tv.setText(text);
        tv.setTextColor(Color.WHITE);
        tv.setPadding(pad, 0, 0, 0);
        layout.addView(tv);
        Toast toast = new Toast(ctx);
        toast.setDuration(duration);
        toast.setView(layout);
        toast.show();
    }
}
