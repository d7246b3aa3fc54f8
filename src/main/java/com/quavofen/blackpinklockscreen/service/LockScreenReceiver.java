/*
 * Turns screen-off, boot and phone-state broadcasts into lock screen launches, using shared
 * preferences to remember call state between separate broadcasts. Screen-off or boot opens
 * LockScreenActivity unless a call is in progress. Ringing while the lock screen is shown is
 * recorded and announced, and off-hook marks the call as active. Returning to idle reopens the
 * lock screen if it had been ringing, then clears both call flags.
 */
package com.quavofen.blackpinklockscreen.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.quavofen.blackpinklockscreen.activity.LockScreenActivity;
import com.quavofen.blackpinklockscreen.util.Utils;

public class LockScreenReceiver extends BroadcastReceiver {
    private static final String TAG = "LockScreenReceiver_";
    public LockScreenReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            String stateExtra = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

            // The return keeps screen and boot events out of the call-state branches below, which
            // need a state extra these broadcasts do not carry.
            if (action.equals(Intent.ACTION_SCREEN_OFF) || action.equals(Intent.ACTION_BOOT_COMPLETED)) {
                // is_offhook stays true from off-hook until idle, so a screen turning off mid-call
                // does not cover the call with the lock screen.
                if (!Utils.getPref(context, "is_offhook", false)) {
                    Intent intent1 = new Intent(context, LockScreenActivity.class);
                    // A receiver context has no activity task, so the new-task flag is needed to
                    // start an activity from here.
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent1);
                }
                return;
            }

            if (stateExtra.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                if (Utils.getPref(context, "is_lockactivity", false)) {
                    Utils.setPref(context, "is_ringing", true);
                    Intent callstate = new Intent("broadCastName");
                    callstate.putExtra("call_state", 1);
                    context.sendBroadcast(callstate);
                }
            } else if (stateExtra.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                Utils.setPref(context, "is_offhook", true);
            } else if (stateExtra.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                // Only a call that rang while the lock screen was up brings it back; both flags
                // are then reset so the next call starts clean.
                if (Utils.getPref(context, "is_ringing", false)) {
                    Intent intent1 = new Intent(context, LockScreenActivity.class);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent1);
                }
                Utils.setPref(context, "is_offhook", false);
                Utils.setPref(context, "is_ringing", false);
            }

        } catch (Exception e) {
            // Broadcasts without a state extra, such as screen-on, fail on the null string and end
            // here, where they are only logged.
            Log.e(TAG, e + "");
        }
    }
}
