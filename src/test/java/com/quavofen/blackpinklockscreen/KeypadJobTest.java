/*
 * Walks the keypad lock setup from Settings. The design screen stores the picked key shape, its
 * Done opens PasswordKeypadActivity, and the PIN goes in through the real digit buttons. A
 * mismatched confirmation must store nothing and stay on the confirm step. A matching one must
 * store the PIN, clear the pattern lock and finish.
 */
package com.quavofen.blackpinklockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavofen.blackpinklockscreen.activity.DesignKeypadPasswordActivity;
import com.quavofen.blackpinklockscreen.activity.PasswordKeypadActivity;
import com.quavofen.blackpinklockscreen.util.AppConst;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Keypad lock job: key shape picked on the design screen, then the PIN typed twice on the real keys.
 */
@RunWith(RobolectricTestRunner.class)
public class KeypadJobTest {

    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Test
    public void pickedKeyShapeAndSamePinTwiceSetKeypadLock() {
        DesignKeypadPasswordActivity design = Phone.designScreen(0, DesignKeypadPasswordActivity.class);
        // A pattern lock is stored first so the end can check that setting the keypad lock clears
        // it.
        prefs.edit().putString("is_Pattern", "1235").apply();
        design.findViewById(R.id.imgKeypadEdit).performClick();
        Phone.idle();
        RecyclerView shapes = design.findViewById(R.id.rcyviewKeypadShape);
        // Row 2 of the shape list maps to AppConst.arrPatternShapeOri[2], the drawable id saved
        // under set_keypad_shape.
        shapes.findViewHolderForAdapterPosition(2).itemView.performClick();
        int shape = AppConst.arrPatternShapeOri[2];
        assertEquals(shape, prefs.getInt("set_keypad_shape", 0));

        design.findViewById(R.id.imgKeypadDone).performClick();
        PasswordKeypadActivity keypad = Phone.next(design, PasswordKeypadActivity.class);
        // The keypad screen reads the stored shape back as each key's background; key 7 is checked
        // as a sample.
        assertEquals(shape, shadowOf(keypad.findViewById(R.id.enter_value_7).getBackground()).getCreatedFromResId());
        TextView title = keypad.findViewById(R.id.activity_keypad_login_access_code);
        type(keypad, "2580");
        assertEquals("Re-Enter Passcode", title.getText().toString());
        // A wrong confirmation stores no PIN and keeps the old pattern, and the title still asks
        // for re-entry, so the next 2580 counts as a confirmation.
        type(keypad, "2581");
        assertEquals("", prefs.getString("is_Keypad", ""));
        assertEquals("1235", prefs.getString("is_Pattern", null));
        assertEquals("Re-Enter Passcode", title.getText().toString());
        type(keypad, "2580");
        assertEquals("2580", prefs.getString("is_Keypad", null));
        assertEquals("", prefs.getString("is_Pattern", null));
        assertTrue(keypad.isFinishing());
    }

    private static void type(PasswordKeypadActivity keypad, String digits) {
        for (char c : digits.toCharArray()) {
            // The digit character indexes arrKeypadButtons directly, e.g. '7' - '0' = 7, so only 0
            // to 9 are valid.
            keypad.findViewById(AppConst.arrKeypadButtons[c - '0']).performClick();
        }
    }
}
