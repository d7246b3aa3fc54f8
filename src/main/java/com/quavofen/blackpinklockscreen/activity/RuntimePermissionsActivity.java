/*
 * Gives subclasses one way in for two permissions. Each start method picks a permission and a
 * request code, and the answer returns through the abstract callbacks with that same code, either
 * at once or after the system dialog.
 */
package com.quavofen.blackpinklockscreen.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Asks for a runtime permission and reports the answer: onPermissionsGranted when it is held
 * already or granted, onPermissionsDenied when refused.
 */
public abstract class RuntimePermissionsActivity extends AppCompatActivity {

    public abstract void onPermissionsGranted(int requestCode);

    public abstract void onPermissionsDenied(int requestCode);

    public void startPhoneStateCheck() {
        requestAppPermission(Manifest.permission.READ_PHONE_STATE, 300);
    }

    public void startGallaryCheck() {
        requestAppPermission(Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES
                : Manifest.permission.READ_EXTERNAL_STORAGE, 200);
    }

    /**
     * When the permission is already held, the callback fires synchronously, with no dialog and no
     * onRequestPermissionsResult.
     */
    private void requestAppPermission(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            onPermissionsGranted(requestCode);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read, since each request asks for one permission; an empty
        // array counts as denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onPermissionsGranted(requestCode);
        } else {
            onPermissionsDenied(requestCode);
        }
    }
}
