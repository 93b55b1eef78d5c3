/*
 * Drives the app the way a user and the Android system would, inside Robolectric. begin() first
 * reuses or starts a local API server on the port, sends Java's HTTP through it by the proxy
 * properties, binds the music service and writes sample pictures; end() must come last to tear the
 * activities and that server down. Each step() acts on the top window's views, then pump()
 * advances the main looper and calls follow(), which mirrors started and finished activities into
 * the stack of Entry records and delivers their results. The stack, the background flag, the
 * pending permission requests and the output stream are shared by all of these, and screen()
 * renders the state they describe.
 */
package com.cyvano.zhs.host;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvano.zhs.service.musicPlayer.MusicSercice;
import com.cyvano.zhs.view.wheel.WheelView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric as the app's host: the API stand-in behind the HTTP proxy setting, the music service bound
 * for the application, media info for the player, pictures on the phone, permissions as the user answers,
 * the activity stack with its results, dialogs and popups, the camera, the network, downloads, and the
 * steps a user takes.
 */
public class Host {

    /** Time a user's step takes on the app's clock (animations and short delays run out). */
    static final long STEP_MS = 500;
    /** Duration the media player reports for the served clip. */
    static final int CLIP_MS = 30000;
    /**
     * begin's output filter tests each complete printed line against this pattern, and group 1
     * becomes sms; for example a line "SMS to x, code 4821" sets sms to "4821".
     */
    static final Pattern SMS = Pattern.compile("SMS to .*code (\\d+)");
    /**
     * The action and extras of the platform intent behind a permission request: open() keeps such
     * an intent instead of starting anything, and answer() replies with the same names and extras.
     */
    static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
    static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    static final String PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

    /**
     * The application of the current Robolectric environment; every system service and shadow used
     * here is taken from it.
     */
    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * Port of the local API server, also written as the HTTP proxy port.
     */
    public final int port;
    /**
     * Host's notes go here; begin() repoints it at the filtered stream, so these notes also pass
     * through the SMS filter.
     */
    public PrintStream out = System.out;
    /**
     * Set only when begin() started the server itself, so end() stops only a server it owns.
     */
    private apiserver.ApiServer server;
    /**
     * The console stream from construction time, which end() restores after removing the filter.
     */
    private final PrintStream stdout = System.out;
    /**
     * Host's own model of the task, bottom first, top last; entries are added only by open() and
     * removed by close(), by reuse in open(), or by end().
     */
    private final List<Entry> stack = new ArrayList<>();
    /** Permission requests the user has not answered yet: the activity and the request's intent. */
    private final List<Object[]> requests = new ArrayList<>();
    /**
     * The toast already printed, so screen() prints each toast only once.
     */
    private Toast shownToast;
    /**
     * How many ShadowLog entries screen() has already scanned.
     */
    private int logged;
    /** Requests of the download manager already fetched. */
    private int downloaded;
    /** The app's task was moved to the back (the launcher shows): its activities are stopped. */
    private boolean background;
    /** Pages' texts by address, as fetched once for a WebView. */
    private final Map<String, String> pages = new HashMap<>();
    /** The connection the device had before "network off". */
    private NetworkInfo connected;
    /** The last code the in-process API stand-in printed for an SMS; "{sms}" in a typed text stands for it. */
    private volatile String sms = "";

    /**
     * One activity on the stack: its controller, the intent that started it, its request code (-1
     * when no result is expected), the entry that was on top when it opened, and the lifecycle
     * flags that let pause, stop and resume call each controller method only once.
     */
    static class Entry {
        ActivityController<? extends Activity> ctl;
        Intent intent;
        int requestCode;
        Entry caller;
        boolean paused;
        boolean stopped;
    }

    /**
     * Nothing runs until begin() is called.
     */
    public Host(int port) {
        this.port = port;
    }

