/*
 * Builds a two-page ViewPager over the stored wallpaper. Page 0 is a clock that updates once a
 * second. Page 1 is the unlock view for whichever lock-type pref holds a value. onCreate reads the
 * prefs, sets is_lockactivity, registers a receiver that closes the screen when a call rings, and
 * builds both pages. Every unlock is a finish(), reached by a matching pattern, a matching
 * four-digit PIN, or sliding to page 1 when no lock type is set. onDestroy stops the clock loop
 * and undoes the receiver and the flag.
 */
package com.quavofen.blackpinklockscreen.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quavofen.blackpinklockscreen.R;
import com.quavofen.blackpinklockscreen.service.LockScreenService;
import com.quavofen.blackpinklockscreen.util.AppConst;
import com.quavofen.blackpinklockscreen.util.Lock9View;
import com.quavofen.blackpinklockscreen.util.Lock9ViewPhotoPattern;
import com.quavofen.blackpinklockscreen.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The lock itself. Its first page shows the wallpaper, clock and name; sliding to the second page
 * shows the unlock page of the stored lock type, or unlocks when no password is stored.
 */
public class LockScreenActivity extends AppCompatActivity {
    /** The six lock-type prefs that AppConst.erasePassword clears; the one holding a value is in use. */
    private static final String[] LOCK_TYPES = {"is_Keypad", "is_Pattern", "is_Photo_Pattern", "is_GridPhoto", "is_Love", "is_Photo_Passcode"};
    /**
     * The count of dots is also the PIN length, so onClickEnter checks the entry after exactly
     * four digits.
     */
    private static final int[] PIN_DOTS = {R.id.pin_code_round1, R.id.pin_code_round2, R.id.pin_code_round3, R.id.pin_code_round4};

    /**
     * Stays null when no lock type holds a value, and then page 1 is an empty View that unlocks on
     * arrival.
     */
    private String lockType;
    /**
     * Compared as a String: a node sequence such as "1235" for the pattern types, or four digits
     * for the keypad.
     */
    private String password;
    private final StringBuilder enteredPin = new StringBuilder();
    /**
     * Page 1 as built in onCreate; onClickEnter looks up the PIN dots in it and shakes it.
     */
    private View unlockPage;
    private TextView txtTime, txtDate;
    /**
     * Made with the looper of the thread that builds the activity, so clockTick runs on the UI
     * thread and may touch the TextViews.
     */
    private final Handler clockHandler = new Handler();
    private BroadcastReceiver callReceiver;

    /**
     * Rereads set_color on each tick, so a colour change shows within a second, then reposts
     * itself; the loop runs until onDestroy removes it.
     */
    private final Runnable clockTick = new Runnable() {
        @Override
        public void run() {
            Date now = new Date();
            int color = Utils.getPref(LockScreenActivity.this, "set_color", Color.WHITE);
            // hh is the 12-hour field with no AM/PM marker, so 14:05 shows as "02:05".
            txtTime.setText(new SimpleDateFormat("hh:mm").format(now));
            txtDate.setText(new SimpleDateFormat("EEEE, MMMM d").format(now));
            txtTime.setTextColor(color);
            txtDate.setTextColor(color);
            clockHandler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A boot with the lock turned off opens nothing.
        if (!Utils.getPref(this, "lock_status", "OFF").equals("ONN")) {
            finish();
            return;
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_lock_screen);
        // Keeps screen-off locking after a reboot.
        startService(new Intent(this, LockScreenService.class));
        // Only a screen that passed the ONN check sets this, and onDestroy sets it back to false.
        Utils.setPref(this, "is_lockactivity", true);

        // LockScreenReceiver sends call_state 1 when a call rings, so that it can be answered.
        callReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any other state, or a missing extra that reads as 0, leaves the lock up.
                if (intent.getIntExtra("call_state", 0) == 1) {
                    finish();
                }
            }
        };
        registerReceiver(callReceiver, new IntentFilter("broadCastName"));

        // The scan never stops early, so when several prefs hold values the last in LOCK_TYPES
        // order wins; with is_Keypad and is_Love both set, is_Love is used.
        for (String type : LOCK_TYPES) {
            String value = Utils.getPref(this, type, "");
            if (value.length() > 0) {
                lockType = type;
                password = value;
            }
        }

