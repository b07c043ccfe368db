package apphost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.rallezo.pocketplayer.constant.ServerAddressUtil;
import com.rallezo.pocketplayer.services.download.DownloadService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import apiserver.ApiServer;

/**
 * The host's part, as Android and the device would do it under Robolectric: the API server stand-in
 * on this machine with the app's address settings pointed at it, the app's own download service
 * bound when the app asks, activities started as the app starts them (results handed back), and
 * a media decoder that prepares and finishes the videos a VideoView is given.
 * Used by the start command and by the tests.
 */
public class AppHost {
    private static ApiServer server;

    /** One stack entry: the activity, its controller and the intent it was started for a result with. */
    private static class Entry {
        ActivityController<? extends Activity> controller;
        IntentHolder request;
        boolean resumed;
    }

    private static class IntentHolder {
        Intent intent;
        int requestCode;
    }

    private final List<Entry> stack = new ArrayList<Entry>();
    private final Map<VideoView, String> prepared = new IdentityHashMap<VideoView, String>();

    /** Starts the server stand-in once per JVM, points the app at it and serves the download service. */
    public AppHost() {
        if (server == null) {
            server = ApiServer.start(0);
        }
        ServerAddressUtil.API_DOMAIN = server.url();
        ServerAddressUtil.SEARCH_SUGGEST_URL = server.suggestUrl();
        Application app = RuntimeEnvironment.getApplication();
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
                service.onBind(new Intent(app, DownloadService.class)));
    }

    public static ApiServer server() {
        return server;
    }

    /** Brings up the activity of the intent, then follows every activity it starts. */
    public Activity launch(Intent intent) {
        push(intent, null);
        settle();
        return top();
    }

    public Activity launch(Class<? extends Activity> cls) {
        return launch(new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** Presses back on the top activity and settles. */
    public Activity back() {
        top().onBackPressed();
        settle();
        return top();
    }

    @SuppressWarnings("unchecked")
    private void push(Intent intent, IntentHolder request) {
        if (!stack.isEmpty()) {
            Entry below = stack.get(stack.size() - 1);
            if (below.resumed) {
                below.controller.pause().stop();
                below.resumed = false;
            }
        }
        Entry e = new Entry();
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            e.controller = Robolectric.buildActivity(cls, intent);
        } catch (ClassNotFoundException ex) {
            throw new IllegalStateException(ex);
        }
        e.request = request;
        stack.add(e);
        e.controller.create();
        if (!e.controller.get().isFinishing()) {
            e.controller.start().postCreate(null).resume().visible().windowFocusChanged(true);
            e.resumed = true;
        }
    }

    /**
     * Runs the main looper (its clock advancing) and the app's background work until nothing is
     * left to do, starting, finishing and resuming activities on the way as Android would.
     */
    public void settle() {
        long end = System.currentTimeMillis() + 20000;
        int quietRounds = 0;
        while (quietRounds < 6 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            boolean changed = followStarted() | dropFinished() | decode();
            try {
                Thread.sleep(40);
            } catch (InterruptedException ignored) {
            }
            quietRounds = (changed || !shadowOf(Looper.getMainLooper()).isIdle() || appThreadsBusy()) ? 0 : quietRounds + 1;
        }
    }

    /** True while a background thread runs the app's code (a request, a download, a database read). */
    private static boolean appThreadsBusy() {
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            if (t.getKey() == Thread.currentThread() || t.getKey().getState() != Thread.State.RUNNABLE) {
                continue;
            }
            for (StackTraceElement f : t.getValue()) {
                if (f.getClassName().startsWith("com.rallezo.pocketplayer.")) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean followStarted() {
        boolean changed = false;
        ShadowActivity.IntentForResult next;
        while (!stack.isEmpty() && (next = shadowOf(top()).getNextStartedActivityForResult()) != null) {
            if (next.intent.getComponent() == null) {
                continue; // an implicit intent: nothing of this app answers it
            }
            IntentHolder request = null;
            if (next.requestCode >= 0) {
                request = new IntentHolder();
                request.intent = next.intent;
                request.requestCode = next.requestCode;
            }
            push(next.intent, request);
            changed = true;
        }
        return changed;
    }

    private boolean dropFinished() {
        boolean changed = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry e = stack.get(i);
            Activity a = e.controller.get();
            if (!a.isFinishing()) {
                continue;
            }
            boolean wasTop = i == stack.size() - 1;
            if (e.resumed) {
                e.controller.pause().stop();
            }
            e.controller.destroy();
            stack.remove(i);
            changed = true;
            if (wasTop && !stack.isEmpty()) {
                Entry below = stack.get(stack.size() - 1);
                if (e.request != null) {
                    ShadowActivity sa = shadowOf(a);
                    shadowOf(below.controller.get()).receiveResult(e.request.intent, sa.getResultCode(), sa.getResultIntent());
                }
                if (!below.controller.get().isFinishing() && !below.resumed) {
                    below.controller.restart().resume();
                    below.resumed = true;
                }
            }
        }
        return changed;
    }

    /** The device's decoder: a VideoView that was given a video and started is prepared. */
    private boolean decode() {
        boolean changed = false;
        for (VideoView v : videoViews()) {
            ShadowVideoView sv = shadowOf(v);
            String path = sv.getVideoPath() != null ? sv.getVideoPath() : sv.getVideoURIString();
            if (path != null && !path.equals(prepared.get(v)) && sv.getOnPreparedListener() != null) {
                prepared.put(v, path);
                sv.getOnPreparedListener().onPrepared(new MediaPlayer());
                changed = true;
            }
        }
        return changed;
    }

    /** The decoder reaching the end of the video each playing VideoView shows. */
    public void completePlayback() {
        for (VideoView v : videoViews()) {
            MediaPlayer.OnCompletionListener l = shadowOf(v).getOnCompletionListener();
            if (l != null && prepared.containsKey(v)) {
                prepared.remove(v);
                l.onCompletion(new MediaPlayer());
            }
        }
        settle();
    }

    private List<VideoView> videoViews() {
        List<VideoView> out = new ArrayList<VideoView>();
        for (Entry e : stack) {
            collect(e.controller.get().getWindow().getDecorView(), VideoView.class, out);
        }
        return out;
    }

    public static <V extends View> void collect(View v, Class<V> type, List<V> out) {
        if (type.isInstance(v)) {
            out.add(type.cast(v));
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), type, out);
            }
        }
    }

    /** The texts the top screen shows, its latest dialog's and toast's included (the toast alone when no activity is left). */
    public List<String> texts() {
        List<String> out = new ArrayList<String>();
        List<TextView> views = new ArrayList<TextView>();
        if (top() != null) {
            collect(top().getWindow().getDecorView(), TextView.class, views);
        }
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            collect(d.getWindow().getDecorView(), TextView.class, views);
        }
        for (TextView t : views) {
            if (t.isShown() && t.getText().length() > 0) {
                out.add(t.getText().toString());
            }
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            out.add("toast: " + ShadowToast.getTextOfLatestToast());
        }
        return out;
    }

    /** Draws the top screen into a PNG file. */
    public void screenshot(File png) throws Exception {
        View root = top().getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        png.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(png);
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    public List<Activity> activities() {
        List<Activity> out = new ArrayList<Activity>();
        for (Entry e : stack) {
            out.add(e.controller.get());
        }
        return Collections.unmodifiableList(out);
    }
}
