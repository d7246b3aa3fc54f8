/*
 * Runs the same two-draw setup as the plain pattern screen, but on a Lock9ViewPhotoPattern, and
 * saves the confirmed string under "is_Photo_Pattern". A first draw with a string shorter than 4
 * is refused. An accepted first draw is kept in firstPattern and moves Check_Pattern_Type from 0
 * to 1. A second draw equal to it is saved after AppConst.erasePassword runs, and then the
 * activity goes back.
 */
package com.quavofen.blackpinklockscreen.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.quavofen.blackpinklockscreen.R;
import com.quavofen.blackpinklockscreen.util.AppConst;
import com.quavofen.blackpinklockscreen.util.Lock9ViewPhotoPattern;
import com.quavofen.blackpinklockscreen.util.Utils;
import com.quavofen.blackpinklockscreen.util.wizAd;

public class PasswordPhotoPatternActivity extends AppCompatActivity {
    Lock9ViewPhotoPattern lock9View;
    TextView txtPatternTitle;
    Button btnResetPattern;
    String firstPattern = "";
    /**
     * 0 while the first draw is awaited and 1 while its confirmation is awaited. The reset button
     * is the only path back to 0.
     */
    private int Check_Pattern_Type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_photo_pattern);
        lock9View = findViewById(R.id.lock_9_view_pp);
        txtPatternTitle = findViewById(R.id.txtPatternTitlePP);
        btnResetPattern = findViewById(R.id.btnResetPatternPP);
        // The callback is registered here, and each finished draw on lock_9_view_pp is routed to
        // onFinish.
        setLockView();
        btnResetPattern.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // firstPattern is not read while the type is 0, and the next accepted draw reassigns
                // it.
                firstPattern = null;
                Check_Pattern_Type = 0;
                txtPatternTitle.setText("Draw an unlock pattern");
                btnResetPattern.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onBackPressed() {
        wizAd.displayInterstitialR1(this);
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    private void setLockView() {
        lock9View.setCallBack(new Lock9ViewPhotoPattern.CallBack() {
            @Override
            public void onFinish(String password) {
                if (Check_Pattern_Type == 0) {
                    // Example: with type 0, a four-character string is kept and the title asks for
                    // a redraw, while a three-character string only shows a toast.
                    if (password.length() < 4) {
                        Toast.makeText(PasswordPhotoPatternActivity.this, "Connect at least 4 dots. Try again.", Toast.LENGTH_SHORT).show();

                    } else {
                        firstPattern = password;
                        txtPatternTitle.setText("Draw pattern again to confirm");
                        btnResetPattern.setVisibility(View.VISIBLE);
                        Check_Pattern_Type = 1;
                    }
                } else {
                    // The confirmation needs no length check, because it has to equal the first
                    // draw, which already passed one.
                    if (firstPattern.equals(password)) {
                        AppConst.erasePassword(PasswordPhotoPatternActivity.this);
                        // Stored only after AppConst.erasePassword has run, under a key separate
                        // from the plain pattern's "is_Pattern".
                        Utils.setPref(PasswordPhotoPatternActivity.this.getApplicationContext(), "is_Photo_Pattern", password);
                        Toast.makeText(PasswordPhotoPatternActivity.this, "Pattern Set Successfully.", Toast.LENGTH_SHORT).show();
                        onBackPressed();
                    } else {
                        // Type stays 1 and firstPattern is kept, so the next draw is checked
                        // against the same first pattern.
                        Toast.makeText(PasswordPhotoPatternActivity.this, "Pattern not matched. Try again.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }
}
