/*
 * Gives the app's Robolectric tests one shared server per JVM, a per-test reset of the app's
 * static database and device identity, ways to drive the main looper, and a first-time
 * registration. A test class calls startServer once, resets before each test and then registers to
 * get a signed-in top screen. idle and await advance the simulated main thread between steps, and
 * the screenshot methods render a window to a PNG file.
 */
package jp.co.draredex.novelchan;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import jp.co.draredex.novelchan.room.database.AppDatabase;
import stubserver.NovelServer;

/**
 * What the app's tests share: the replacement server on a loopback port (started once per JVM;
 * app.net.ApiUrls reads its address from the system property "novelchan.server"), the clock, and
 * screenshots of what a screen shows (target/screenshots).
 */
public final class TestApp {
    /**
     * Public so that tests can reach the server directly (base URL, coin balance, its stored
     * users). It stays null until the first startServer call.
     */
    public static NovelServer server;

    private TestApp() {
    }

    public static synchronized void startServer() {
        // The property, not the field, decides whether to start, so the server starts once per JVM
        // even though every test class calls this. synchronized keeps two callers from both seeing
        // it unset.
        if (System.getProperty("novelchan.server") == null) {
            server = NovelServer.start(0, null);
            System.setProperty("novelchan.server", server.baseUrl());
        }
    }

    /**
     * Each test gets a fresh data folder while the app's static state lives on in the JVM: forget
     * the database that the app keeps open, so that it is opened anew in the new folder. Each test
     * is a device of its own too: the server knows a device by the udid made from its device ID.
     */
    public static void reset() {
        ReflectionHelpers.setStaticField(AppDatabase.class, "instance", null);
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getSystemService(
                android.telephony.TelephonyManager.class)).setDeviceId(java.util.UUID.randomUUID().toString());
    }

    /**
     * Lets the main thread run for the given time, as the device's clock would, and draws the
     * activity's window every frame as the display does (view animations advance when drawn).
     */
    public static void idle(Activity activity, long millis) {
        View root = activity.getWindow().getDecorView();
        // createBitmap rejects zero sizes, so a window not yet laid out gets a 1×1 bitmap. The
        // bitmap is made once and reused for every frame.
        Bitmap frame = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        // One step per 16 ms frame, rounded up: 1600 ms gives 100 frames, and 500 ms gives 32 (t
        // from 0 to 496).
        for (long t = 0; t < millis; t += 16) {
            ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
            Object attachInfo = ReflectionHelpers.getField(root, "mAttachInfo");
            if (attachInfo != null) {
                // Sets the time the view tree reads as its current drawing time, so animations are
                // evaluated at the clock just advanced.
                ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
            }
            root.draw(new Canvas(frame));
        }
    }

    /** Waits for worker threads (requests, downloads) while the main thread runs their results. */
    public static void await(java.util.function.BooleanSupplier done) {
        // A 20 s wall-clock deadline. On timeout the method just returns, so callers assert the
        // condition afterwards.
        long end = System.currentTimeMillis() + Duration.ofSeconds(20).toMillis();
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Runs 50 ms of queued main-thread work per round, then sleeps 20 ms of real time so
            // background threads can finish and post their results.
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set instead of swallowing it.
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Draws the activity's window into target/screenshots/NAME.png, for a person to look at. */
    public static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Falls back to 1 for a zero size, for the same reason as in idle.
        int width = root.getWidth() > 0 ? root.getWidth() : 1;
        int height = root.getHeight() > 0 ? root.getHeight() : 1;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screenshots");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Registers a new user as a first-time user does: on the top screen the help button asks for a
     * nickname, OK registers it with the server and runs the start-up queue, then help opens
     * (that start is consumed here). Leaves the prefs (api_key, userConfig nickname, queue flags)
     * as the app does and returns the top screen. The phone permission was allowed at the app's start.
     */
    public static jp.co.draredex.novelchan.activity.TopActivity register(String nickname) {
        // Granted first so the app can read the device ID that reset set.
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        jp.co.draredex.novelchan.activity.TopActivity top = org.robolectric.Robolectric
                .buildActivity(jp.co.draredex.novelchan.activity.TopActivity.class).setup().get();
        top.findViewById(jp.co.draredex.novelchan.R.id.btn_help).performClick();
        // The nickname dialog's view is cast as the EditText itself; any other view makes the cast
        // fail.
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        ((android.widget.EditText) org.robolectric.Shadows.shadowOf(dialog).getView()).setText(nickname);
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits until the help screen's start has been recorded, which happens only after the
        // server round trip.
        await(() -> org.robolectric.Shadows.shadowOf(top).peekNextStartedActivity() != null);
        // getNextStartedActivity removes that intent, so a test's later checks for started screens
        // see only what the test itself caused.
        org.robolectric.Shadows.shadowOf(top).getNextStartedActivity();
        return top;
    }

    /** Draws a shown dialog's window into target/screenshots/NAME.png (dialogs have their own window). */
    public static void screenshot(android.app.Dialog dialog, String name) throws Exception {
        // Runs pending main-thread work first, so the dialog's show and layout have happened
        // before drawing.
        ShadowLooper.idleMainLooper();
        View root = dialog.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screenshots");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
