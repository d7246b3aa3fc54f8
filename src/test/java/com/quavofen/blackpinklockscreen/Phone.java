package com.quavofen.blackpinklockscreen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.quavofen.blackpinklockscreen.activity.SelectPasswordStyleActivity;
import com.quavofen.blackpinklockscreen.activity.SettingActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

/**
 * Test helpers: follow the app from screen to screen as it starts them, and run pending work.
 */
final class Phone {

    /** Starts, with its own intent, the screen that from started last; it must be of that class. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Runs what is due on the main looper (posted ad callbacks, Handler tasks, AsyncTask results). */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** Settings -> password style -> row (a lock type) -> that type's design screen. */
    static <T extends Activity> T designScreen(int row, Class<T> screen) {
        grant(Manifest.permission.READ_PHONE_STATE);
        ShadowSettings.setCanDrawOverlays(true);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.ll_setPasswordStyle).performClick();
        SelectPasswordStyleActivity styles = next(settings, SelectPasswordStyleActivity.class);
        ListView list = styles.findViewById(R.id.listPasswordStyle);
        list.performItemClick(list.getChildAt(row), row, row);
        idle();
        return next(styles, screen);
    }
}
