/*
 * Covers the pattern and photo pattern lock setups from Settings. Each test reaches the design
 * screen through Phone.designScreen and picks a shape, which is stored in preferences. Done then
 * opens the setup screen, and draw() feeds touch sequences to its pattern view. For the plain
 * pattern, too few dots and a mismatched second draw are rejected with toasts. For the photo
 * pattern, Done waits until both the normal and the light photo are stored.
 */
package com.quavofen.blackpinklockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.quavofen.blackpinklockscreen.activity.DesignPatternPasswordActivity;
import com.quavofen.blackpinklockscreen.activity.DesignPhotoPatternPasswordActivity;
import com.quavofen.blackpinklockscreen.activity.PasswordPatternActivity;
import com.quavofen.blackpinklockscreen.activity.PasswordPhotoPatternActivity;
import com.quavofen.blackpinklockscreen.util.AppConst;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Pattern and photo pattern lock jobs: design screen, its Done, then two draws on the real pattern view.
 */
@RunWith(RobolectricTestRunner.class)
public class PatternJobTest {

    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Test
    public void pickedShapeAndTwoEqualDrawsSetPatternLock() {
        DesignPatternPasswordActivity design = Phone.designScreen(1, DesignPatternPasswordActivity.class);
        // A keypad PIN is stored first so the end can check that setting the pattern clears it.
        prefs.edit().putString("is_Keypad", "1234").apply();
        design.findViewById(R.id.imgPatternEdit).performClick();
        Phone.idle();
        RecyclerView shapes = design.findViewById(R.id.rcyviewPatternShape);
        shapes.findViewHolderForAdapterPosition(3).itemView.performClick();
        // Row 3 stores both the normal and the hover drawable of that shape, one under each key.
        assertEquals((int) AppConst.arrPatternShapeOri[3], prefs.getInt("set_shape_ori", 0));
        assertEquals((int) AppConst.arrPatternShapeHover[3], prefs.getInt("set_shape_hover", 0));

        design.findViewById(R.id.imgPatternDone).performClick();
        PasswordPatternActivity setup = Phone.next(design, PasswordPatternActivity.class);
        View lock = setup.findViewById(R.id.lock_9_view);
        // Three dots are too few, so the first draw is refused and the next one, 1235, becomes the
        // first entry.
        draw(lock, "123");
        assertEquals("Connect at least 4 dots. Try again.", ShadowToast.getTextOfLatestToast());
        draw(lock, "1235");
        draw(lock, "14789");
        // A differing second draw stores nothing and leaves the keypad PIN in place.
        assertEquals("Pattern not matched. Try again.", ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs.getString("is_Pattern", ""));
        assertEquals("1234", prefs.getString("is_Keypad", null));
        // A matching draw after the mismatch is taken as the confirmation, so the previous first
        // entry must still be remembered.
        draw(lock, "1235");
        assertEquals("1235", prefs.getString("is_Pattern", null));
        assertEquals("", prefs.getString("is_Keypad", null));
        assertTrue(setup.isFinishing());
    }

    @Test
    public void photoPatternNeedsBothPhotosThenTwoEqualDrawsSetIt() {
        DesignPhotoPatternPasswordActivity design = Phone.designScreen(2, DesignPhotoPatternPasswordActivity.class);
        design.findViewById(R.id.imgPPEditNormal).performClick();
        Phone.idle();
        RecyclerView shapes = design.findViewById(R.id.rcyviewPPShape);
        // The first shape leaves set_pp_shape_normal at 0, the value it has when unset.
        shapes.getChildAt(0).performClick();
        assertEquals(0, prefs.getInt("set_pp_shape_normal", 0));
        View done = design.findViewById(R.id.imgPPDone);
        done.performClick();
        assertEquals("Need to add images first!", ShadowToast.getTextOfLatestToast());
        // An 8x8 bitmap encoded the app's own way is written directly under the photo key, without
        // going through the picker.
        String photo = DesignPhotoPatternPasswordActivity.encodeTobase64(
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        prefs.edit().putString("set_pp_normal_shaped", photo).apply();
        done.performClick();
        // With only the normal photo present, Done starts no screen.
        assertNull(shadowOf(design).getNextStartedActivity());

        prefs.edit().putString("set_pp_light_shaped", photo).apply();
        done.performClick();
        PasswordPhotoPatternActivity setup = Phone.next(design, PasswordPhotoPatternActivity.class);
        View lock = setup.findViewById(R.id.lock_9_view_pp);
        // Two equal draws store the pattern under is_Photo_Pattern.
        draw(lock, "14789");
        draw(lock, "14789");
        assertEquals("14789", prefs.getString("is_Photo_Pattern", null));
    }

    /** Drags a finger over the given nodes (1..9) of a Lock9View: DOWN, MOVE through them, UP. */
    static void draw(View lock, String nodes) {
        // The grid is the largest centred square inside the padding: a 300x400 view with no
        // padding gives cell 100, left 0 and top 50, so node 5 (n = 4) is touched at (150, 200).
        float w = lock.getWidth() - lock.getPaddingLeft() - lock.getPaddingRight();
        float h = lock.getHeight() - lock.getPaddingTop() - lock.getPaddingBottom();
        float cell = Math.min(w, h) / 3;
        float left = lock.getPaddingLeft() + (w - cell * 3) / 2;
        float top = lock.getPaddingTop() + (h - cell * 3) / 2;
        // The same down time is used for the whole gesture, with event times one millisecond
        // apart.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < nodes.length(); i++) {
            int n = nodes.charAt(i) - '1';
            // The first node gets DOWN, the last gets UP and the rest get MOVE; a one-node string
            // sends only DOWN.
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == nodes.length() - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + i, action,
                    left + cell * (n % 3 + 0.5f), top + cell * (n / 3 + 0.5f), 0);
            lock.dispatchTouchEvent(e);
            // Each obtained event is handed back to the pool after dispatch.
            e.recycle();
        }
    }
}
