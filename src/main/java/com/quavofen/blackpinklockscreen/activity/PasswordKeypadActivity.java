/*
 * Lets the user choose a four-digit keypad pin by typing it twice on on-screen digit buttons. Taps
 * handled in onClickEnter append digits to a hidden EditText. That field's TextWatcher fills one
 * dot per digit and, at four digits, either stores the first entry or compares the second with it.
 * The two entries share def_PIN and chkSetPass across watcher calls. A match saves the pin under
 * the "is_Keypad" preference and leaves through onBackPressed; a mismatch shakes the keypad and
 * clears only the second attempt.
 */
package com.quavofen.blackpinklockscreen.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.quavofen.blackpinklockscreen.R;
import com.quavofen.blackpinklockscreen.util.AppConst;
import com.quavofen.blackpinklockscreen.util.Utils;
import com.quavofen.blackpinklockscreen.util.wizAd;

public class PasswordKeypadActivity extends AppCompatActivity {
    TableLayout table_layout;
    TextView login_access_code;
    RelativeLayout ll_App_Bg;
    ImageView imgRound_1, imgRound_2, imgRound_3, imgRound_4;
    /**
     * Hidden field used only as the digit buffer; its text length drives both the dots and the pin
     * check.
     */
    EditText mUserAccessCodeKeypad;

    /**
     * First full entry, kept so the second entry can be compared against it; it is null until four
     * digits are first typed.
     */
    private String def_PIN;
    public static final int USER_PIN_MAX_CHAR = 4;

