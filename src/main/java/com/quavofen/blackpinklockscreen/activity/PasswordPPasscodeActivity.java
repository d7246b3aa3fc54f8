/*
 * Collects a four-digit passcode through on-screen key views, asks for it twice, and stores it
 * once both entries match. onClickEnter appends digits to a hidden EditText. A TextWatcher on that
 * field fills one round dot per digit. At four digits it either keeps the first entry and clears
 * the field for confirmation, or compares the second entry with the kept one. chkSetPass and
 * def_PIN carry the first entry between the two rounds. On a match it calls
 * AppConst.erasePassword, saves the code under "is_Photo_Passcode" and goes back.
 */
package com.quavofen.blackpinklockscreen.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.quavofen.blackpinklockscreen.R;
import com.quavofen.blackpinklockscreen.util.AppConst;
import com.quavofen.blackpinklockscreen.util.Utils;
import com.quavofen.blackpinklockscreen.util.wizAd;

public class PasswordPPasscodeActivity extends AppCompatActivity {
    private static final String TAG = "LockScreenActivity_";

    TextView login_access_code;
    ImageView imgRound_1, imgRound_2, imgRound_3, imgRound_4;
    RelativeLayout relPasscodeView, relCode0, relCode1, relCode2, relCode3,
            relCode4, relCode5, relCode6, relCode7, relCode8,
            ll_App_Bg;
    /**
     * Hidden input buffer: it is set to GONE and never shown, but its text length drives the dots
     * and the checks in the TextWatcher.
     */
    EditText mUserAccessCode;
    /**
     * 1 while the first entry is awaited and 2 once it is captured. A failed confirmation leaves
     * it at 2, so only the confirmation is retried.
     */
    private int chkSetPass = 1;
    /**
     * First complete entry, assigned in the same step that moves chkSetPass from 1 to 2, so it is
     * set before any comparison reads it.
     */
    private String def_PIN;
    public static final int USER_PIN_MAX_CHAR = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_ppasscode);
        try {
            ll_App_Bg = findViewById(R.id.relPinBg);
            ll_App_Bg.setBackgroundResource(R.drawable.wb_1);
            mUserAccessCode = findViewById(R.id.edt_pass_ppasscode);
            mUserAccessCode.setVisibility(View.GONE);
            login_access_code = findViewById(R.id.activity_login_access_code);
            imgRound_1 = findViewById(R.id.pin_code_round1);
            imgRound_2 = findViewById(R.id.pin_code_round2);
            imgRound_3 = findViewById(R.id.pin_code_round3);
            imgRound_4 = findViewById(R.id.pin_code_round4);
            relPasscodeView = findViewById(R.id.relPPasscodeView);
            relCode0 = findViewById(R.id.enter_value_0);
            relCode1 = findViewById(R.id.enter_value_1);
            relCode2 = findViewById(R.id.enter_value_2);
            relCode3 = findViewById(R.id.enter_value_3);
            relCode4 = findViewById(R.id.enter_value_4);
            relCode5 = findViewById(R.id.enter_value_5);
            relCode6 = findViewById(R.id.enter_value_6);
            relCode7 = findViewById(R.id.enter_value_7);
            relCode8 = findViewById(R.id.enter_value_8);


            /********************************************************************
             * width & height set of passcode
             *******************************************************************/

            ViewTreeObserver vto = relPasscodeView.getViewTreeObserver();
            // The listener stays registered, so this sizing runs again on each global layout pass.
            // It is based on the container's measured width.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Height is set equal to the measured width, making the keypad container
                    // square.
                    relPasscodeView.getLayoutParams().height = relPasscodeView.getMeasuredWidth();
                    // Worked number: a 1000 px wide container gives 1000 * 3.5 / 10 = 350 px for
                    // key 0.
                    int width = (int) ((relPasscodeView.getMeasuredWidth() * 3.5) / 10);
                    // params and relCode0.getLayoutParams() are the same object, so key 0 becomes
                    // 350 x 350.
                    ViewGroup.LayoutParams params = relCode0.getLayoutParams();
                    relCode0.getLayoutParams().width = width;
                    params.height = width;

                    Log.e(TAG, "width =  " + relPasscodeView.getMeasuredWidth());
                    Log.e(TAG, "height =  " + relPasscodeView.getMeasuredHeight());
                    // Keys 1 to 8 get two thirds of key 0 with integer division, so 350 gives 700
                    // / 3 = 233 px.
                    int newHeight = width * 2 / 3;
                    relCode1.getLayoutParams().height = newHeight;
                    relCode2.getLayoutParams().height = newHeight;
                    relCode3.getLayoutParams().height = newHeight;
                    relCode4.getLayoutParams().height = newHeight;
                    relCode5.getLayoutParams().height = newHeight;
                    relCode6.getLayoutParams().height = newHeight;
                    relCode7.getLayoutParams().height = newHeight;
                    relCode8.getLayoutParams().height = newHeight;

                    // Width equals height, so keys 1 to 8 are square as well.
                    relCode1.getLayoutParams().width = newHeight;
                    relCode2.getLayoutParams().width = newHeight;
                    relCode3.getLayoutParams().width = newHeight;
                    relCode4.getLayoutParams().width = newHeight;
                    relCode5.getLayoutParams().width = newHeight;
                    relCode6.getLayoutParams().width = newHeight;
                    relCode7.getLayoutParams().width = newHeight;
                    relCode8.getLayoutParams().width = newHeight;
                }
            });


            setPhotoShape();
            onRefreshDot();
            // The watcher is attached after onRefreshDot, so the setText("") it does at start-up
            // does not reach the watcher.
            setEditTextListener();
        } catch (Exception e) {
        }
    }

    /**
     * Dims the pressed key to half opacity and restores it after 100 ms. Digits are appended only
     * while fewer than USER_PIN_MAX_CHAR are present.
     */
    public void onClickEnter(final View v) {
        v.setAlpha(0.5f);
        switch (v.getId()) {
            // Each digit key appends one character. The append fires afterTextChanged, which does
            // the dot and match work, so this switch only guards the length.
            case R.id.enter_value_1:
                if (mUserAccessCode.getText().length() < USER_PIN_MAX_CHAR)
                    mUserAccessCode.append("1");
                break;
            case R.id.enter_value_2:
                if (mUserAccessCode.getText().length() < USER_PIN_MAX_CHAR)
                    mUserAccessCode.append("2");
                break;
            case R.id.enter_value_3:
                if (mUserAccessCode.getText().length() < USER_PIN_MAX_CHAR)
                    mUserAccessCode.append("3");
                break;
            case R.id.enter_value_4:
                if (mUserAccessCode.getText().length() < USER_PIN_MAX_CHAR)
                    mUserAccessCode.append("4");
                break;
            case R.id.enter_value_5:
                if (mUserAccessCode.getText().length() < USER_PIN_MAX_CHAR)
                    mUserAccessCode.append("5");
                break;
            case R.id.enter_value_6:
                if (mUserAccessCode.getText().length() < USER_PIN_MAX_CHAR)
                    mUserAccessCode.append("6");
                break;
            case R.id.enter_value_7:
                if (mUserAccessCode.getText().length() < USER_PIN_MAX_CHAR)
                    mUserAccessCode.append("7");
                break;
            case R.id.enter_value_8:
                if (mUserAccessCode.getText().length() < USER_PIN_MAX_CHAR)
                    mUserAccessCode.append("8");
                break;
            case R.id.enter_value_0:
                if (mUserAccessCode.getText().length() < USER_PIN_MAX_CHAR)
                    mUserAccessCode.append("0");
                break;

            // Erase clears the whole entry and all four dots rather than removing one digit.
            case R.id.enter_value_erase:
                onRefreshDot();
                break;

            default:
                break;
        }
        // The Handler runs on the looper of the click thread, and restores full opacity 100 ms
        // after the press whichever branch ran.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                v.setAlpha(1f);
            }
        }, 100);
    }

    /**
     * Key i in AppConst.arrImgPPasscode shows the Base64 bitmap stored under "set_ppasscode_" + i
     * when that preference exists. Otherwise it shows the drawable id stored under
     * "set_ppasscode_shape", which defaults to photo_shape_1.
     */
    public void setPhotoShape() {
        for (int i = 0; i < AppConst.arrImgPPasscode.length; i++) {
            ImageView imgPPCode = findViewById(AppConst.arrImgPPasscode[i]);
            if (Utils.getPref(PasswordPPasscodeActivity.this, "set_ppasscode_" + i,
                    null) != null) {
                imgPPCode.setImageBitmap(decodeBase64(Utils.getPref(PasswordPPasscodeActivity.this, "set_ppasscode_" + i,
                        null)));
            } else {
                imgPPCode.setImageResource(Utils.getPref(PasswordPPasscodeActivity.this,
                        "set_ppasscode_shape", R.drawable.photo_shape_1));
            }
        }
    }

    /**
     * A malformed string throws IllegalArgumentException, and bytes that are not an image make
     * decodeByteArray return null.
     */
    public static Bitmap decodeBase64(String input) {
        // Base64.DEFAULT accepts input with line breaks and padding.
        byte[] decodedBytes = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }

    private void setEditTextListener() {
        mUserAccessCode.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                try {
                    // Dots are filled before the length check, so the fourth dot is set just
                    // before a complete entry gets cleared.
                    changeRoundPinBG(mUserAccessCode.getText().length());
                    // Only an exact length of 4 acts. onClickEnter never appends past 4, so larger
                    // lengths do not arise from the keys.
                    if (mUserAccessCode.getText().length() == USER_PIN_MAX_CHAR) {
                        if (chkSetPass == 2) {
                            if (def_PIN.equals(mUserAccessCode.getText().toString())) {
                                // AppConst.erasePassword runs before the new code is written, so
                                // the write happens last.
                                AppConst.erasePassword(PasswordPPasscodeActivity.this);
                                Utils.setPref(getApplicationContext(), "is_Photo_Passcode", mUserAccessCode.getText().toString());
                                Toast.makeText(getApplicationContext(), "Passcode set successfully", Toast.LENGTH_SHORT).show();
                                // Reset to 1 so that the next use of this instance starts again
                                // from the first entry.
                                chkSetPass = 1;
                                onBackPressed();
                            } else {
                                // A wrong confirmation shakes the keypad and clears the field, but
                                // keeps def_PIN and chkSetPass at 2.
                                animWrongPASS();
                                onRefreshDot();
                            }
                        } else {
                            // Example: first entry 1234 stores def_PIN = "1234", clears the field
                            // and moves chkSetPass to 2. Entering 1234 again then saves it, while
                            // 1243 shakes and clears.
                            login_access_code.setText("Re-Enter Passcode");
                            def_PIN = mUserAccessCode.getText().toString();
                            onRefreshDot();
                            chkSetPass++;
                        }

                    }

                } catch (Exception e) {
                    // Any exception in the checks is logged and swallowed, and the entry stays as
                    // it was.
                    Log.e(TAG, "" + e);
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });
    }

    /**
     * Only the dot at position mLength is filled. Earlier dots were filled by earlier calls
     * because digits arrive one at a time. Length 0 or above 4 changes nothing, so emptying the
     * dots is left to onRefreshDot.
     */
    public void changeRoundPinBG(int mLength) {
        if (mLength == 1)
            imgRound_1.setBackgroundResource(R.drawable.pin_code_round_full);
        else if (mLength == 2)
            imgRound_2.setBackgroundResource(R.drawable.pin_code_round_full);
        else if (mLength == 3)
            imgRound_3.setBackgroundResource(R.drawable.pin_code_round_full);
        else if (mLength == 4)
            imgRound_4.setBackgroundResource(R.drawable.pin_code_round_full);
    }

    /**
     * Only animates the keypad container; clearing the entry is done separately by the caller.
     */
    public void animWrongPASS() {
        Animation shake = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.shake);
        relPasscodeView.startAnimation(shake);
    }

    /**
     * Empties all four dots, then clears the text. When called from afterTextChanged, the clear
     * re-enters the watcher with length 0, which leaves everything unchanged.
     */
    public void onRefreshDot() {
        imgRound_1.setBackgroundResource(R.drawable.pin_code_round_empty);
        imgRound_2.setBackgroundResource(R.drawable.pin_code_round_empty);
        imgRound_3.setBackgroundResource(R.drawable.pin_code_round_empty);
        imgRound_4.setBackgroundResource(R.drawable.pin_code_round_empty);
        mUserAccessCode.setText("");
    }

    /**
     * Also reached after a successful save. wizAd.displayInterstitialR1 is called before the
     * activity finishes, and the slide transition is set after the finish that super.onBackPressed
     * starts.
     */
    @Override
    public void onBackPressed() {
        wizAd.displayInterstitialR1(this);
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
