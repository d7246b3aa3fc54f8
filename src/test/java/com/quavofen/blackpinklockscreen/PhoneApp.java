package com.quavofen.blackpinklockscreen;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.quavofen.blackpinklockscreen.util.AppController;

import org.robolectric.Robolectric;

/**
 * The app as a phone starts it: the manifest's content providers (Picasso's, lifecycle-process's)
 * are created before the Application's onCreate. Robolectric does not create them by itself.
 * robolectric.properties names this class.
 */
public class PhoneApp extends AppController {

    @Override
    public void onCreate() {
        try {
            for (ProviderInfo provider : getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
