/*
 * Checks the lock's reaction to screen-off and phone-state broadcasts while the lock is switched
 * on. Setup starts the service so its screen-off receiver is live. Each broadcast goes through the
 * application, and the main looper is drained before started activities, the is_offhook and
 * is_ringing flags and broadCastName intents are read back. Screen-off opens LockScreenActivity
 * unless a call is off hook. A ring counts only while the lock activity is marked shown, and the
 * idle that follows reopens the lock and clears both flags.
 */
package com.quavofen.blackpinklockscreen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.quavofen.blackpinklockscreen.activity.LockScreenActivity;
import com.quavofen.blackpinklockscreen.service.LockScreenService;
import com.quavofen.blackpinklockscreen.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * LockScreenReceiver's rules, fed as the system does: screen-off through the receiver the running
 * LockScreenService registers, phone states through the manifest's receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void lockIsOn() {
        // Both tests need the lock on, and creating the service is what registers the screen-off
        // receiver the tests feed.
        Utils.setPref(app, "lock_status", "ONN");
        Robolectric.buildService(LockScreenService.class).create();
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        // Delivery happens on the main looper, so without idling the receivers would not yet have
        // run when the asserts look.
        Phone.idle();
    }

    private void phone(String state) {
        send(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state));
    }

    private boolean lockOpened() {
        // getNextStartedActivity removes the intent it returns, so each check sees only starts
        // since the previous one.
        Intent started = shadowOf(app).getNextStartedActivity();
        if (started == null) {
            return false;
        }
        assertEquals(LockScreenActivity.class.getName(), started.getComponent().getClassName());
        return true;
    }

    private int callStateBroadcasts() {
        int found = 0;
        // getBroadcastIntents holds every broadcast sent so far, so this count is cumulative over
        // the test.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("broadCastName".equals(sent.getAction())) {
                assertEquals(1, sent.getIntExtra("call_state", 0));
                found++;
            }
        }
        return found;
    }

    @Test
    public void screenOff_opensLockUnlessCallOffHook() {
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        assertTrue(lockOpened());

        phone(TelephonyManager.EXTRA_STATE_OFFHOOK);
        assertTrue(Utils.getPref(app, "is_offhook", false));
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        assertFalse(lockOpened());

        // Off hook then idle with no ring in between opens nothing and only clears is_offhook, so
        // screen-off opens the lock again.
        phone(TelephonyManager.EXTRA_STATE_IDLE); // call ended without ringing while locked
        assertFalse(lockOpened());
        assertFalse(Utils.getPref(app, "is_offhook", true));
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        assertTrue(lockOpened());
    }

    @Test
    public void ringWhileLocked_tellsLockScreenAndIdleReopensIt() {
        phone(TelephonyManager.EXTRA_STATE_RINGING); // lock screen not showing: ignored
        assertFalse(Utils.getPref(app, "is_ringing", false));
        assertEquals(0, callStateBroadcasts());

        // is_lockactivity true marks the lock screen as shown; only then does a ring set
        // is_ringing and send one broadCastName.
        Utils.setPref(app, "is_lockactivity", true);
        phone(TelephonyManager.EXTRA_STATE_RINGING);
        assertTrue(Utils.getPref(app, "is_ringing", false));
        assertEquals(1, callStateBroadcasts());

        // The answered call ends: an idle after a ring reopens the lock and resets both flags.
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK);
        phone(TelephonyManager.EXTRA_STATE_IDLE);
        assertTrue(lockOpened());
        assertFalse(Utils.getPref(app, "is_ringing", true));
        assertFalse(Utils.getPref(app, "is_offhook", true));
    }
}