    /**
     * 1 while the first entry is typed, 2 while it is being confirmed; it stays 2 after a
     * mismatch, so the user retries only the confirmation and not the first entry.
     */
    private int chkSetPass = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_keypad_lock);
        // Any exception during setup is swallowed, and the steps after the failing one are then
        // skipped.
        try {
            ll_App_Bg = findViewById(R.id.relKeypadBg);
            ll_App_Bg.setBackgroundResource(R.drawable.wb_1);
            mUserAccessCodeKeypad = findViewById(R.id.keypad_edt_pass);
            mUserAccessCodeKeypad.setVisibility(View.GONE);

            table_layout = findViewById(R.id.activity_keypad_login_pad_table_layout);
            login_access_code = findViewById(R.id.activity_keypad_login_access_code);
            imgRound_1 = findViewById(R.id.pin_code_round1);
            imgRound_2 = findViewById(R.id.pin_code_round2);
            imgRound_3 = findViewById(R.id.pin_code_round3);
            imgRound_4 = findViewById(R.id.pin_code_round4);
            /*keypad shape*/
            set_Txt_Bg(Utils.getPref(getApplicationContext(), "set_keypad_shape", R.drawable.shape_pattern_28_ori));

            // Must run after the dot views and the hidden field are found, since it writes to
            // both.
            onRefreshDotKeypad();
            setEditTextListenerKeypad();
        } catch (Exception e) {
        }
    }

    /**
     * Applies one drawable to every id in arrKeypadButtons.
     */
    private void set_Txt_Bg(int shapeResId) {
        for (int i = 0; i < AppConst.arrKeypadButtons.length; i++) {
            findViewById(AppConst.arrKeypadButtons[i]).setBackgroundResource(shapeResId);
        }
    }

    private void setEditTextListenerKeypad() {
        mUserAccessCodeKeypad.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Fills the dot for the new length; clearing the field also calls back here
                    // with length 0, which changes no dot and skips the pin check.
                    changeRoundKeypadBG(mUserAccessCodeKeypad.getText().length());
                    if (mUserAccessCodeKeypad.getText().length() == USER_PIN_MAX_CHAR) {
                        // Second full entry: compare it with the first.
                        if (chkSetPass == 2) {
                            if (def_PIN.equals(mUserAccessCodeKeypad.getText().toString())) {
                                AppConst.erasePassword(PasswordKeypadActivity.this);
                                // Stored as the plain four-digit string, for example "1234".
                                Utils.setPref(getApplicationContext(), "is_Keypad", mUserAccessCodeKeypad.getText().toString());
                                Toast.makeText(getApplicationContext(), "Pin set successfully", Toast.LENGTH_SHORT).show();
                                // Resets the stage to the first entry before the screen is left.
                                chkSetPass = 1;
                                onBackPressed();
                            } else {
                                // Mismatch: shake the keypad, then clear for another confirmation
                                // attempt while def_PIN stays as it was.
                                animWrongPASSKeypad();
                                onRefreshDotKeypad();
                            }
                        } else {
                            login_access_code.setText("Re-Enter Passcode");
                            // Read before onRefreshDotKeypad clears the field; reading after the
                            // clear would store an empty string.
                            def_PIN = mUserAccessCodeKeypad.getText().toString();
                            onRefreshDotKeypad();
                            // Incremented after the clear, so the watcher call caused by the clear
                            // still runs in stage 1 with length 0 and does nothing.
                            chkSetPass++;
                        }
                    }
                } catch (Exception ignored) {

                }
            }
        });

    }

    /**
     * Fills only the dot at position size. Digits arrive one at a time, so earlier dots were
     * filled by earlier calls: three typed digits leave dots 1 to 3 full. Sizes of 0 or above 4
     * change nothing.
     */
    public void changeRoundKeypadBG(int size) {
        if (size == 1)
            imgRound_1.setBackgroundResource(R.drawable.pin_code_round_full);
        else if (size == 2)
            imgRound_2.setBackgroundResource(R.drawable.pin_code_round_full);
        else if (size == 3)
            imgRound_3.setBackgroundResource(R.drawable.pin_code_round_full);
        else if (size == 4)
            imgRound_4.setBackgroundResource(R.drawable.pin_code_round_full);
    }

    public void animWrongPASSKeypad() {
        Animation shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
        table_layout.startAnimation(shake);
    }

    /**
     * Empties all four dots and the field; clearing the field runs the watcher again with length
     * 0.
     */
    public void onRefreshDotKeypad() {
        imgRound_1.setBackgroundResource(R.drawable.pin_code_round_empty);
        imgRound_2.setBackgroundResource(R.drawable.pin_code_round_empty);
        imgRound_3.setBackgroundResource(R.drawable.pin_code_round_empty);
        imgRound_4.setBackgroundResource(R.drawable.pin_code_round_empty);
        mUserAccessCodeKeypad.setText("");
    }

    @Override
    public void onBackPressed() {
        // Shows an interstitial through wizAd before finishing; this path also runs after a pin is
        // saved.
        wizAd.displayInterstitialR1(PasswordKeypadActivity.this);
        super.onBackPressed();
        // Called after the finish so the slide-out transition applies to this exit.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Click handler for the digit and erase views, told apart by view id; the tapped view dims to
     * half alpha as press feedback.
     */
    public void onClickEnter(final View view) {
        view.setAlpha(0.5f);
        switch (view.getId()) {


            // Each digit is appended only below four characters, so the watcher's four-digit check
            // fires once per entry and extra taps are ignored.
            case R.id.enter_value_0:
                if (mUserAccessCodeKeypad.getText().length() < USER_PIN_MAX_CHAR)
                    mUserAccessCodeKeypad.append("0");

                break;
            case R.id.enter_value_1:
                if (mUserAccessCodeKeypad.getText().length() < USER_PIN_MAX_CHAR)
                    mUserAccessCodeKeypad.append("1");

                break;
            case R.id.enter_value_2:
                if (mUserAccessCodeKeypad.getText().length() < USER_PIN_MAX_CHAR)
                    mUserAccessCodeKeypad.append("2");

                break;
            case R.id.enter_value_3:
                if (mUserAccessCodeKeypad.getText().length() < USER_PIN_MAX_CHAR)
                    mUserAccessCodeKeypad.append("3");

                break;
            case R.id.enter_value_4:
                if (mUserAccessCodeKeypad.getText().length() < USER_PIN_MAX_CHAR)
                    mUserAccessCodeKeypad.append("4");

                break;
            case R.id.enter_value_5:
                if (mUserAccessCodeKeypad.getText().length() < USER_PIN_MAX_CHAR)
                    mUserAccessCodeKeypad.append("5");

                break;
            case R.id.enter_value_6:
                if (mUserAccessCodeKeypad.getText().length() < USER_PIN_MAX_CHAR)
                    mUserAccessCodeKeypad.append("6");

                break;
            case R.id.enter_value_7:
                if (mUserAccessCodeKeypad.getText().length() < USER_PIN_MAX_CHAR)
                    mUserAccessCodeKeypad.append("7");

                break;
            case R.id.enter_value_8:
                if (mUserAccessCodeKeypad.getText().length() < USER_PIN_MAX_CHAR)
                    mUserAccessCodeKeypad.append("8");

                break;
            case R.id.enter_value_9:
                if (mUserAccessCodeKeypad.getText().length() < USER_PIN_MAX_CHAR)
                    mUserAccessCodeKeypad.append("9");

                break;


            // Erase clears the whole entry, not just the last digit.
            case R.id.enter_value_erase:
                onRefreshDotKeypad();
                break;
        }
        // Restores full alpha 100 ms later on the current thread's looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setAlpha(1f);
            }
        }, 100);

    }


}
