/*
 * Shows the lock types as a plain text list and opens the matching design screen for a tapped row.
 */
package com.quavofen.blackpinklockscreen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.quavofen.blackpinklockscreen.R;
import com.quavofen.blackpinklockscreen.util.wizAd;

/**
 * Lists the six lock types; a tap opens that type's design screen after the interstitial.
 */
public class SelectPasswordStyleActivity extends AppCompatActivity {
    /**
     * This array runs parallel to STYLE_SCREENS, so both must keep the same order and length. Row
     * 3, "Grid photo", opens DesignGridPhotoPasswordActivity.
     */
    private static final String[] STYLE_NAMES = {"Keypad", "Pattern", "Photo pattern", "Grid photo", "Love", "Photo passcode"};
    private static final Class<?>[] STYLE_SCREENS = {DesignKeypadPasswordActivity.class, DesignPatternPasswordActivity.class,
            DesignPhotoPatternPasswordActivity.class, DesignGridPhotoPasswordActivity.class, DesignLovePasswordActivity.class,
            DesignPPasscodePasswordActivity.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_password_style);
        ListView listPasswordStyle = findViewById(R.id.listPasswordStyle);
        listPasswordStyle.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, STYLE_NAMES));
        // The intent is handed to wizAd.displayInterstitialR2 rather than started here.
        listPasswordStyle.setOnItemClickListener((parent, view, position, id) ->
                wizAd.displayInterstitialR2(this, new Intent(this, STYLE_SCREENS[position])));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set after super, so closing slides the screen back to the right.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