        ViewPager viewPager = findViewById(R.id.viewPagerLock);
        viewPager.setBackground(new BitmapDrawable(getResources(), wallpaper()));
        // The assignment inside the initializer keeps page 1 in unlockPage for onClickEnter.
        final View[] pages = {clockPage(), unlockPage = lockType == null ? new View(this) : unlockPage()};
        // The same two View objects are added and removed each time, so a page keeps its state
        // when paged away and back. Identity works in isViewFromObject because the page key is the
        // view itself.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages[position]);
                return pages[position];
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position == 1 && lockType == null) {
                    finish();
                }
            }
        });
    }

    /**
     * The stored wallpaper, else wb_1, blurred as LockStylePreviewActivity blurs it; unblurred
     * where the radius is 0 or the blur fails.
     */
    private Bitmap wallpaper() {
        String stored = Utils.getPref(this, "set_bit_wallpaper_all", null);
        Bitmap bitmap = stored != null ? LockStylePreviewActivity.decodeBase64(stored)
                : BitmapFactory.decodeResource(getResources(), R.drawable.wb_1);
        // The stored radius overwrites the static BLUR_RADIUS before the zero check and before
        // blurConvert is called.
        LockStylePreviewActivity.BLUR_RADIUS = Utils.getPref(this, "lock_wallpaper_blur_radious", 0f);
        Bitmap blurred = LockStylePreviewActivity.BLUR_RADIUS == 0 ? null : LockStylePreviewActivity.blurConvert(this, bitmap);
        return blurred != null ? blurred : bitmap;
    }

    private View clockPage() {
        View page = getLayoutInflater().inflate(R.layout.page_lock_clock, null);
        txtTime = page.findViewById(R.id.tv_Time);
        txtDate = page.findViewById(R.id.tv_date);
        ((TextView) page.findViewById(R.id.txt_LockName)).setText(Utils.getPref(this, "display_name", "Slide to unlock"));
        // Fills the clock at once and starts the loop; this must come after txtTime and txtDate
        // are bound.
        clockTick.run();
        return page;
    }

    private View unlockPage() {
        switch (lockType) {
            case "is_Pattern":
            case "is_Photo_Pattern":
                // Both pattern types share this callback, because the subclass changes only the
                // node images. A wrong pattern only shows a toast and is never counted.
                Lock9View lock9View = lockType.equals("is_Pattern") ? new Lock9View(this) : new Lock9ViewPhotoPattern(this);
                lock9View.setCallBack(pattern -> {
                    if (pattern.equals(password)) {
                        finish();
                    } else {
                        Toast.makeText(this, "Wrong pattern. Try again.", Toast.LENGTH_SHORT).show();
                    }
                });
                return lock9View;
            case "is_Keypad":
                View keypad = getLayoutInflater().inflate(R.layout.fragment_keypad_lock, null);
                // Every key gets the same shape from set_keypad_shape.
                for (int id : AppConst.arrKeypadButtons) {
                    keypad.findViewById(id).setBackgroundResource(Utils.getPref(this, "set_keypad_shape", R.drawable.shape_pattern_28_ori));
                }
                return keypad;
            case "is_GridPhoto":
                View grid = getLayoutInflater().inflate(R.layout.fragment_gridphoto_lock, null);
                String photo = Utils.getPref(this, "set_code_", null);
                View passcodeView = grid.findViewById(R.id.linPasscodeView);
                if (photo != null) {
                    passcodeView.setBackground(new BitmapDrawable(getResources(), LockStylePreviewActivity.decodeBase64(photo)));
                } else {
                    passcodeView.setBackgroundResource(Utils.getPref(this, "set_code_shape", R.drawable.shape_photo_grid_square));
                }
                return grid;
            case "is_Love":
                return photoKeys(R.layout.fragment_love_password, AppConst.arrImgLoveCode, "set_love_code_");
            // Only is_Photo_Passcode reaches here, because every other entry of LOCK_TYPES has its
            // own case.
            default:
                return photoKeys(R.layout.fragment_ppasscode, AppConst.arrImgPPasscode, "set_ppasscode_");
        }
    }

    /**
     * Each key shows its photo under prefix + i, else the shape under prefix + "shape", as the
     * setup screens show them.
     */
    private View photoKeys(int layout, Integer[] keyImages, String prefix) {
        View page = getLayoutInflater().inflate(layout, null);
        // Key i reads the pref prefix + i, such as "set_love_code_0". A key with no photo uses the
        // shared prefix + "shape" pref.
        for (int i = 0; i < keyImages.length; i++) {
            ImageView img = page.findViewById(keyImages[i]);
            String photo = Utils.getPref(this, prefix + i, null);
            if (photo != null) {
                img.setImageBitmap(LockStylePreviewActivity.decodeBase64(photo));
            } else {
                img.setImageResource(Utils.getPref(this, prefix + "shape", R.drawable.photo_shape_1));
            }
        }
        return page;
    }

    /**
     * The PIN keys' onClick: the digit is the key's index in AppConst.arrKeypadButtons. At four
     * digits a match unlocks; a mismatch shakes the keys and clears them.
     */
    public void onClickEnter(View view) {
        // Erase clears every digit, not only the last one.
        if (view.getId() == R.id.enter_value_erase) {
            enteredPin.setLength(0);
        } else if (enteredPin.length() < PIN_DOTS.length) {
            // The digit is the key's index, so the button at index 7 appends "7"; an id that is
            // not in the array appends nothing.
            for (int i = 0; i < AppConst.arrKeypadButtons.length; i++) {
                if (AppConst.arrKeypadButtons[i] == view.getId()) {
                    enteredPin.append(i);
                }
            }
        }
        // With "1234" stored, typing 1,2,3,4 unlocks, while 1,2,3,5 shakes page 1 and empties the
        // entry.
        if (enteredPin.length() == PIN_DOTS.length) {
            if (enteredPin.toString().equals(password)) {
                finish();
                return;
            }
            unlockPage.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
            enteredPin.setLength(0);
        }
        // After two digits, dots 0 and 1 are full and dots 2 and 3 are empty.
        for (int i = 0; i < PIN_DOTS.length; i++) {
            unlockPage.findViewById(PIN_DOTS[i]).setBackgroundResource(i < enteredPin.length()
                    ? R.drawable.pin_code_round_full : R.drawable.pin_code_round_empty);
        }
    }

    /**
     * Leaving out super means the back key cannot close the lock.
     */
    @Override
    public void onBackPressed() {
        // The lock is left only by unlocking.
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, the self-reposting tick keeps running and holds this activity after it
        // closes.
        clockHandler.removeCallbacks(clockTick);
        // This is null only when onCreate returned at the ONN check, where nothing was registered.
        if (callReceiver != null) {
            unregisterReceiver(callReceiver);
            Utils.setPref(this, "is_lockactivity", false);
        }
    }
}
