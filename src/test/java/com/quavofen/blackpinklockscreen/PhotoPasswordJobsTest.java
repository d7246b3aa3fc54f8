/*
 * Sets up the grid photo, love and photo passcode locks the way a user does. Each test reaches the
 * design screen from Settings, fakes a gallery pick, runs CropImage on it, and enters a passcode
 * on the screen that Done opens. The pick is faked by registering a PNG under a fixed content URI
 * and returning that URI as the pick result. CropImage is built from the intent the design screen
 * started, and its result is passed back to that screen. Photos are stored as Base64 strings in
 * default preferences, which photo() decodes to check sizes. The love and photo passcode tests
 * also switch shape, with AsyncTasks run inline so the reshaped photo is stored before checking.
 */
package com.quavofen.blackpinklockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavofen.blackpinklockscreen.activity.CropImage;
import com.quavofen.blackpinklockscreen.activity.DesignGridPhotoPasswordActivity;
import com.quavofen.blackpinklockscreen.activity.DesignLovePasswordActivity;
import com.quavofen.blackpinklockscreen.activity.DesignPPasscodePasswordActivity;
import com.quavofen.blackpinklockscreen.activity.PasswordGridPhotoActivity;
import com.quavofen.blackpinklockscreen.activity.PasswordLoveActivity;
import com.quavofen.blackpinklockscreen.activity.PasswordPPasscodeActivity;
import com.quavofen.blackpinklockscreen.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * The three photo lock types, set up from Settings as a user does: pick a gallery photo, let
 * CropImage crop it, reshape it, then enter the same passcode twice. Graphics are LEGACY because
 * under NATIVE BitmapFactory.decodeFile needs --add-opens java.base/java.io on Java 17.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class PhotoPasswordJobsTest {

    /**
     * Any content URI works as long as the resolver registration and the pick result use the same
     * one.
     */
    private static final Uri PHOTO = Uri.parse("content://media/external/images/media/7");
    /**
     * Indexed by digit, so KEYS[3] is the 3 key.
     */
    private static final int[] KEYS = {R.id.enter_value_0, R.id.enter_value_1, R.id.enter_value_2,
            R.id.enter_value_3, R.id.enter_value_4, R.id.enter_value_5, R.id.enter_value_6,
            R.id.enter_value_7, R.id.enter_value_8, R.id.enter_value_9};

    @Test
    public void gridPhotoJob_needsPhotoThenStoresCroppedShapedPhotoAndPasscode() throws Exception {
        DesignGridPhotoPasswordActivity design = Phone.designScreen(3, DesignGridPhotoPasswordActivity.class);
        // Without a photo, Done and Edit each only show a toast (two in all): no screen starts and
        // the shape panel stays hidden.
        design.findViewById(R.id.imgPinDone).performClick();
        design.findViewById(R.id.imgPinEdit).performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Need to add image first!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(design).getNextStartedActivity());
        assertEquals(View.GONE, design.findViewById(R.id.relViewPinShape).getVisibility());

        View photoArea = design.findViewById(R.id.linPasscodeView);
        photoArea.performClick();
        // Without READ_MEDIA_IMAGES, tapping the photo area asks for it with request code 200 and
        // starts no gallery pick.
        ShadowActivity.PermissionsRequest asked = shadowOf(design).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, asked.requestedPermissions[0]);
        assertEquals(200, asked.requestCode);
        assertNotEquals(Intent.ACTION_PICK, shadowOf(design).getNextStartedActivity().getAction());

        // Once granted, the same tap starts the pick.
        Phone.grant(Manifest.permission.READ_MEDIA_IMAGES);
        pickAndCrop(design, photoArea);
        // The 400x200 pick comes back stored as 150x200 under set_code_ori_, with a shaped copy
        // under set_code_.
        Bitmap original = photo("set_code_ori_");
        assertEquals(150, original.getWidth());
        assertEquals(200, original.getHeight());
        assertNotNull(photo("set_code_"));
        // With a photo stored, Edit now opens the shape panel.
        design.findViewById(R.id.imgPinEdit).performClick();
        assertEquals(View.VISIBLE, design.findViewById(R.id.relViewPinShape).getVisibility());

        design.findViewById(R.id.imgPinDone).performClick();
        setCode(Phone.next(design, PasswordGridPhotoActivity.class), "is_GridPhoto");
    }

    @Test
    public void loveJob_storesShapedPhotoPerKeyReshapesItAndSetsPasscode() throws Exception {
        Phone.grant(Manifest.permission.READ_MEDIA_IMAGES);
        DesignLovePasswordActivity design = Phone.designScreen(4, DesignLovePasswordActivity.class);
        // These locks keep one photo per key: tapping key 2's frame fills only index 2, here as
        // 200x200 from the 400x200 pick.
        pickAndCrop(design, design.findViewById(R.id.relLoveCode_2));
        assertEquals(200, photo("set_love_code_ori_2").getWidth());
        assertEquals(200, photo("set_love_code_ori_2").getHeight());
        String shaped = pref("set_love_code_2");
        assertNotNull(shaped);
        assertNull(pref("set_love_code_0"));

        // The second shape stores photo_shape_3 and rewrites key 2's shaped photo, so the string
        // changes.
        tapShownThenSecondShape(design, R.id.imgLoveEdit, R.id.rcyviewLoveShape, "set_love_code_shape");
        assertEquals(R.drawable.photo_shape_3, Utils.getPref(design, "set_love_code_shape", 0));
        assertNotEquals(shaped, pref("set_love_code_2"));

        design.findViewById(R.id.imgLoveDone).performClick();
        PasswordLoveActivity lock = Phone.next(design, PasswordLoveActivity.class);
        // The lock screen must show key 2's stored shaped photo pixel for pixel.
        assertShows(lock, R.id.imgLoveCode_2, "set_love_code_2");
        setCode(lock, "is_Love");
    }

    @Test
    public void photoPasscodeJob_storesShapedPhotoPerKeyReshapesItAndSetsPasscode() throws Exception {
        Phone.grant(Manifest.permission.READ_MEDIA_IMAGES);
        DesignPPasscodePasswordActivity design = Phone.designScreen(5, DesignPPasscodePasswordActivity.class);
        pickAndCrop(design, design.findViewById(R.id.relCode_4));
        assertEquals(200, photo("set_ppasscode_ori_4").getWidth());
        assertEquals(200, photo("set_ppasscode_ori_4").getHeight());
        String shaped = pref("set_ppasscode_4");
        assertNotNull(shaped);
        assertNull(pref("set_ppasscode_0"));

        tapShownThenSecondShape(design, R.id.imgPPasscodeEdit, R.id.rcyviewPPasscodeShape, "set_ppasscode_shape");
        assertEquals(R.drawable.photo_shape_3, Utils.getPref(design, "set_ppasscode_shape", 0));
        assertNotEquals(shaped, pref("set_ppasscode_4"));

        design.findViewById(R.id.imgPPasscodeDone).performClick();
        PasswordPPasscodeActivity lock = Phone.next(design, PasswordPPasscodeActivity.class);
        assertShows(lock, R.id.imgPPasscode_4, "set_ppasscode_4");
        setCode(lock, "is_Photo_Passcode");
    }

    /** Taps the view, hands back a 400x200 gallery photo, runs CropImage and hands back its result. */
    private static void pickAndCrop(Activity design, View tap) throws Exception {
        tap.performClick();
        ShadowActivity screen = shadowOf(design);
        // The tap must start ACTION_PICK for a result with request code 0.
        ShadowActivity.IntentForResult pick = screen.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(0, pick.requestCode);
        // A solid red 400x200 PNG is served at PHOTO, so the size checks start from known
        // dimensions.
        Bitmap picture = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(design.getContentResolver())
                .registerInputStream(PHOTO, new ByteArrayInputStream(png.toByteArray()));
        // Returning the pick makes the design screen start CropImage for a result with request
        // code 3.
        screen.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(PHOTO));

        ShadowActivity.IntentForResult crop = screen.getNextStartedActivityForResult();
        assertEquals(CropImage.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(3, crop.requestCode);
        // CropImage sets RESULT_OK during setup with no user action, and its result intent goes
        // back as the crop result, which stores the photos.
        CropImage cropper = Robolectric.buildActivity(CropImage.class, crop.intent).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        screen.receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
    }

    /**
     * Opens the shape list with Edit. Its first shape, the one shown while none is stored, stores
     * nothing; the second is stored and the re-masking task finishes.
     */
    private static void tapShownThenSecondShape(Activity design, int edit, int list, String shapeKey) {
        // AsyncTasks then run on the calling thread, so the re-masking finishes inside the click.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        design.findViewById(edit).performClick();
        Phone.idle();
        RecyclerView shapes = design.findViewById(list);
        shapes.getChildAt(0).performClick();
        // The first shape leaves the shape key at 0.
        assertEquals(0, Utils.getPref(design, shapeKey, 0));
        shapes.getChildAt(1).performClick();
        Phone.idle();
    }

    /** A wrong confirmation stores nothing; a matching one replaces the old lock and closes. */
    private static void setCode(Activity lock, String lockPref) {
        // An old keypad PIN is stored first so the end can check that setting this lock clears it.
        Utils.setPref(lock, "is_Keypad", "9999");
        String before = pref(lockPref);
        // A mismatched confirmation leaves lockPref as it was; the following 1234 counts as the
        // confirmation of the first 1234.
        type(lock, "1234");
        type(lock, "5678");
        assertEquals(before, pref(lockPref));
        type(lock, "1234");
        assertEquals("1234", pref(lockPref));
        assertEquals("", pref("is_Keypad"));
        assertTrue(lock.isFinishing());
    }

    private static void type(Activity lock, String digits) {
        for (char digit : digits.toCharArray()) {
            lock.findViewById(KEYS[digit - '0']).performClick();
        }
    }

    private static void assertShows(Activity lock, int imageId, String key) {
        ImageView image = lock.findViewById(imageId);
        // sameAs compares size, config and pixels, so the image must hold exactly the stored
        // photo.
        assertTrue(photo(key).sameAs(((BitmapDrawable) image.getDrawable()).getBitmap()));
    }

    private static String pref(String key) {
        // The cast selects the String overload, and a missing key gives null.
        return Utils.getPref(RuntimeEnvironment.getApplication(), key, (String) null);
    }

    private static Bitmap photo(String key) {
        // Reverses the Base64 form the app stores; decodeByteArray returns null when the bytes are
        // not an image.
        byte[] bytes = Base64.decode(pref(key), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
