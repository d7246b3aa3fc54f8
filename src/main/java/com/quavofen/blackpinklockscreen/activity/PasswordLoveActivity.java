/*
 * Lets the user choose a four-digit passcode by typing it twice on ten digit buttons whose images
 * are user photos or a chosen shape. onCreate finds the views and registers a one-time layout
 * listener that sizes and places the buttons from the panel's measured width. That listener runs
 * after the first layout pass, while setLovePhotoShape, onRefreshDotLove and
 * setEditTextListenerLove run at once. onClickEnter appends digits to a hidden EditText, and its
 * watcher fills dots and keeps the first entry in def_PIN. On the second entry it saves a match
 * under "is_Love" and leaves through onBackPressed, or shakes the panel on a mismatch.
 */
package com.quavofen.blackpinklockscreen.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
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

public class PasswordLoveActivity extends AppCompatActivity {
    /**
     * Hidden digit buffer; its length drives the dots and the passcode check.
     */
    EditText mUserAccessCodeLove;
    ImageView imgRound_1, imgRound_2, imgRound_3, imgRound_4;
    TextView login_access_code_love;
    /**
     * relCode0 to relCode9 are the digit buttons that the layout listener resizes and repositions.
     * relPasscodeLoveView is the panel they sit in, and it is the view shaken on a mismatch.
     */
    RelativeLayout ll_App_Bg, relCode0, relCode1, relCode2, relCode3, relCode4, relCode5, relCode6, relCode7, relCode8, relCode9, relPasscodeLoveView;

    /**
     * First full entry, compared with the second; null until four digits are first typed.
     */
    private String def_PIN;
    public static final int USER_PIN_MAX_CHAR = 4;

    /**
     * 1 for the first entry and 2 for the confirmation; it is left at 2 after a mismatch.
     */
    private int chkSetPass = 1;

