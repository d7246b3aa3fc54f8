/*
 * Tests that open screens from Settings and check what they store and show. @Before starts a fresh
 * SettingActivity with phone-state and overlay permission in place. open() clicks a Settings row
 * and takes the next activity that Settings started. Wallpaper checks compare only the centre
 * pixel of the drawable AppConst.arrPics[N] with the centre pixel of the stored Base64 image, so
 * an image that was scaled or re-encoded still passes. Native graphics mode makes decoded bitmaps
 * hold real pixels.
 */
package com.quavofen.blackpinklockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AdapterView;

import com.quavofen.blackpinklockscreen.activity.*;
import com.quavofen.blackpinklockscreen.util.AppConst;
import com.quavofen.blackpinklockscreen.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** Password style list, app wallpaper grid and lock style (wallpaper + blur), reached from Settings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StyleScreensTest {
    /**
     * The index tapped in both wallpaper grids; it must lie inside the grid and arrPics, and
     * because it is not 0, the lock style test can check that item 0 stays unmarked.
     */
    private static final int N = 3;
    private SettingActivity settings;

    @Before
    public void openSettings() {
        Phone.grant(Manifest.permission.READ_PHONE_STATE);
        ShadowSettings.setCanDrawOverlays(true);
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private <T extends Activity> T open(int row, Class<T> screen) {
        settings.findViewById(row).performClick();
        return Phone.next(settings, screen);
    }

    /**
     * The item view is built from the adapter and passed with its position as the id, so the click
     * listener runs without the view being laid out.
     */
    private static void tap(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static int colour(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private int wallpaperColour() {
        // Decodes the drawable itself to get the expected colour.
        return colour(BitmapFactory.decodeResource(settings.getResources(), AppConst.arrPics[N]));
    }

    @Test
    public void passwordStyleListOpensEachDesignScreen() {
        Activity list = open(R.id.ll_setPasswordStyle, SelectPasswordStyleActivity.class);
        Class<?>[] screens = {DesignKeypadPasswordActivity.class, DesignPatternPasswordActivity.class,
                DesignPhotoPatternPasswordActivity.class, DesignGridPhotoPasswordActivity.class,
                DesignLovePasswordActivity.class, DesignPPasscodePasswordActivity.class};
        // Rows in list order must start the six design screens in this order;
        // getNextStartedActivity takes each started intent off the shadow's queue, so every pass
        // sees only its own.
        for (int i = 0; i < screens.length; i++) {
            tap(list.findViewById(R.id.listPasswordStyle), i);
            Phone.idle();
            assertEquals(screens[i].getName(),
                    shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void appWallpaperIsStoredAndShownInPreview() throws Exception {
        Activity grid = open(R.id.ll_setWall, SelectAppWallpaperActivity.class);
        // One tap stores the image as Base64, shows a toast and closes the grid.
        tap(grid.findViewById(R.id.gridWallpaper), N);
        String stored = Utils.getPref(grid, "set_bit_wallpaper_all", (String) null);
        assertEquals(wallpaperColour(), colour(LockStylePreviewActivity.decodeBase64(stored)));
        assertEquals("Wallpaper set", ShadowToast.getTextOfLatestToast());
        assertTrue(grid.isFinishing());

        // The preview is kept as a controller so it can later be taken through pause, stop and
        // destroy.
        ActivityController<LockStylePreviewActivity> shown =
                Robolectric.buildActivity(LockStylePreviewActivity.class).setup();
        Activity preview = shown.get();
        BitmapDrawable bg = (BitmapDrawable) preview.findViewById(R.id.linSlideBg).getBackground();
        assertEquals(wallpaperColour(), colour(bg.getBitmap()));

        // The preview's clock thread ends when the screen is closed.
        Field field = LockStylePreviewActivity.class.getDeclaredField("myThread");
        field.setAccessible(true);
        Thread clock = (Thread) field.get(preview);
        assertTrue(clock.isAlive());
        shown.pause().stop().destroy();
        // The join has a 5-second limit, so a thread that never ends fails the assert instead of
        // hanging the test.
        clock.join(5000);
        assertFalse(clock.isAlive());
    }

    @Test
    public void lockStyleChecksWallpaperAndStoresBlur() {
        Activity photos = open(R.id.ll_setLockStyle, SetPhotoActivity.class);
        AdapterView<?> grid = photos.findViewById(R.id.gridWallpaper);
        tap(grid, N);
        Phone.idle();
        // Only the tapped cell shows its check mark.
        assertEquals(View.VISIBLE, grid.getChildAt(N).findViewById(R.id.imgViewSelectGridImage).getVisibility());
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.imgViewSelectGridImage).getVisibility());
        String stored = Utils.getPref(photos, "set_bit_wallpaper_all", (String) null);
        assertEquals(wallpaperColour(), colour(LockStylePreviewActivity.decodeBase64(stored)));

        Activity preview = Phone.next(photos, LockStylePreviewActivity.class);
        ((android.widget.SeekBar) preview.findViewById(R.id.seekBarStyleBlur)).setProgress(12);
        preview.findViewById(R.id.imgLockStyleYes).performClick();
        assertEquals(12f, Utils.getPref(preview, "lock_wallpaper_blur_radious", 0f), 0f);
        assertTrue(preview.isFinishing());
    }
}
