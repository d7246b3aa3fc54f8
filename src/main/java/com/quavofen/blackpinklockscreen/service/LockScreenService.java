/*
 * Keeps the custom lock screen working in the background. On creation it may switch off the system
 * keyguard and registers LockScreenReceiver for screen and boot events; on destruction it undoes
 * both. The keyguard is disabled only when the lock_status preference reads "ONN". The lock
 * obtained then is the one re-enabled later, so it must stay in its field for the service's whole
 * life.
 */
package com.quavofen.blackpinklockscreen.service;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import com.quavofen.blackpinklockscreen.util.Utils;

public class LockScreenService extends Service {
    private static final String TAG = "LockScreenService_";
    BroadcastReceiver receiver;

    private KeyguardManager mKeyManager = null;
    private KeyguardManager.KeyguardLock mKeyLock = null;

    public LockScreenService() {

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        try {
            setLockGuard();
            // The filter is registered at runtime, so these actions reach the receiver only while
            // this service is alive.
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_BOOT_COMPLETED);
            receiver = new LockScreenReceiver();
            registerReceiver(receiver, filter);

        } catch (Exception e) {
            Log.e(TAG, e + "");
        }
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        if (mKeyLock != null)
            mKeyLock.reenableKeyguard();
        super.onDestroy();
    }

    private void initKeyguardService() {
        if (mKeyManager != null)
            mKeyManager = null;
        mKeyManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);

        if (mKeyManager != null) {
            if (mKeyLock != null)
                mKeyLock = null;
            // The keyguard lock is tagged with the KEYGUARD_SERVICE string, and it is non-null
            // whenever mKeyManager is, which setStandardKeyguardState relies on.
            mKeyLock = mKeyManager.newKeyguardLock(KEYGUARD_SERVICE);
        }
    }

    /**
     * True only when the device has a secure keyguard such as a PIN, pattern or password; false if
     * the manager is unavailable.
     */
    public boolean isStandardKeyguardState() {
        boolean ret = false;
        KeyguardManager keyMgr = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        if (keyMgr != null)
            ret = keyMgr.isKeyguardSecure();
        return ret;
    }

    private void setStandardKeyguardState() {
        if (Utils.getPref(getApplicationContext(), "lock_status", "OFF").equals("ONN")) {
            if (mKeyManager == null)
                return;
            mKeyLock.disableKeyguard();
        }
    }

    private void setLockGuard() {
        initKeyguardService();
        setStandardKeyguardState();
    }
}