    /**
     * Malformed Base64 throws IllegalArgumentException, and bytes that are not an image give a
     * null bitmap.
     */
    public static Bitmap decodeBase64(String input) {
        byte[] decodedBytes = Base64.decode(input, Base64.DEFAULT);
        // Decodes the full byte array from offset 0, so the string must hold the whole encoded
        // image.
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_love_password);
        // Any exception during setup is swallowed, and the steps after the failing one are
        // skipped.
        try {
            ll_App_Bg = findViewById(R.id.relLoveBg);
            ll_App_Bg.setBackgroundResource(R.drawable.wb_1);
            mUserAccessCodeLove = findViewById(R.id.edt_pass_love);
            mUserAccessCodeLove.setVisibility(View.GONE);

            relPasscodeLoveView = findViewById(R.id.relLovePasscodeView);
            // These are the same ids onClickEnter switches on, so each view both takes taps and
            // gets resized.
            relCode0 = findViewById(R.id.enter_value_0);
            relCode1 = findViewById(R.id.enter_value_1);
            relCode2 = findViewById(R.id.enter_value_2);
            relCode3 = findViewById(R.id.enter_value_3);
            relCode4 = findViewById(R.id.enter_value_4);
            relCode5 = findViewById(R.id.enter_value_5);
            relCode6 = findViewById(R.id.enter_value_6);
            relCode7 = findViewById(R.id.enter_value_7);
            relCode8 = findViewById(R.id.enter_value_8);
            relCode9 = findViewById(R.id.enter_value_9);

            login_access_code_love = findViewById(R.id.activity_login_access_code_love);
            imgRound_1 = findViewById(R.id.pin_code_round1);
            imgRound_2 = findViewById(R.id.pin_code_round2);
            imgRound_3 = findViewById(R.id.pin_code_round3);
            imgRound_4 = findViewById(R.id.pin_code_round4);

            // Listens for each layout pass of the view tree
            ViewTreeObserver vto = relPasscodeLoveView.getViewTreeObserver();
            // The listener computes every size from the panel's measured width on the first
            // layout pass. The new params ask for another layout, so it removes itself or it would
            // run without end.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    relPasscodeLoveView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // Multiplying before dividing keeps the fraction: a 1080 px panel gives 2160 /
                    // 11 = 196, while 2 / 11 on its own would be 0.
                    int buttonSide = relPasscodeLoveView.getMeasuredWidth() * 2 / 11; // 2/11 of the passcode panel width => the button side

                    // Passcode panel
                    ViewGroup.LayoutParams relPasscodeParams = relPasscodeLoveView.getLayoutParams();
                    // With a side of 196 this is (int) 862.4 = 862.
                    relPasscodeParams.height = (int) (4.4 * buttonSide); // panel height = 80% of its width
                    // Code buttons
                    ViewGroup.LayoutParams layoutButtonParams0 = relCode0.getLayoutParams();
                    relCode0.getLayoutParams().width = buttonSide;
                    layoutButtonParams0.height = buttonSide;
                    ViewGroup.LayoutParams layoutButtonParams1 = relCode1.getLayoutParams();
                    relCode1.getLayoutParams().width = buttonSide;
                    layoutButtonParams1.height = buttonSide;
                    ViewGroup.LayoutParams layoutButtonParams2 = relCode2.getLayoutParams();
                    relCode2.getLayoutParams().width = buttonSide;
                    layoutButtonParams2.height = buttonSide;
                    ViewGroup.LayoutParams layoutButtonParams3 = relCode3.getLayoutParams();
                    relCode3.getLayoutParams().width = buttonSide;
                    layoutButtonParams3.height = buttonSide;
                    ViewGroup.LayoutParams layoutButtonParams4 = relCode4.getLayoutParams();
                    relCode4.getLayoutParams().width = buttonSide;
                    layoutButtonParams4.height = buttonSide;
                    ViewGroup.LayoutParams layoutButtonParams5 = relCode5.getLayoutParams();
                    relCode5.getLayoutParams().width = buttonSide;
                    layoutButtonParams5.height = buttonSide;
                    ViewGroup.LayoutParams layoutButtonParams6 = relCode6.getLayoutParams();
                    relCode6.getLayoutParams().width = buttonSide;
                    layoutButtonParams6.height = buttonSide;
                    ViewGroup.LayoutParams layoutButtonParams7 = relCode7.getLayoutParams();
                    relCode7.getLayoutParams().width = buttonSide;
                    layoutButtonParams7.height = buttonSide;
                    ViewGroup.LayoutParams layoutButtonParams8 = relCode8.getLayoutParams();
                    relCode8.getLayoutParams().width = buttonSide;
                    layoutButtonParams8.height = buttonSide;
                    ViewGroup.LayoutParams layoutButtonParams9 = relCode9.getLayoutParams();
                    relCode9.getLayoutParams().width = buttonSide;
                    layoutButtonParams9.height = buttonSide;

                    // Fresh RelativeLayout params drop the XML rules of these views, so each
                    // button is placed anew relative to a neighbour, starting from 5, whose own
                    // rules are kept. RelativeLayout resolves these id references by dependency,
                    // so the order of the setLayoutParams calls does not change the result.
                    RelativeLayout.LayoutParams relParams6 = new RelativeLayout.LayoutParams(buttonSide, buttonSide);
                    // 6 sits left of 5 on the bottom edge, lifted by 0.75 side (147 for 196). Its
                    // negative right margin pulls it 49 px into 5, since -196 / 4 = -49.
                    relParams6.setMargins(0, 0, (-buttonSide / 4), (int) (0.75 * buttonSide));
                    relParams6.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    relParams6.addRule(RelativeLayout.LEFT_OF, R.id.enter_value_5);
                    relCode6.setLayoutParams(relParams6);
                    RelativeLayout.LayoutParams relParams4 = new RelativeLayout.LayoutParams(buttonSide, buttonSide);
                    // 4 mirrors 6 on the right of 5, with the same lift and overlap.
                    relParams4.setMargins((-buttonSide / 4), 0, 0, (int) (0.75 * buttonSide));
                    relParams4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    relParams4.addRule(RelativeLayout.RIGHT_OF, R.id.enter_value_5);
                    relCode4.setLayoutParams(relParams4);
                    RelativeLayout.LayoutParams relParams7 = new RelativeLayout.LayoutParams(buttonSide, buttonSide);
                    // 7 goes above and left of 6, overlapping it by a quarter side both across and
                    // down.
                    relParams7.setMargins(0, 0, (-buttonSide / 4), (-buttonSide / 4));
                    relParams7.addRule(RelativeLayout.ABOVE, R.id.enter_value_6);
                    relParams7.addRule(RelativeLayout.LEFT_OF, R.id.enter_value_6);
                    relCode7.setLayoutParams(relParams7);
                    RelativeLayout.LayoutParams relParams3 = new RelativeLayout.LayoutParams(buttonSide, buttonSide);
                    // 3 mirrors 7, above and to the right of 4.
                    relParams3.setMargins((-buttonSide / 4), 0, 0, (-buttonSide / 4));
                    relParams3.addRule(RelativeLayout.ABOVE, R.id.enter_value_4);
                    relParams3.addRule(RelativeLayout.RIGHT_OF, R.id.enter_value_4);
                    relCode3.setLayoutParams(relParams3);
                    RelativeLayout.LayoutParams relParams8 = new RelativeLayout.LayoutParams(buttonSide, buttonSide);
                    // 8 goes above 7, shifted a quarter side past 7's left edge, with a small gap
                    // of side / 20 (9 for 196) between the two.
                    relParams8.setMargins((-buttonSide / 4), 0, 0, (buttonSide / 20));
                    relParams8.addRule(RelativeLayout.ABOVE, R.id.enter_value_7);
                    relParams8.addRule(RelativeLayout.ALIGN_LEFT, R.id.enter_value_7);
                    // ALIGN_START exists only from API 17 on, so older devices rely on ALIGN_LEFT
                    // alone.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                        relParams8.addRule(RelativeLayout.ALIGN_START, R.id.enter_value_7);
                    relCode8.setLayoutParams(relParams8);
                    RelativeLayout.LayoutParams relParams2 = new RelativeLayout.LayoutParams(buttonSide, buttonSide);
                    // 2 goes above 3, aligned to 3's right edge, with the same small gap that 8
                    // has.
                    relParams2.setMargins((buttonSide / 4), 0, 0, (buttonSide / 20));
                    relParams2.addRule(RelativeLayout.ABOVE, R.id.enter_value_3);
                    relParams2.addRule(RelativeLayout.ALIGN_RIGHT, R.id.enter_value_3);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                        relParams2.addRule(RelativeLayout.ALIGN_START, R.id.enter_value_3);
                    relCode2.setLayoutParams(relParams2);
                    RelativeLayout.LayoutParams relParams9 = new RelativeLayout.LayoutParams(buttonSide, buttonSide);
                    // 9 goes above and right of 8, overlapping it by a quarter side in each
                    // direction.
                    relParams9.setMargins((-buttonSide / 4), 0, 0, (-buttonSide / 4));
                    relParams9.addRule(RelativeLayout.ABOVE, R.id.enter_value_8);
                    relParams9.addRule(RelativeLayout.RIGHT_OF, R.id.enter_value_8);
                    relCode9.setLayoutParams(relParams9);
                    RelativeLayout.LayoutParams relParams1 = new RelativeLayout.LayoutParams(buttonSide, buttonSide);
                    // 1 goes above and left of 2, overlapping it by half a side across (-98 for
                    // 196) and a quarter side down.
                    relParams1.setMargins(0, 0, (-buttonSide / 2), (-buttonSide / 4));
                    relParams1.addRule(RelativeLayout.ABOVE, R.id.enter_value_2);
                    relParams1.addRule(RelativeLayout.LEFT_OF, R.id.enter_value_2);
                    relCode1.setLayoutParams(relParams1);
                    RelativeLayout.LayoutParams relParams0 = new RelativeLayout.LayoutParams(buttonSide, buttonSide);
                    // 0 sits below 9, centred across the panel and raised by a third of a side;
                    // -196 / 3 truncates to -65.
                    relParams0.setMargins(0, (-buttonSide / 3), 0, 0);
                    relParams0.addRule(RelativeLayout.BELOW, R.id.enter_value_9);
                    relParams0.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    relCode0.setLayoutParams(relParams0);

                }
            });
            // These calls run before the layout listener, which waits for the first layout pass.
            setLovePhotoShape();
            onRefreshDotLove();
            setEditTextListenerLove();
        } catch (Exception ignored) {
        }

    }

    public void setLovePhotoShape() {
        // Slot i reads the preference "set_love_code_" + i, so the order of arrImgLoveCode decides
        // which stored photo lands on which image.
        for (int i = 0; i < AppConst.arrImgLoveCode.length; i++) {
            ImageView img = findViewById(AppConst.arrImgLoveCode[i]);
            // A stored Base64 photo wins. Any slot without one shows the shared shape from
            // "set_love_code_shape", by default photo_shape_1. If decoding yields no bitmap,
            // setImageBitmap receives null.
            if (Utils.getPref(PasswordLoveActivity.this, "set_love_code_" + i, null) != null) {
                img.setImageBitmap(decodeBase64(Utils.getPref(PasswordLoveActivity.this, "set_love_code_" + i, null)));
            } else {
                img.setImageResource(Utils.getPref(PasswordLoveActivity.this, "set_love_code_shape", R.drawable.photo_shape_1));
            }
        }
    }

    private void setEditTextListenerLove() {
        mUserAccessCodeLove.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Fills the dot for the new length; the clear in onRefreshDotLove calls back
                    // here with length 0, which changes nothing.
                    changeRoundLoveBG(mUserAccessCodeLove.getText().length());
                    if (mUserAccessCodeLove.getText().length() == USER_PIN_MAX_CHAR) {
                        // Second full entry: a match saves and exits, while a mismatch keeps
                        // def_PIN and stage 2 so only the confirmation is retried.
                        if (chkSetPass == 2) {
                            if (def_PIN.equals(mUserAccessCodeLove.getText().toString())) {
                                AppConst.erasePassword(PasswordLoveActivity.this);
                                // Saved as the plain four-digit string, for example "2580".
                                Utils.setPref(getApplicationContext(), "is_Love", mUserAccessCodeLove.getText().toString());
                                Toast.makeText(getApplicationContext(), "Password set successfully", Toast.LENGTH_SHORT).show();
                                chkSetPass = 1;
                                onBackPressed();
                            } else {
                                animWrongPASSLove();
                                onRefreshDotLove();
                            }
                        } else {
                            login_access_code_love.setText("Re-Enter Passcode");
                            // Read before onRefreshDotLove clears the field; after the clear it
                            // would be an empty string.
                            def_PIN = mUserAccessCodeLove.getText().toString();
                            onRefreshDotLove();
                            // Incremented after the clear, so the watcher call caused by the clear
                            // sees stage 1 with length 0 and does nothing.
                            chkSetPass++;
                        }
                    }
                } catch (Exception ignored) {

                }
            }
        });

    }

    /**
     * Fills only the dot at position size; digits arrive one at a time, so earlier dots are
     * already full. Sizes of 0 or above 4 change nothing.
     */
    public void changeRoundLoveBG(int size) {
        if (size == 1)
            imgRound_1.setBackgroundResource(R.drawable.pin_code_round_full);
        else if (size == 2)
            imgRound_2.setBackgroundResource(R.drawable.pin_code_round_full);
        else if (size == 3)
            imgRound_3.setBackgroundResource(R.drawable.pin_code_round_full);
        else if (size == 4)
            imgRound_4.setBackgroundResource(R.drawable.pin_code_round_full);
    }

    public void animWrongPASSLove() {
        Animation shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
        // Shakes the whole passcode panel, digit buttons included.
        relPasscodeLoveView.startAnimation(shake);
    }

    /**
     * Empties all four dots and the field; clearing the field runs the watcher again with length
     * 0.
     */
    public void onRefreshDotLove() {
        imgRound_1.setBackgroundResource(R.drawable.pin_code_round_empty);
        imgRound_2.setBackgroundResource(R.drawable.pin_code_round_empty);
        imgRound_3.setBackgroundResource(R.drawable.pin_code_round_empty);
        imgRound_4.setBackgroundResource(R.drawable.pin_code_round_empty);
        mUserAccessCodeLove.setText("");
    }

    @Override
    public void onBackPressed() {
        // Shows an interstitial through wizAd before finishing; this path also runs after a
        // passcode is saved.
        wizAd.displayInterstitialR1(PasswordLoveActivity.this);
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
            // fires once per entry.
            case R.id.enter_value_0:
                if (mUserAccessCodeLove.getText().length() < USER_PIN_MAX_CHAR)
                    mUserAccessCodeLove.append("0");

                break;
            case R.id.enter_value_1:
                if (mUserAccessCodeLove.getText().length() < USER_PIN_MAX_CHAR)
                    mUserAccessCodeLove.append("1");

                break;
            case R.id.enter_value_2:
                if (mUserAccessCodeLove.getText().length() < USER_PIN_MAX_CHAR)
                    mUserAccessCodeLove.append("2");

                break;
            case R.id.enter_value_3:
                if (mUserAccessCodeLove.getText().length() < USER_PIN_MAX_CHAR)
                    mUserAccessCodeLove.append("3");

                break;
            case R.id.enter_value_4:
                if (mUserAccessCodeLove.getText().length() < USER_PIN_MAX_CHAR)
                    mUserAccessCodeLove.append("4");

                break;
            case R.id.enter_value_5:
                if (mUserAccessCodeLove.getText().length() < USER_PIN_MAX_CHAR)
                    mUserAccessCodeLove.append("5");

                break;
            case R.id.enter_value_6:
                if (mUserAccessCodeLove.getText().length() < USER_PIN_MAX_CHAR)
                    mUserAccessCodeLove.append("6");

                break;
            case R.id.enter_value_7:
                if (mUserAccessCodeLove.getText().length() < USER_PIN_MAX_CHAR)
                    mUserAccessCodeLove.append("7");

                break;
            case R.id.enter_value_8:
                if (mUserAccessCodeLove.getText().length() < USER_PIN_MAX_CHAR)
                    mUserAccessCodeLove.append("8");

                break;
            case R.id.enter_value_9:
                if (mUserAccessCodeLove.getText().length() < USER_PIN_MAX_CHAR)
                    mUserAccessCodeLove.append("9");

                break;


            // Erase clears the whole entry, not just the last digit.
            case R.id.enter_value_erase:
                onRefreshDotLove();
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
