/*
 * Exercises LockScreenActivity and the path that starts it. One test switches the lock on in
 * Settings, then runs the started service and a screen-off broadcast to see the lock opened.
 * Others seed string preferences through lock(), build the activity, slide to the second page and
 * unlock with the stored keypad PIN, a drawn pattern or no password at all. Two more check that a
 * broadCastName carrying call_state 1 finishes the lock, changing no preference but
 * is_lockactivity, and that a lock stored as OFF finishes at once.
 */
package com.quavofen.blackpinklockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.quavofen.blackpinklockscreen.activity.LockScreenActivity;
import com.quavofen.blackpinklockscreen.activity.SettingActivity;
import com.quavofen.blackpinklockscreen.service.LockScreenService;
import com.quavofen.blackpinklockscreen.util.AppConst;
import com.rey.material.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

import java.util.HashMap;
import java.util.Map;

/** The lock itself: opened on screen-off once enabled, and left only by unlocking or a ringing call. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * Arguments are key, value pairs, so an odd count runs past the end; commit() stores them
     * synchronously before the activity is built.
     */
    private ActivityController<LockScreenActivity> lock(String... prefPairs) {
        SharedPreferences.Editor edit = prefs.edit();
        for (int i = 0; i < prefPairs.length; i += 2) {
            edit.putString(prefPairs[i], prefPairs[i + 1]);
        }
        edit.commit();
        return Robolectric.buildActivity(LockScreenActivity.class).setup();
    }

    /** Slides to the unlock page and returns it. */
    private static View unlockPage(Activity lock) {
        ViewPager pager = lock.findViewById(R.id.viewPagerLock);
        // Page 1 holds the unlock view; idling runs what the page change posts, so callers see its
        // effect.
        pager.setCurrentItem(1);
        Phone.idle();
        return pager.getChildAt(1);
    }

    private static void keys(Activity lock, int... digits) {
        for (int d : digits) {
            lock.findViewById(AppConst.arrKeypadButtons[d]).performClick();
        }
    }

    @Test
    public void enabledLockOpensOnScreenOff() {
        // Phone-state permission and overlay drawing are granted up front so turning the switch on
        // goes through to storing ONN and starting the service.
        Phone.grant(Manifest.permission.READ_PHONE_STATE);
        ShadowSettings.setCanDrawOverlays(true);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ((Switch) settings.findViewById(R.id.switches_lock)).setChecked(true);
        assertEquals("ONN", prefs.getString("lock_status", null));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(LockScreenService.class.getName(), service.getComponent().getClassName());

        // The service is built from the intent Settings sent; creating it registers the receiver
        // that the screen-off broadcast reaches.
        Robolectric.buildService(LockScreenService.class, service).create();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Phone.idle();
        assertEquals(LockScreenActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void keypadUnlocksOnlyWithStoredPin() {
        LockScreenActivity lock = lock("lock_status", "ONN", "is_Keypad", "1234").get();
        View page = unlockPage(lock);
        // enter_value_1 being on the page shows that a stored is_Keypad selects the keypad unlock
        // view.
        assertNotNull(page.findViewById(R.id.enter_value_1));
        keys(lock, 1, 2, 3, 5);
        assertFalse(lock.isFinishing());
        // A wrong PIN keeps the lock open and starts an animation on the page; the right PIN then
        // finishes it.
        assertNotNull(page.getAnimation());
        keys(lock, 1, 2, 3, 4);
        assertTrue(lock.isFinishing());
    }

    @Test
    public void drawnPatternUnlocks() {
        LockScreenActivity lock = lock("lock_status", "ONN", "is_Pattern", "1235").get();
        View pattern = unlockPage(lock);
        // Nodes sit at the centres of a 3x3 grid on the largest centred square: on a 300x500 view,
        // side is 300 and top is 100, so node 5 (i = 4) is at (150, 250).
        float side = Math.min(pattern.getWidth(), pattern.getHeight());
        float left = (pattern.getWidth() - side) / 2, top = (pattern.getHeight() - side) / 2;
        int[] nodes = {1, 2, 3, 5};
        for (int n = 0; n < nodes.length; n++) {
            int i = nodes[n] - 1;
            int action = n == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // Only the first event is DOWN and the rest are MOVE, so the pattern is not complete
            // until the UP below.
            pattern.dispatchTouchEvent(MotionEvent.obtain(0, n, action,
                    left + side / 3 * (i % 3 + 0.5f), top + side / 3 * (i / 3 + 0.5f), 0));
        }
        assertFalse(lock.isFinishing());
        // UP at the grid centre ends the gesture; 1235 matches is_Pattern, so the lock finishes.
        pattern.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP,
                left + side / 2, top + side / 2, 0));
        assertTrue(lock.isFinishing());
    }

    @Test
    public void withoutPasswordSlidingUnlocks() {
        // With only lock_status stored there is no password, and reaching the second page alone
        // unlocks.
        LockScreenActivity lock = lock("lock_status", "ONN").get();
        assertFalse(lock.isFinishing());
        unlockPage(lock);
        assertTrue(lock.isFinishing());
    }

    @Test
    public void ringingCallClosesLockAndChangesNothingElse() {
        ActivityController<LockScreenActivity> lock = lock("lock_status", "ONN", "is_Keypad", "1234");
        // Building the lock marks is_lockactivity true, the flag the receiver needs before it
        // passes rings on.
        assertTrue(prefs.getBoolean("is_lockactivity", false));
        // A broadCastName without call_state leaves the lock open.
        app.sendBroadcast(new Intent("broadCastName"));
        Phone.idle();
        assertFalse(lock.get().isFinishing());

        // Preferences are copied just before the ring so that after teardown the only expected
        // change is is_lockactivity going back to false.
        Map<String, Object> before = new HashMap<>(prefs.getAll());
        app.sendBroadcast(new Intent("broadCastName").putExtra("call_state", 1));
        Phone.idle();
        assertTrue(lock.get().isFinishing());
        lock.pause().stop().destroy();
        before.put("is_lockactivity", false);
        assertEquals(before, prefs.getAll());
    }

    @Test
    public void switchedOffLockClosesAtOnce() {
        // lock_status OFF makes the activity finish during setup.
        assertTrue(lock("lock_status", "OFF").get().isFinishing());
    }
}
