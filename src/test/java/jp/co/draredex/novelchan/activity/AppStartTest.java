/*
 * Runs the launch sequence end to end. FirstActivity requests the phone permission, the test
 * grants it and delivers the result by hand, and the top screen is built from the intent
 * FirstActivity then starts. Its main buttons must be visible and laid out.
 */
package jp.co.draredex.novelchan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.TestApp;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app as a user starts it: the host launches FirstActivity, the user allows the phone
 * permission, and the top screen opens. Screenshots go to target/screenshots.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
    @BeforeClass
    public static void server() {
        TestApp.startServer();
    }

    @Test
    public void startsFromFirstActivityAndReachesTheTopScreen() throws Exception {
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        TestApp.screenshot(first, "01_first");
        // The permission request is checked only after 1600 ms of simulated time with frames
        // drawn.
        TestApp.idle(first, 1600);
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(first).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Granting alone does not reach the activity; the test calls the result callback itself
        // with a granted result.
        first.onRequestPermissionsResult(100, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(TopActivity.class.getName(), next.getComponent().getClassName());
        // FirstActivity must be finishing once it has started the top screen.
        assertTrue(first.isFinishing());

        // Built from the started intent, so anything FirstActivity put in it reaches the top
        // screen.
        TopActivity top = Robolectric.buildActivity(TopActivity.class, next).setup().get();
        TestApp.idle(top, 500);
        TestApp.screenshot(top, "02_top");
        for (int id : new int[]{R.id.btn_play, R.id.btn_create, R.id.btn_osozaiya, R.id.btn_coin, R.id.btn_help}) {
            View button = top.findViewById(id);
            assertEquals(View.VISIBLE, button.getVisibility());
            // Native graphics mode gives real layout, so a zero width or height means a button was
            // not laid out.
            assertTrue(button.getWidth() > 0 && button.getHeight() > 0);
        }
    }
}
