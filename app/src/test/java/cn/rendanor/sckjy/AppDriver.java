package cn.rendanor.sckjy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import cn.rendanor.sckjy.activity.MainActivity;
import cn.rendanor.sckjy.stubs.backend.BackendServer;
import cn.rendanor.sckjy.utils.OkHttpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part, shared by AppRunner and the tests: starts the backend stand-in once per JVM and
 * points the app at it (system property sckjy.backend), starts MainActivity, and plays the part of
 * Android around it: activities the app starts are created from their intents and stacked, a finished
 * one hands its result to the one under it, intents no activity of the app handles are collected,
 * toasts are collected, and taps, keys and swipes go to the window on top (a dialog or the activity).
 */
public class AppDriver {

    private static BackendServer backend;

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    /** Intents the app started that none of its activities handles (browser, installer). */
    public final List<Intent> foreignIntents = new ArrayList<>();
    private int toastsSeen;
    private Bitmap frame;
    /** The WebViews seen so far: Robolectric reports each page they load from then on. */
    private final Set<WebView> webViewsSeen = Collections.newSetFromMap(new WeakHashMap<>());
    private boolean closed;
    /**
     * What goes wrong with the app's requests whose path and query start with the key: "empty"
     * (the backend's answer with an empty body), "bad" (with a body that is not JSON) or "drop" (the
     * connection fails). Cleared by each new driver.
     */
    public static final Map<String, String> faults = new ConcurrentHashMap<>();
    /** The app's requests since the driver was made, by path and query. */
    public static final Map<String, AtomicInteger> requests = new ConcurrentHashMap<>();

    public AppDriver() {
        faults.clear();
        requests.clear();
    }

    /** From now on the requests that start with prefix go wrong as kind says (see faults). */
    public AppDriver fault(String prefix, String kind) {
        faults.put(prefix, kind);
        return this;
    }

    /** Starts the backend stand-in (once per JVM) on a free port and points the app's URLs at it. */
    public static synchronized String startBackend() throws Exception {
        if (System.getProperty("sckjy.backend") == null) {
            backend = BackendServer.start(0, new File(System.getProperty("backend.data", "../stubs/data")));
            System.setProperty("sckjy.backend", "http://127.0.0.1:" + backend.getPort());
        }
        return System.getProperty("sckjy.backend");
    }

    /** Starts the app the way the launcher does. */
    public AppDriver start() throws Exception {
        startBackend();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        OkHttpClient client = ReflectionHelpers.getField(OkHttpUtil.getInstance(), "client");
        if (client.interceptors().isEmpty()) {
            ReflectionHelpers.setField(OkHttpUtil.getInstance(), "client",
                    client.newBuilder().addInterceptor(AppDriver::fault).build());
        }
        stack.add(Robolectric.buildActivity(MainActivity.class).setup());
        requestCodes.add(-1);
        settle();
        return this;
    }

    private static Response fault(Interceptor.Chain chain) throws IOException {
        String url = chain.request().url().toString();
        String at = url.substring(url.indexOf('/', url.indexOf("//") + 2));
        requests.computeIfAbsent(at, k -> new AtomicInteger()).incrementAndGet();
        for (Map.Entry<String, String> f : faults.entrySet()) {
            if (at.startsWith(f.getKey())) {
                if (f.getValue().equals("drop")) {
                    throw new IOException("connection dropped");
                }
                Response real = chain.proceed(chain.request());
                real.close();
                return real.newBuilder().body(ResponseBody.create(
                        f.getValue().equals("empty") ? "" : "<html>error</html>", null)).build();
            }
        }
        return chain.proceed(chain.request());
    }

    /** How many requests the app made whose path and query start with prefix. */
    public static int requested(String prefix) {
        int n = 0;
        for (Map.Entry<String, AtomicInteger> r : requests.entrySet()) {
            n += r.getKey().startsWith(prefix) ? r.getValue().get() : 0;
        }
        return n;
    }

    public Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    public boolean isClosed() {
        return closed;
    }