    /** Starts the API stand-in unless one listens, points HTTP at it, binds the music service, gives media info and pictures. */
    public Host begin() {
        // A successful connection means something already listens on the port, so no server is
        // started and System.out is left unwrapped.
        try (Socket s = new Socket("localhost", port)) {
            out.println("(API stand-in already listens on " + port + ")");
        } catch (IOException notRunning) {
            // Every byte still reaches the console unchanged, while a copy builds up the current
            // line so it can be searched for an SMS code.
            System.setOut(new PrintStream(new FilterOutputStream(System.out) {
                private final ByteArrayOutputStream line = new ByteArrayOutputStream();

                @Override
                public void write(int b) throws IOException {
                    super.write(b);
                    line.write(b);
                    // Only a completed line is matched; for any other byte the empty string finds
                    // nothing, and sms keeps its value.
                    Matcher m = SMS.matcher(b == '\n' ? line.toString() : "");
                    // The stream may be written from other threads than the main one; sms is
                    // volatile so the main thread sees the newest code.
                    sms = m.find() ? m.group(1) : sms;
                    if (b == '\n') {
                        line.reset();
                    }
                }
            }, true));
            out = System.out;
            try {
                // An empty or missing apiData property is passed to the server as null.
                String data = System.getProperty("apiData", "");
                server = apiserver.ApiServer.start(port, data.isEmpty() ? null : data);
            } catch (Exception e) {
                // A server that does not start stops begin(), so no later step runs against a
                // missing API.
                throw new IllegalStateException("the API stand-in did not start", e);
            }
        }
        // Java's URL connections honour these properties, so the app's HTTP, downloads() and
        // pageText() all reach the local port.
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(port));
        // Whatever data source the app gives a media player, it reports a CLIP_MS duration and no
        // preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(CLIP_MS, 0));
        // Runs after the server and proxy are set, so anything the service fetches when bound
        // already reaches the local server.
        bindMusic();
        pictures();
        return this;
    }

    /** Three small pictures of distinct solid colours in the device's Pictures folder, as a user's phone holds some. */
    private void pictures() {
        // mkdirs() lets the writes below succeed on a fresh device folder; an existing folder is
        // left as it is.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        int[] colours = {0xE53935, 0x43A047, 0x1E88E5};
        for (int i = 0; i < colours.length; i++) {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            // Pixel p fills column p % 64 and row p / 64, so p = 130 lands at (2, 2) and all 4096
            // pixels get one colour.
            for (int p = 0; p < 64 * 64; p++) {
                img.setRGB(p % 64, p / 64, colours[i]);
            }
            try {
                // Written as picture1.png to picture3.png, replacing files of the same names.
                ImageIO.write(img, "png", new File(dir, "picture" + (i + 1) + ".png"));
            } catch (IOException e) {
                throw new IllegalStateException("no pictures on the phone", e);
            }
        }
    }

    /**
     * Destroys from the top down, so activities are stopped and destroyed in reverse of the order
     * they opened.
     */
    public void end() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            destroy(stack.get(i));
        }
        stack.clear();
        // stdout is restored only when begin() replaced it, which happens only when it started the
        // server.
        if (server != null) {
            server.stop();
            server = null;
            System.setOut(stdout);
        }
    }

    /** The application bound MusicSercice in onCreate: hand its connection the service's real binder. */
    public void bindMusic() {
        // Runs the looper's pending tasks first, so the application's bind request is recorded
        // before the connections are read.
        idle();
        Intent intent = new Intent(app, MusicSercice.class);
        // The service is created through Robolectric and its own onBind() supplies the binder.
        MusicSercice service = Robolectric.buildService(MusicSercice.class, intent).create().get();
        IBinder binder = service.onBind(intent);
        // Each connection the application has bound receives the same binder; when there is none,
        // nothing is delivered.
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
            connection.onServiceConnected(new ComponentName(app, MusicSercice.class), binder);
        }
    }

    /** The launcher's icon: the app's task back to the front with its top activity resumed, else (the app closed) the launcher activity. */
    public Activity launch() {
        // An empty stack means the app has closed or never started, so the package manager's
        // launch intent opens the launcher activity anew.
        if (stack.isEmpty()) {
            return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        }
        // Clearing the flag first makes top() return the activity again, and resume() restarts it
        // since follow() had stopped it.
        background = false;
        resume(stack.get(stack.size() - 1));
        pump(STEP_MS);
        return top();
    }

    /** Starts an activity as the app would (also for tests that open a screen directly), the app's task in front. */
    public Activity start(Intent intent) {
        // start() brings the app's task back to the front; -1 as request code means no result will
        // be delivered for this activity.
        background = false;
        open(intent, -1);
        pump(STEP_MS);
        return top();
    }

    public Activity top() {
        // Null while the app is in the background even though entries remain, so window(), alive()
        // and screen() see no activity.
        return stack.isEmpty() || background ? null : stack.get(stack.size() - 1).ctl.get();
    }

    // ---- following the app: started activities, finished ones with their results, the looper ----

    /** Opens the activities started and closes the finished ones; true when there were any. */
    private boolean follow() {
        // Each round handles one event, a task moved back, a started activity or a finished one;
        // the loop ends when a round finds none, and at most 50 rounds run.
        boolean changed = false;
        for (int round = 0; round < 50; round++) {
            Entry last = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            // moveTaskToBack only raises a shadow flag; clearing it keeps the same call from being
            // counted again, and the top entry is stopped as when the launcher covers it.
            if (last != null && shadowOf(last.ctl.get()).isTaskMovedToBack()) {
                ReflectionHelpers.setField(shadowOf(last.ctl.get()), "isTaskMovedToBack", false);
                stop(last);
                background = true;
            }
            // Takes the next activity start the shadow recorded, with its request code.
            ShadowActivity.IntentForResult next = shadowOf(app).getNextStartedActivityForResult();
            if (next != null) {
                open(next.intent, next.requestCode);
            } else {
                Entry finished = null;
                // Searches from the top, so the highest finishing or destroyed entry closes first,
                // one per round.
                for (int i = stack.size() - 1; i >= 0 && finished == null; i--) {
                    Activity a = stack.get(i).ctl.get();
                    finished = a.isFinishing() || a.isDestroyed() ? stack.get(i) : null;
                }
                if (finished == null) {
                    return changed;
                }
                close(finished);
            }
            changed = true;
            // Lets callbacks run before the next round, so a result that starts or finishes
            // another activity is caught in the same call.
            idle();
        }
        return changed;
    }

    private void open(Intent intent, int requestCode) {
        // The caller is whatever entry is on top when the intent arrives.
        Entry caller = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        PackageManager pm = app.getPackageManager();
        ComponentName cn = intent.getComponent();
        // An implicit intent gets a component only when it resolves to one of the app's own
        // activities; anything else falls into the outside case below.
        if (cn == null) {
            ResolveInfo ri = pm.resolveActivity(intent, 0);
            if (ri != null && app.getPackageName().equals(ri.activityInfo.packageName)) {
                cn = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
            }
        }
        // A permission request is recorded with its requesting activity and opens nothing; the
        // request waits until an allow or deny step answers it.
        if (REQUEST_PERMISSIONS.equals(intent.getAction()) && caller != null) {
            requests.add(new Object[]{caller.ctl.get(), intent});
            return;
        }
        // Such an intent is only printed; a caller waiting for a result gets RESULT_CANCELED at
        // once, as when a user comes back without choosing.
        if (cn == null || !app.getPackageName().equals(cn.getPackageName())) {
            out.println("(outside the app: " + intent + ")");
            if (requestCode >= 0 && caller != null) {
                shadowOf(caller.ctl.get()).receiveResult(intent, Activity.RESULT_CANCELED, null);
            }
            return;
        }
        // An activity missing from the manifest is treated as standard launch mode.
        int launchMode = ActivityInfo.LAUNCH_MULTIPLE;
        try {
            launchMode = pm.getActivityInfo(cn, 0).launchMode;
        } catch (PackageManager.NameNotFoundException e) {
            out.println("(not in the manifest: " + cn.getClassName() + ")");
        }
        Entry existing = null;
        // The last match wins, which is the highest entry of that class.
        for (Entry e : stack) {
            if (e.ctl.get().getClass().getName().equals(cn.getClassName())) {
                existing = e;
            }
        }
        // singleTask, singleInstance or FLAG_ACTIVITY_CLEAR_TOP reuse any existing entry,
        // singleTop only the caller on top. Example: with A, B, C stacked, C starting B with
        // CLEAR_TOP destroys C and sends the intent to B.
        boolean reuse = existing != null && (launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
                || launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE
                || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                || (existing == caller && (launchMode == ActivityInfo.LAUNCH_SINGLE_TOP
                    || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0)));
        if (reuse) {
            pause(caller);
            // Entries above are removed here directly, not through close(), so they deliver no
            // results.
            while (stack.get(stack.size() - 1) != existing) {
                Entry above = stack.remove(stack.size() - 1);
                above.ctl.get().finish();
                destroy(above);
            }
            // The intent goes to onNewIntent of the reused activity before it is resumed.
            existing.ctl.newIntent(intent);
            resume(existing);
            return;
        }
        Class<? extends Activity> cls;
        try {
            // The activity class is loaded from the component's class name.
            cls = Class.forName(cn.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            out.println("(no such activity: " + cn.getClassName() + ")");
            return;
        }
        // Pausing the caller, setting up the new activity and then stopping the caller follows
        // Android's order when one activity covers another.
        if (caller != null) {
            pause(caller);
        }
        Entry entry = new Entry();
        entry.intent = intent;
        entry.requestCode = requestCode;
        entry.caller = caller;
        entry.ctl = Robolectric.buildActivity(cls, intent);
        stack.add(entry);
        // setup() takes the new activity through create, start and resume; it is already on the
        // stack, so code run then sees it as top.
        entry.ctl.setup();
        if (caller != null) {
            stop(caller);
        }
    }

    /** A finished activity: its result to the caller, the one below resumed unless it is finishing too, then it is destroyed. */
    private void close(Entry entry) {
        // Checked before removal, since only the top activity was resumed and has a caller to hand
        // over to.
        boolean wasTop = stack.get(stack.size() - 1) == entry;
        stack.remove(entry);
        Activity a = entry.ctl.get();
        // An activity destroyed elsewhere is not paused again.
        if (wasTop && !a.isDestroyed()) {
            pause(entry);
        }
        // The result goes back only for a start with a request code whose caller is still open;
        // the request intent lets the shadow match it to that request.
        if (entry.requestCode >= 0 && entry.caller != null && stack.contains(entry.caller)) {
            ShadowActivity shadow = shadowOf(a);
            shadowOf(entry.caller.ctl.get()).receiveResult(entry.intent, shadow.getResultCode(), shadow.getResultIntent());
        }
        // A next top that is finishing too is not resumed; a later round of follow() closes it.
        if (wasTop && !stack.isEmpty() && !stack.get(stack.size() - 1).ctl.get().isFinishing()) {
            resume(stack.get(stack.size() - 1));
        }
        // Destroyed last, so its onDestroy runs after the caller has its result and is resumed.
        destroy(entry);
    }

    private void pause(Entry e) {
        // The flag makes repeated calls harmless, for example when close() and destroy() both
        // reach the same entry.
        if (!e.paused) {
            e.ctl.pause();
            e.paused = true;
        }
    }

    private void stop(Entry e) {
        // Stop always comes after pause, as the controller's lifecycle expects.
        pause(e);
        if (!e.stopped) {
            e.ctl.stop();
            e.stopped = true;
        }
    }

    /**
     * A stopped entry goes through restart before resume, matching the lifecycle from stopped back
     * to resumed.
     */
    private void resume(Entry e) {
        if (e.stopped) {
            e.ctl.restart();
        }
        if (e.paused) {
            e.ctl.resume();
        }
        e.paused = e.stopped = false;
    }

    /**
     * An exception during teardown is printed, not thrown, so end() still destroys every other
     * entry.
     */
    private void destroy(Entry entry) {
        try {
            if (!entry.ctl.get().isDestroyed()) {
                stop(entry);
                entry.ctl.destroy();
            }
        } catch (RuntimeException e) {
            report(e);
        }
    }

    /** Runs the main looper with clockMs of its time passing, then while the app's HTTP is under way (at most 10 s), following the activities. */
    public void pump(long clockMs) {
        // Two clocks run: until bounds real time at clockMs plus 10 s, while passed counts the
        // looper time already advanced.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long passed = 0;
        long until = System.currentTimeMillis() + clockMs + 10000;
        int quiet = 0;
        while (System.currentTimeMillis() < until) {
            idle();
            // Any activity or download change resets the quiet count, so pumping carries on after
            // it.
            if (follow() || downloads()) {
                quiet = 0;
            } else if (passed < clockMs) {
                // The looper advances in slices of at most 50 ms, each matched by a real sleep so
                // background threads progress; pump(500) runs ten slices.
                long d = Math.min(50, clockMs - passed);
                sleep(d);
                try {
                    looper.idleFor(d, TimeUnit.MILLISECONDS);
                } catch (RuntimeException e) {
                    report(e);
                }
                passed += d;
            } else if (busy()) {
                quiet = 0;
                sleep(20);
            } else if (++quiet > 3) {
                break;
            } else {
                sleep(20);
            }
        }
        // A last idle and follow() catch work posted by the final slice.
        idle();
        follow();
    }

    /** The system's download manager: fetches each new request's address (through the proxy setting) to its destination and announces it done. */
    private boolean downloads() {
        ShadowDownloadManager shadow = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        // Computed before the loop, so this reports true when new requests existed even if every
        // fetch failed.
        boolean any = downloaded < shadow.getRequestCount();
        for (; downloaded < shadow.getRequestCount(); downloaded++) {
            ShadowDownloadManager.ShadowRequest request = shadowOf(shadow.getRequest(downloaded));
            try (InputStream in = new java.net.URL(request.getUri().toString()).openStream()) {
                // The copy replaces any file already at the destination path.
                Files.copy(in, Paths.get(request.getDestination().getPath()), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                out.println("(download failed: " + e + ")");
                // The counter still advances, so a failed request is not retried and gets no
                // completion broadcast.
                continue;
            }
            out.println("(downloaded " + request.getUri() + ")");
            // The broadcast carries the request's index in the shadow's list as EXTRA_DOWNLOAD_ID.
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, (long) downloaded));
        }
        return any;
    }

    private void idle() {
        try {
            // Runs every task the main looper has ready at its current time; exceptions from the
            // app are printed instead.
            shadowOf(Looper.getMainLooper()).idle();
        } catch (RuntimeException e) {
            report(e);
        }
    }

    public void report(Throwable e) {
        out.println("! the app threw " + e);
        StackTraceElement[] trace = e.getStackTrace();
        // At most six stack frames are printed per exception.
        for (int i = 0; i < Math.min(6, trace.length); i++) {
            out.println("!   at " + trace[i]);
        }
    }

    /** True while a thread is in the app's HTTP or image loading (not the stand-in's own threads). */
    private static boolean busy() {
        // Every other thread's stack is scanned; any frame from the JDK HTTP server or the
        // apiserver package marks that thread as the server's, and otherwise a frame from xutils,
        // nostra13 or com.cyvano marks it as working.
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            if (t.getKey() == Thread.currentThread()) {
                continue;
            }
            boolean working = false;
            for (StackTraceElement f : t.getValue()) {
                String c = f.getClassName();
                if (c.startsWith("sun.net.httpserver") || c.startsWith("apiserver.")) {
                    working = false;
                    break;
                }
                working |= c.startsWith("org.xutils.") || c.startsWith("com.nostra13.") || c.startsWith("com.cyvano.");
            }
            if (working) {
                return true;
            }
        }
        return false;
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that Thread.sleep cleared.
            Thread.currentThread().interrupt();
        }
    }

    // ---- windows: the activity, its dialogs and popups ----

    public Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Newest first: the latest dialog that is still showing and belongs to the live top
        // activity, or to no activity at all.
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d.isShowing() && alive(d.getContext())) {
                return d;
            }
        }
        return null;
    }

    public PopupWindow popup() {
        // Only the latest popup is checked, and it needs a content view belonging to the live top
        // activity.
        PopupWindow p = shadowOf(app).getLatestPopupWindow();
        return p != null && p.isShowing() && p.getContentView() != null && alive(p.getContentView().getContext()) ? p : null;
    }

    private boolean alive(Context c) {
        // Unwraps wrappers such as theme wrappers until an Activity or a base context is reached;
        // Activity is itself a ContextWrapper, so the loop stops there.
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        // A context that is not an activity, such as the application, counts as alive.
        return !(c instanceof Activity) || (c == top() && !((Activity) c).isFinishing());
    }

    /** The top window's root: a popup, else a dialog, else the current activity. */
    public View window() {
        // Popups come before dialogs, as a popup is drawn above them.
        PopupWindow p = popup();
        if (p != null) {
            return p.getContentView().getRootView();
        }
        Dialog d = dialog();
        if (d != null) {
            return d.getWindow().getDecorView();
        }
        return top() == null ? null : top().getWindow().getDecorView();
    }

    /** The shown views under root in drawing order; of a ViewPager only its current page. */
    static void shown(View v, List<View> into) {
        // GONE and INVISIBLE views are skipped with their whole subtree; the rest is collected
        // depth-first, parent before children.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        into.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View c = g.getChildAt(i);
                // Pages a ViewPager keeps laid out beside the current one are skipped.
                if (g instanceof ViewPager && c != page((ViewPager) g)) {
                    continue;
                }
                shown(c, into);
            }
        }
    }

    public String idName(View v) {
        // Ids whose top byte is zero, such as generated ones, have no resource name; 0x7f0a0012
        // >>> 24 is 0x7f, so that one is looked up.
        return v.getId() == View.NO_ID || (v.getId() >>> 24) == 0 ? null : v.getResources().getResourceEntryName(v.getId());
    }

    /** The view with that id name ("name@k": the k-th shown one, from 0): a shown one in the top window, else in the activity. */
    public View find(String name) {
        // "title@2" skips the first two shown views with that id and returns the third.
        int at = name.indexOf('@');
        int skip = at < 0 ? 0 : Integer.parseInt(name.substring(at + 1));
        name = at < 0 ? name : name.substring(0, at);
        // An unknown name yields 0, which matches no view, so the lookup ends in the exception.
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        List<View> views = new ArrayList<>();
        if (window() != null) {
            shown(window(), views);
        }
        for (View v : views) {
            // skip is counted down only on matching views, so @k counts views with that id, not
            // all views.
            if (id != 0 && v.getId() == id && skip-- == 0) {
                return v;
            }
        }
        throw new IllegalArgumentException("no view " + name + " here");
    }

    private static AdapterView<?> adapterView(View v) {
        // Depth-first, the view itself first; the first AdapterView found is returned.
        if (v instanceof AdapterView) {
            return (AdapterView<?>) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                AdapterView<?> a = adapterView(((ViewGroup) v).getChildAt(i));
                if (a != null) {
                    return a;
                }
            }
        }
        return null;
    }

    // ---- the steps ----

    /** Runs one step line, follows what it set going and returns nothing; errors in the step are printed. */
    public void step(String line) {
        // Split into at most three parts, so the text of a type step keeps its spaces: "type note
        // two words" gives the text "two words".
        String[] w = line.trim().split("\\s+", 3);
        String arg = w.length > 1 ? w[1] : "";
        // Every step pumps STEP_MS afterwards, except wait, which sets the time instead.
        long ms = STEP_MS;
        switch (w[0]) {
            case "tap":
                tap(find(arg));
                break;
            case "enter":
                View field = find(arg);
                // Enter is sent as a key down and a key up, as a keyboard would send it.
                field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
                field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
                break;
            case "drag":
                String[] d = w[2].trim().split("\\s+");
                drag(find(arg), Float.parseFloat(d[0]), Float.parseFloat(d[1]));
                break;
            case "scan":
                scan(arg);
                break;
            case "network":
                network(arg.equals("on"));
                break;
            case "launch":
                launch();
                break;
            case "open":
                // The argument is a class name relative to the app's package, joined with a dot.
                start(new Intent().setClassName(app, app.getPackageName() + "." + arg));
                break;
            case "type":
                ((TextView) find(arg)).setText(w.length > 2 ? w[2].replace("{sms}", sms) : "");
                break;
            case "pick":
                pick(arg, Integer.parseInt(w[2].trim()));
                break;
            case "date":
                date(arg);
                break;
            case "swipe":
                ((ViewPager) find(arg)).setCurrentItem(Integer.parseInt(w[2].trim()), false);
                break;
            case "pull":
                pull(find(arg));
                break;
            case "back":
                back();
                break;
            case "wait":
                ms = Long.parseLong(arg);
                break;
            case "allow":
            case "deny":
                answer(w[0].equals("allow"));
                break;
            case "dialog":
                dialogButton(arg);
                break;
            default:
                throw new IllegalArgumentException("unknown step " + w[0]);
        }
        // An exception earlier in the step skips this pump; AppHost then calls pump(0) itself.
        pump(ms);
    }

    /** A tap on the view; on a ViewPager, on its current page (the view in it that listens to clicks); none on a disabled view. */
    public void tap(View v) {
        // On a ViewPager the tap goes to the first view with a click listener in the current page,
        // else to the page itself.
        View page = v instanceof ViewPager ? page((ViewPager) v) : null;
        View target = page == null ? v : clickable(page) == null ? page : clickable(page);
        // A disabled target gets no click and only a note is printed.
        if (!target.isEnabled()) {
            out.println("(" + (idName(target) == null ? "the view" : idName(target)) + " is disabled: the tap does nothing)");
            return;
        }
        target.performClick();
    }

    /** The pager's page of its current item, wherever its scroll is (only a drawn screen ends a page change's scroll). */
    static View page(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // infoForChild is a private ViewPager method called by reflection; the position of the
            // info it returns is compared with the current item.
            Object info = ReflectionHelpers.callInstanceMethod(ViewPager.class, pager, "infoForChild",
                    ReflectionHelpers.ClassParameter.from(View.class, pager.getChildAt(i)));
            if (info != null && (int) ReflectionHelpers.getField(info, "position") == pager.getCurrentItem()) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    /** A finger put down on the view's centre, moved by dx, dy pixels in ten moves, and lifted. */
    public void drag(View v, float dx, float dy) {
        // Coordinates are local to the view; moves come every 20 ms, so with dx = 100 they reach x
        // + 10, x + 20 up to x + 100, and the finger lifts 40 ms after the last move.
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        float y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /** The text as a QR code held in front of the open camera: a greyscale NV21 frame of its preview size, to its preview callback. */
    public void scan(String text) {
        Camera camera = null;
        // Only fields declared by the top activity's own class are searched, and the last Camera
        // field found wins.
        for (Field f : top().getClass().getDeclaredFields()) {
            camera = f.getType() == Camera.class ? ReflectionHelpers.getField(top(), f.getName()) : camera;
        }
        if (camera == null) {
            throw new IllegalStateException("no camera is open here");
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix code;
        try {
            // The QR matrix is sized to the preview, so each of its cells maps to one luma byte.
            code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        } catch (WriterException e) {
            throw new IllegalArgumentException(e);
        }
        // An NV21 frame holds width × height luma bytes followed by half as many chroma bytes;
        // 640×480 gives 307200 + 153600 bytes, and chroma 128 leaves the image grey.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int i = 0; i < size.width * size.height; i++) {
            // Dark modules become luma 0 and light ones 255, row by row.
            frame[i] = code.get(i % size.width, i / size.width) ? 0 : (byte) 255;
        }
        shadowOf(camera).invokePreviewCallback(frame);
    }

    /** The device loses or gets its connection, and the system says so. */
    public void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The first network info seen is kept, so "network on" restores the connection the device
        // started with.
        connected = connected != null ? connected : cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(on ? connected : null);
        // The broadcast lets the app's connectivity receivers notice the change.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Scrolls a list to its end, drags it up past its last row and lets go, as a user loads more. */
    public void pull(View v) {
        AdapterView<?> av = adapterView(v);
        // Selecting the last row and pumping lays the list out at its end before the drag starts.
        av.setSelection(av.getCount() - 1);
        pump(STEP_MS);
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        // The finger starts 20 px above the bottom and moves up 40 px per move, 400 px in all.
        float y = v.getHeight() - 20f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y - i * 40, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, x, y - 400, 0));
    }

    /** Row index as the app counts it (header rows included), in the list with that id or, for "-", the top window's list. */
    public void pick(String name, int position) {
        // "-" means the first list in the top window, such as one inside a dialog.
        AdapterView<?> av = adapterView(name.equals("-") ? window() : find(name));
        if (av == null) {
            throw new IllegalArgumentException("no list in " + name);
        }
        // The row is the visible child at that adapter position; when it is off screen, the
        // adapter builds a detached row instead.
        View row = av.getChildAt(position - av.getFirstVisiblePosition());
        if (row == null) {
            row = av.getAdapter().getView(position, null, av);
        }
        // performItemClick returns false without an item click listener; the click then goes to
        // the first view in the row with a click listener.
        if (!av.performItemClick(row, position, av.getAdapter().getItemId(position))) {
            View cell = clickable(row);
            if (cell == null) {
                throw new IllegalArgumentException("row " + position + " of " + name + " takes no click");
            }
            cell.performClick();
        }
    }

    /** A row that the app listens to by a click listener of its own (or of a view in it). */
    private static View clickable(View v) {
        // Depth-first, the view itself first; the first view with a click listener is returned.
        if (v.hasOnClickListeners()) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View c = clickable(((ViewGroup) v).getChildAt(i));
            if (c != null) {
                return c;
            }
        }
        return null;
    }

    public void date(String yyyyMmDd) {
        // DatePicker months count from 0, so a month part of 03 is passed as 2.
        String[] p = yyyyMmDd.split("-");
        DatePickerDialog d = (DatePickerDialog) dialog();
        d.updateDate(Integer.parseInt(p[0]), Integer.parseInt(p[1]) - 1, Integer.parseInt(p[2]));
        // Pressing the positive button hands the chosen date to the dialog's listener.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    public void dialogButton(String which) {
        // Any word other than positive or negative chooses the neutral button.
        int button = which.equals("positive") ? DialogInterface.BUTTON_POSITIVE
                : which.equals("negative") ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_NEUTRAL;
        Dialog d = dialog();
        try {
            ((View) d.getClass().getMethod("getButton", int.class).invoke(d, button)).performClick();
        } catch (ReflectiveOperationException | NullPointerException e) {
            throw new IllegalArgumentException("no " + which + " button here");
        }
    }

    public void back() {
        // Back goes to the topmost window first: a popup is dismissed, then a dialog handles it,
        // else the activity gets the key.
        PopupWindow p = popup();
        Dialog d = dialog();
        if (p != null) {
            p.dismiss();
        } else if (d != null) {
            d.onBackPressed();
        } else if (top() != null) {
            Activity a = top();
            // The key pair reaches the activity's back handling; a finish it causes is picked up
            // by follow() during the step's pump.
            a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
    }

    /** The newest unanswered permission request of a live activity, as [activity, intent]. */
    private Object[] request() {
        // Requests of destroyed activities are dropped as they are passed over.
        for (int i = requests.size() - 1; i >= 0; i--) {
            Activity a = (Activity) requests.get(i)[0];
            if (!a.isDestroyed()) {
                return requests.get(i);
            }
            requests.remove(i);
        }
        return null;
    }

    /** Grants or refuses the pending request, answering the activity as the system's permission screen does. */
    public void answer(boolean allow) {
        Object[] pending = request();
        if (pending == null) {
            throw new IllegalStateException("no permission request is pending");
        }
        // Removed before answering, so a request opened again by the answer is not confused with
        // this one.
        requests.remove(pending);
        Intent request = (Intent) pending[1];
        String[] names = request.getStringArrayExtra(PERMISSION_NAMES);
        int[] results = new int[names.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) {
            // Recording the answer on the application's shadow makes later permission checks agree
            // with it.
            shadowOf(app).grantPermissions(names);
        } else {
            shadowOf(app).denyPermissions(names);
        }
        Intent answer = new Intent().putExtra(PERMISSION_NAMES, names).putExtra(PERMISSION_RESULTS, results);
        // The reply carries RESULT_OK with the names and per-name results, matched to the original
        // request intent.
        shadowOf((Activity) pending[0]).receiveResult(request, Activity.RESULT_OK, answer);
    }

    // ---- the screen ----

    /** The current screen: activity, the top window's shown texts, a new toast, a pending permission request. */
    public String screen() {
        StringBuilder s = new StringBuilder();
        Activity a = top();
        // The header tells a task moved to the back apart from an app that has closed.
        s.append("== ").append(a == null ? (background ? "(the app is in the background)" : "(no activity: the app has closed)") : a.getClass().getSimpleName());
        PopupWindow p = popup();
        Dialog d = dialog();
        if (p != null) {
            s.append("  [popup]");
        } else if (d != null) {
            s.append("  [dialog ").append(d.getClass().getSimpleName()).append("]");
        }
        s.append('\n');
        View root = window();
        if (root != null) {
            List<View> views = new ArrayList<>();
            shown(root, views);
            StringBuilder row = new StringBuilder("   ");
            for (View v : views) {
                String item = describe(v);
                if (item == null) {
                    continue;
                }
                // Items are joined into rows of about 110 characters; a row holding only its
                // indent takes the next item however long it is, so no empty row is printed.
                if (row.length() + item.length() > 110 && row.length() > 3) {
                    s.append(row).append('\n');
                    row = new StringBuilder("   ");
                }
                row.append(item).append("  ");
            }
            s.append(row).append('\n');
        }
        Toast toast = ShadowToast.getLatestToast();
        // Toasts are compared by identity, so a new toast with the same text is still printed.
        if (toast != null && toast != shownToast) {
            shownToast = toast;
            s.append("   toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        // Only log entries added since the last screen are scanned, and only those at error level
        // or above are printed.
        for (; logged < logs.size(); logged++) {
            ShadowLog.LogItem log = logs.get(logged);
            if (log.type >= Log.ERROR) {
                s.append("   log ").append(log.tag).append(": ").append(log.msg)
                        .append(log.throwable == null ? "" : " " + log.throwable).append('\n');
            }
        }
        // The newest live permission request is shown until it is answered.
        Object[] pending = request();
        if (pending != null) {
            s.append("   permission request: ")
                    .append(Arrays.toString(((Intent) pending[1]).getStringArrayExtra(PERMISSION_NAMES)))
                    .append(" (allow / deny)\n");
        }
        return s.toString();
    }

    /** A page's text as the phone's browser gets it through the proxy setting, its tags left out. */
    private String pageText(String url) {
        // Each address is fetched once and cached; a failed fetch is not cached, so the next
        // screen tries again.
        if (!pages.containsKey(url)) {
            try (InputStream in = new java.net.URL(url).openStream()) {
                Scanner all = new Scanner(in, "UTF-8").useDelimiter("\\A");
                String html = all.hasNext() ? all.next() : "";
                // head, script and style blocks go with their content, then every other tag, then
                // runs of whitespace: "<p>Hi <b>there</b></p>" becomes "Hi there".
                pages.put(url, html.replaceAll("(?s)<(head|script|style)\\b.*?</\\1>|<[^>]*>", " ").replaceAll("\\s+", " ").trim());
            } catch (IOException e) {
                return "(not loaded: " + e + ")";
            }
        }
        return pages.get(url);
    }

    private String describe(View v) {
        // Returns null for views that show nothing worth printing, which screen() then skips.
        String name = idName(v);
        String item = null;
        if (v instanceof EditText) {
            CharSequence t = ((EditText) v).getText();
            CharSequence hint = ((EditText) v).getHint();
            // The text is shown, else the hint in parentheses: an empty field with hint Phone
            // named phone prints phone=[(Phone)].
            item = (name == null ? "" : name + "=") + "[" + (t.length() > 0 ? t : hint == null ? "" : "(" + hint + ")") + "]";
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            String text = ((TextView) v).getText().toString().replace('\n', ' ');
            // Line breaks become spaces so each item stays on its row; a checked Checkable gets
            // (x).
            item = (name == null ? "" : name + "=") + "\"" + text + "\"" + (v instanceof Checkable && ((Checkable) v).isChecked() ? "(x)" : "");
        } else if (v instanceof SeekBar) {
            // Progress and maximum, as in volume=30/100.
            item = name + "=" + ((SeekBar) v).getProgress() + "/" + ((SeekBar) v).getMax();
        } else if (v instanceof WheelView) {
            // The wheel's private adapter and currentItem fields are read so the shown row can be
            // built and its text printed.
            BaseAdapter adapter = ReflectionHelpers.getField(v, "adapter");
            int current = ReflectionHelpers.getField(v, "currentItem");
            View row = adapter == null || adapter.getCount() == 0 ? null : adapter.getView(current, null, (ViewGroup) v.getParent());
            item = name + "=<" + (row instanceof TextView ? ((TextView) row).getText() : "") + ">";
        } else if (v instanceof WebView) {
            String url = shadowOf((WebView) v).getLastLoadedUrl();
            // The last loaded address with the page's text, fetched through pageText().
            item = name + "=<" + url + ">" + (url == null ? "" : " \"" + pageText(url) + "\"");
        } else if (v instanceof ImageView && v.getTag() instanceof String) {
            // An image with a String tag prints that tag.
            item = (name == null ? "" : name + "=") + "<" + v.getTag() + ">";
        } else if (v instanceof AdapterView) {
            // A list shows its adapter's row count.
            item = (name == null ? "list" : name) + "{" + ((AdapterView<?>) v).getCount() + " rows}";
        } else if (name != null && (v.isClickable() || v instanceof ViewPager)) {
            item = "<" + name + ">";
        }
        // A direct child of a list is prefixed with its adapter position: first visible position
        // 10 and child index 2 give #12.
        if (v.getParent() instanceof AdapterView) {
            AdapterView<?> av = (AdapterView<?>) v.getParent();
            item = "#" + (av.getFirstVisiblePosition() + av.indexOfChild(v)) + (item == null ? "" : " " + item);
        }
        return item;
    }
}
