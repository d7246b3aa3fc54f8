/*
 * Robolectric tests that drive SettingActivity through its views and dialogs, then check the
 * results in the app's preferences, in the services and activities recorded by the application and
 * activity shadows, and in toasts. Each test builds its own activity through start(). pref() reads
 * string preferences with a null default, so null means the key was never written. A Volley
 * request is held in a stopped queue and answered by hand, which feeds the promoted-app grid and
 * the exit dialog without a network.
 */
package com.quavofen.blackpinklockscreen;

import static android.Manifest.permission.READ_PHONE_STATE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.quavofen.blackpinklockscreen.activity.SettingActivity;
import com.quavofen.blackpinklockscreen.service.LockScreenService;
import com.quavofen.blackpinklockscreen.util.AppController;
import com.quavofen.blackpinklockscreen.util.Utils;
import com.rey.material.widget.Switch;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/** Settings, the launcher screen: the lock switch, the name and colour dialogs, the promoted apps. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * The Robolectric application, cast to AppController; it serves as the Context for every
     * preference read and as the object whose shadow records started and stopped services.
     */
    private final AppController app = (AppController) RuntimeEnvironment.getApplication();

    private SettingActivity start() {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views exist and their listeners are set before a test clicks them.
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private String pref(String key) {
        // The null default is cast to String to pick the String overload, and it is what lets
        // later asserts tell "never stored" (null) from a stored value.
        return Utils.getPref(app, key, (String) null);
    }

    @Test
    public void lockSwitch_enablesWithPermissionsAndAsksBeforeDisabling() {
        Phone.grant(READ_PHONE_STATE);
        // Overlay permission is granted before the activity starts; the next test leaves it out to
        // reach the fallback path.
        ShadowSettings.setCanDrawOverlays(true);
        SettingActivity settings = start();
        Switch lock = settings.findViewById(R.id.switches_lock);

        // Checking the switch with both permissions in place stores "ONN", starts
        // LockScreenService and shows a confirmation toast, all in one step.
        lock.setChecked(true);
        assertEquals("ONN", pref("lock_status"));
        assertEquals(LockScreenService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals("Lock Screen Activated!", ShadowToast.getTextOfLatestToast());

        // A keypad password is stored first so the final assertion can show that disabling the
        // lock empties it.
        Utils.setPref(app, "is_Keypad", "1234");
        // Unchecking does not disable at once: it opens a confirmation AlertDialog, and the
        // negative button cancels, leaving the switch checked and the status "ONN".
        lock.setChecked(false);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        Phone.idle();
        assertTrue(lock.isChecked());
        assertEquals("ONN", pref("lock_status"));

        // The positive button confirms: the status becomes "OFF", the service is stopped, and the
        // password is set to "" rather than removed, so it reads back as empty and not null.
        lock.setChecked(false);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        Phone.idle();
        assertEquals("OFF", pref("lock_status"));
        assertFalse(lock.isChecked());
        assertEquals(LockScreenService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals("", pref("is_Keypad"));
    }

    @Test
    public void lockSwitch_withoutOverlayPermissionFallsBackAndExplains() {
        Phone.grant(READ_PHONE_STATE);
        SettingActivity settings = start();
        Switch lock = settings.findViewById(R.id.switches_lock);
        // Dialogs recorded while the activity started are cleared, so the dialog checked below can
        // only come from toggling the switch.
        ShadowDialog.reset();

        // Without overlay permission the switch springs back unchecked, nothing is stored (null,
        // not "OFF"), no service starts and an explaining dialog is left showing.
        lock.setChecked(true);
        assertFalse(lock.isChecked());
        assertNull(pref("lock_status"));
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(((AlertDialog) ShadowDialog.getLatestDialog()).isShowing());
    }

    @Test
    public void lockSwitch_refusedPermissionRunsNoAction() {
        ShadowSettings.setCanDrawOverlays(true);
        SettingActivity settings = start();
        Switch lock = settings.findViewById(R.id.switches_lock);

        lock.setChecked(true);
        // The phone-state permission was never granted in this test, so the denial is delivered by
        // hand under request code 300; it must leave no pref, no service and no toast.
        settings.onRequestPermissionsResult(300, new String[]{READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(pref("lock_status"));
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(ShadowToast.getTextOfLatestToast());
        // A later grant does not run the abandoned action.
        settings.onRequestPermissionsResult(300, new String[]{READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertNull(pref("lock_status"));
    }

    @Test
    public void nameDialog_storesShowsCutsLongNamesAndDefaultsEmpty() {
        SettingActivity settings = start();
        TextView shown = settings.findViewById(R.id.txt_Name);

        // 17 characters are shown in full.
        enterName(settings, "Seventeen letters");
        assertEquals("Seventeen letters", pref("display_name"));
        assertEquals("Seventeen letters", shown.getText().toString());

        // 18 characters exceed the limit: the pref keeps the full text, but the label shows the
        // first 15 characters plus "...", which again gives 18 characters.
        enterName(settings, "Eighteen letters!!");
        assertEquals("Eighteen letters!!", pref("display_name"));
        assertEquals("Eighteen letter...", shown.getText().toString());

        // Empty input is replaced by the default text in both the stored pref and the label.
        enterName(settings, "");
        assertEquals("Slide to unlock", pref("display_name"));
        assertEquals("Slide to unlock", shown.getText().toString());
    }

    /**
     * Each call opens a new dialog from the name row, so getLatestDialog returns the one just
     * opened, not an earlier one.
     */
    private void enterName(SettingActivity settings, String name) {
        settings.findViewById(R.id.ll_SetName).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_displayName)).setText(name);
        dialog.findViewById(R.id.dialogbtnok).performClick();
    }

    @Test
    public void colourDialog_storesPickedColourAndPaintsSwatch() {
        SettingActivity settings = start();
        settings.findViewById(R.id.ll_SetColor).performClick();
        Phone.idle();
        // The colour picker is a platform android.app.AlertDialog, unlike the androidx dialog of
        // the lock switch, so it is fetched through ShadowAlertDialog.
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View square = dialog.findViewById(R.id.ambilwarna_viewSatBri);
        int[] at = new int[2];
        // Touches sent to the decor view use window coordinates, so the square's position in the
        // window is read first.
        square.getLocationInWindow(at);
        View window = dialog.getWindow().getDecorView();
        // drag from inside the saturation/brightness square out past its top-right corner: full red
        window.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, at[0] + 1, at[1] + 1));
        window.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, at[0] + square.getWidth() + 9, at[1] - 9));
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        Phone.idle();

        int stored = Utils.getPref(app, "set_color", 0);
        // 0xFFFF0000 is opaque pure red as an ARGB int; the default of 0 makes an unwritten pref
        // fail this assert.
        assertEquals(0xFFFF0000, stored);
        View swatch = settings.findViewById(R.id.img_SelColor);
        // The swatch background must be a ColorDrawable carrying exactly the stored colour.
        assertEquals(stored, ((ColorDrawable) swatch.getBackground()).getColor());
    }

    /**
     * Down time and event time are both now, and meta state 0 means no modifier keys.
     */
    private static MotionEvent touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    @Test
    public void promotedApps_fillGridAndExitDialog() throws Exception {
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        queue.stop(); // no network: the request waits in the queue and the test answers as the ad server
        SettingActivity settings = start();
        Request<?>[] sent = new Request<?>[1];
        // The filter stores each request it sees and returns false, since the stored request is
        // not null, so nothing is cancelled and sent[0] ends up holding the last request in the
        // queue.
        queue.cancelAll(r -> (sent[0] = r) == null);
        // The reply is posted through the queue's own delivery, as a server answer would be;
        // data_main holds two newline-separated "icon@@@package@@@label" entries and data_exit
        // holds one.
        queue.getResponseDelivery().postResponse(sent[0], Response.success(new JSONObject(
                "{\"ad_list\":[{\"data_main\":\"icon1@@@com.example.one@@@One\\nicon2@@@com.example.two@@@Two\","
                        + "\"data_exit\":\"icon3@@@com.example.three@@@Three\"}]}"), null));
        Phone.idle();

        GridView grid = settings.findViewById(R.id.lstHome);
        // The two data_main entries give two grid cells.
        assertEquals(2, grid.getAdapter().getCount());
        View row = grid.getChildAt(0);
        assertEquals("One", ((TextView) row.findViewById(R.id.txtAdText)).getText().toString());
        // Clicking a cell opens that cell's package page in the Play Store.
        row.findViewById(R.id.relClickHere).performClick();
        assertStore(shadowOf(settings).getNextStartedActivity(), "com.example.one");

        // Back does not finish the activity; it shows the exit dialog listing the data_exit apps.
        settings.onBackPressed();
        Phone.idle();
        Dialog exit = ShadowDialog.getLatestDialog();
        ListView list = exit.findViewById(R.id.listExitApp);
        assertEquals(1, list.getAdapter().getCount());
        // The list must be at least half the screen width.
        assertTrue(list.getWidth() >= settings.getResources().getDisplayMetrics().widthPixels / 2);
        assertEquals("Three", ((TextView) list.getChildAt(0).findViewById(R.id.txtAdText)).getText().toString());
        // "No" opens this app's own store page and leaves the activity running.
        exit.findViewById(R.id.cadbtnNo).performClick();
        assertStore(shadowOf(settings).getNextStartedActivity(), app.getPackageName());
        assertFalse(settings.isFinishing());

        settings.onBackPressed();
        // "Yes" is what finishes the activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.cadbtnYes).performClick();
        assertTrue(settings.isFinishing());
    }

    /**
     * Checks that an intent is a VIEW of the Play Store details URL with the given package as its
     * id.
     */
    private static void assertStore(Intent intent, String id) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + id, intent.getDataString());
    }
}