    /** The showing dialog on top, or null. */
    public Dialog dialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog d = dialogs.get(i);
            android.content.Context c = d.getContext();
            while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) {
                c = ((android.content.ContextWrapper) c).getBaseContext();
            }
            if (d.isShowing() && c == top()) {
                return d;
            }
        }
        return null;
    }

    /** The root view of the window on top. */
    public View window() {
        Dialog d = dialog();
        return d != null ? d.getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    /** Lets the app run for a while: the main looper and the clock advance with real time. */
    public void settle() throws Exception {
        settle(1200);
    }

    /** Runs the app for millis of its clock (and at least as long in real time, for the network). */
    public void settle(long millis) throws Exception {
        for (long t = 0; t < millis && !closed; t += 40) {
            Thread.sleep(40);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
            followActivities();
            if (!closed) {
                for (ActivityController<? extends Activity> c : stack) {
                    reportPageLoads(c.get().getWindow().getDecorView());
                }
                reportPageLoads(window());
                drawFrame();
            }
        }
    }

    /**
     * Robolectric's WebView loads nothing: each page a WebView loads is to reach its clients as
     * started, progress 100 and finished, once, on the main thread. From the first time a WebView is
     * seen, Robolectric posts that for each page it loads; a page loaded before then is posted here.
     */
    private void reportPageLoads(View v) {
        if (v instanceof WebView) {
            WebView w = (WebView) v;
            if (webViewsSeen.add(w)) {
                shadowOf(w).performSuccessfulPageLoadClientCallbacks();
                String url = w.getOriginalUrl() != null ? w.getOriginalUrl() : "about:blank";
                if (shadowOf(w).getLastLoadedUrl() != null || shadowOf(w).getLastLoadDataWithBaseURL() != null) {
                    new Handler(Looper.getMainLooper()).post(() -> pageLoaded(w, url));
                }
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                reportPageLoads(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    private static void pageLoaded(WebView w, String url) {
        WebViewClient client = shadowOf(w).getWebViewClient();
        WebChromeClient chrome = shadowOf(w).getWebChromeClient();
        if (client != null) {
            client.onPageStarted(w, url, null);
        }
        if (chrome != null) {
            chrome.onProgressChanged(w, 100);
        }
        if (client != null) {
            client.onPageFinished(w, url);
        }
    }

    /** Draws the window on top as the screen would: scrolls and flings advance while drawn. */
    private void drawFrame() {
        View root = closed ? null : window();
        if (root == null || root.getWidth() == 0 || root.getHeight() == 0) {
            return;
        }
        if (frame == null || frame.getWidth() != root.getWidth() || frame.getHeight() != root.getHeight()) {
            frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        }
        root.draw(new Canvas(frame));
    }

    /** Waits until the condition holds (or the time is up); the looper runs meanwhile. */
    public boolean waitFor(java.util.function.BooleanSupplier condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            settle(100);
        }
        return true;
    }

    private void followActivities() {
        while (!closed) {
            Activity top = top();
            ShadowActivity.IntentForResult started = shadowOf(top).getNextStartedActivityForResult();
            if (started != null) {
                open(started.intent, started.requestCode);
                continue;
            }
            if (top.isFinishing() || top.isDestroyed()) {
                close();
                continue;
            }
            return;
        }
    }

    private void open(Intent intent, int requestCode) {
        Class<? extends Activity> cls = activityClass(intent);
        if (cls == null) {
            foreignIntents.add(intent);
            return;
        }
        stack.get(stack.size() - 1).pause().stop();
        stack.add(Robolectric.buildActivity(cls, intent).setup());
        requestCodes.add(requestCode);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        if (intent.getComponent() == null
                || !intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
            return null;
        }
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private void close() {
        ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
        int requestCode = requestCodes.remove(requestCodes.size() - 1);
        Activity finished = done.get();
        ShadowActivity shadow = shadowOf(finished);
        if (!finished.isDestroyed()) {
            done.pause().stop().destroy();
        }
        if (stack.isEmpty()) {
            closed = true;
            return;
        }
        ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
        below.restart();
        if (requestCode >= 0) {
            shadowOf(below.get()).internalCallDispatchActivityResult(null, requestCode,
                    shadow.getResultCode(), shadow.getResultIntent());
        }
        below.resume();
    }

    /** Texts of the toasts shown since the last call. */
    public List<String> newToasts() {
        List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        List<String> texts = new ArrayList<>();
        for (; toastsSeen < shown.size(); toastsSeen++) {
            texts.add(ReflectionHelpers.getField(Shadow.extract(shown.get(toastsSeen)), "text"));
        }
        return texts;
    }

    public View find(String idName) {
        Activity a = top();
        int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
        View v = id == 0 ? null : window().findViewById(id);
        if (v == null && id != 0) {
            v = a.findViewById(id);
        }
        if (v == null) {
            throw new IllegalArgumentException("no view with id " + idName);
        }
        return v;
    }

    public void click(String idName) throws Exception {
        find(idName).performClick();
        settle();
    }

    public void text(String idName, String words) throws Exception {
        TextView v = (TextView) find(idName);
        v.requestFocus();
        v.setText(words);
        settle(200);
    }

    public void tap(float x, float y) throws Exception {
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        touch(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    public void swipe(float x1, float y1, float x2, float y2) throws Exception {
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 10; i++) {
            touch(MotionEvent.obtain(t, t + 30L * i, MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
        }
        touch(MotionEvent.obtain(t, t + 330, MotionEvent.ACTION_UP, x2, y2, 0));
        settle();
    }

    private void touch(MotionEvent e) {
        int[] offset = dialogOffset();
        e.offsetLocation(-offset[0], -offset[1]);
        Dialog d = dialog();
        if (d != null) {
            d.dispatchTouchEvent(e);
        } else {
            top().dispatchTouchEvent(e);
        }
        e.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** key ENTER or BACK (or any KeyEvent KEYCODE_ name), down and up, to the window on top. */
    public void key(String name) throws Exception {
        int code = KeyEvent.keyCodeFromString("KEYCODE_" + name.toUpperCase());
        Dialog d = dialog();
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent e = new KeyEvent(action, code);
            if (d != null) {
                d.dispatchKeyEvent(e);
            } else {
                top().dispatchKeyEvent(e);
            }
        }
        settle();
    }

    /** The system back: a dialog on top is cancelled, else the activity's onBackPressed. */
    public void back() throws Exception {
        Dialog d = dialog();
        if (d != null) {
            d.onBackPressed();
        } else {
            top().onBackPressed();
        }
        settle();
    }

    /** The view tree of the window on top: ids, texts, and each WebView's loaded page. */
    public String dump() {
        StringBuilder sb = new StringBuilder();
        dump(window(), 0, sb);
        return sb.toString();
    }

    private static void dump(View v, int depth, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        int[] loc = new int[2];
        v.getLocationInWindow(loc);
        String id = "";
        if (v.getId() > 0) {
            try {
                id = " #" + v.getResources().getResourceEntryName(v.getId());
            } catch (Exception ignored) {
                // a framework or generated id
            }
        }
        sb.append("  ".repeat(depth)).append(v.getClass().getSimpleName()).append(id);
        if (v instanceof TextView) {
            sb.append(" \"").append(((TextView) v).getText()).append('"');
        }
        sb.append(" [").append(loc[0]).append(',').append(loc[1]).append(' ')
                .append(v.getWidth()).append('x').append(v.getHeight()).append("]\n");
        if (v instanceof WebView) {
            WebView w = (WebView) v;
            if (shadowOf(w).getLastLoadDataWithBaseURL() != null) {
                sb.append("  ".repeat(depth + 1)).append("html: ")
                        .append(shadowOf(w).getLastLoadDataWithBaseURL().data).append('\n');
            } else if (shadowOf(w).getLastLoadedUrl() != null) {
                sb.append("  ".repeat(depth + 1)).append("url: ").append(shadowOf(w).getLastLoadedUrl()).append('\n');
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), depth + 1, sb);
            }
        }
    }

    /** Where the dialog on top is drawn: centred over the activity. */
    private int[] dialogOffset() {
        Dialog d = dialog();
        if (d == null) {
            return new int[]{0, 0};
        }
        View root = top().getWindow().getDecorView();
        View dv = d.getWindow().getDecorView();
        return new int[]{Math.max(0, (root.getWidth() - dv.getWidth()) / 2),
                Math.max(0, (root.getHeight() - dv.getHeight()) / 2)};
    }

    /** Renders the activity, and a dialog on top of it (dimmed behind), to a PNG. */
    public void render(File out) throws Exception {
        View root = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        Dialog d = dialog();
        if (d != null) {
            canvas.drawColor(0x99000000);
            int[] offset = dialogOffset();
            canvas.translate(offset[0], offset[1]);
            d.getWindow().getDecorView().draw(canvas);
        }
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
    }
}
