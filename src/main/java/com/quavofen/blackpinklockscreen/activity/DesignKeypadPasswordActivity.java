/*
 * Lets the user choose a background shape for the ten digit buttons of a keypad and preview it on
 * those buttons. onCreate may add an adaptive banner ad, looks up the views, and fills a
 * horizontal RecyclerView with the drawables in AppConst.arrPatternShapeOri. It then paints the
 * buttons with the shape saved under the preference key "set_keypad_shape". Tapping a shape saves
 * its drawable id and repaints the buttons through set_Txt_Bg. The done icon moves on to
 * PasswordKeypadActivity and closes this screen.
 */
package com.quavofen.blackpinklockscreen.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.quavofen.blackpinklockscreen.R;
import com.quavofen.blackpinklockscreen.util.AppConst;
import com.quavofen.blackpinklockscreen.util.Utils;

public class DesignKeypadPasswordActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView mOneButton;
    private TextView mTwoButton;
    private TextView mThreeButton;
    private TextView mFourButton;
    private TextView mFiveButton;
    private TextView mSixButton;
    private TextView mSevenButton;
    private TextView mEightButton;
    private TextView mNineButton;
    private TextView mZeroButton;
    ImageView imgBack;
    ImageView imgKeypadDone;
    ImageView imgKeypadEdit;
    ImageView imgKeypadShapeDone;
    RelativeLayout relViewKeypadShape;
    RelativeLayout relViewKeypadEdit;
    LinearLayout rl_bottom;
    private AdView adView;
    /**
     * Needs adView to exist, and adView is created only when isAdVisible is true. The banner is
     * sized to the current screen width before the request is sent.
     */
    private void loadBanner() {
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        // Converts the screen width from pixels to density-independent units, which is what the
        // adaptive size call expects. For example, 1080 px at density 2.625 gives 411.43, which
        // the cast truncates to 411.
        int adWidth = (int)(widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_design_keypad_password);
        // The ad setup has its own try, so a failure there is printed and the keypad setup below
        // still runs.
        if (getResources().getBoolean(R.bool.isAdVisible)) {
            try {
                rl_bottom = findViewById(R.id.rl_bottom);
                adView = new AdView(this);

                adView.setAdUnitId(getString(R.string.BANNER_AD_PUB_ID));
                // The ad view is attached to the bottom container before loadBanner assigns its
                // size and starts the load.
                rl_bottom.addView(adView);
                loadBanner();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Any exception in the setup below is caught and ignored. The screen can then be left with
        // only some of its listeners attached and no saved shape applied.
        try {
            mOneButton          = findViewById(R.id.keypad_one_button);
            mTwoButton          = findViewById(R.id.keypad_two_button);
            mThreeButton        = findViewById(R.id.keypad_three_button);
            mFourButton         = findViewById(R.id.keypad_four_button);
            mFiveButton         = findViewById(R.id.keypad_five_button);
            mSixButton          = findViewById(R.id.keypad_six_button);
            mSevenButton        = findViewById(R.id.keypad_seven_button);
            mEightButton        = findViewById(R.id.keypad_eight_button);
            mNineButton         = findViewById(R.id.keypad_nine_button);
            mZeroButton         = findViewById(R.id.keypad_zero_button);
            imgBack             = findViewById(R.id.imgBack);
            imgKeypadDone       = findViewById(R.id.imgKeypadDone);
            RecyclerView recyclerView= findViewById(R.id.rcyviewKeypadShape);
            imgKeypadEdit       = findViewById(R.id.imgKeypadEdit);
            imgKeypadShapeDone  = findViewById(R.id.imgKeypadShapeDone);
            relViewKeypadShape  = findViewById(R.id.relViewKeypadShape);
            relViewKeypadEdit   = findViewById(R.id.relViewKeypadEdit);

            // The shapes scroll sideways in a single row.
            LinearLayoutManager linLayManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(linLayManager);
            // The adapter takes its item count from the array passed here, while onBindViewHolder
            // reads AppConst.arrPatternShapeOri directly. Positions match only because this same
            // array is passed.
            ShapesAdapter patternShapeAdapter = new ShapesAdapter(this, AppConst.arrPatternShapeOri);
            recyclerView.setAdapter(patternShapeAdapter);

            // Leaves shape-picking mode: hides the shape panel and shows the edit panel. The edit
            // icon below does the reverse.
            imgKeypadShapeDone. setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                relViewKeypadShape.setVisibility(View.GONE);
                    relViewKeypadEdit.setVisibility(View.VISIBLE);

                }
            });
            imgKeypadEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    relViewKeypadShape.setVisibility(View.VISIBLE);
                    relViewKeypadEdit.setVisibility(View.GONE);

                }
            });
            imgBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
            // Finishing after starting the next screen means Back from PasswordKeypadActivity will
            // not return here.
            imgKeypadDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent it = new Intent(getApplicationContext(),PasswordKeypadActivity.class);
                    startActivity(it);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    finish();
                }
            });
            // The digit buttons share this activity as their listener, and its onClick below has
            // an empty body.
            mOneButton.setOnClickListener(this);
            mTwoButton.setOnClickListener(this);
            mThreeButton.setOnClickListener(this);
            mFourButton.setOnClickListener(this);
            mFiveButton.setOnClickListener(this);
            mSixButton.setOnClickListener(this);
            mSevenButton.setOnClickListener(this);
            mEightButton.setOnClickListener(this);
            mNineButton.setOnClickListener(this);
            mZeroButton.setOnClickListener(this);
            // Falls back to shape_pattern_28_ori when no shape has been saved. This call has to
            // come after the button lookups, because set_Txt_Bg uses all ten button fields.
            set_Txt_Bg( Utils.getPref(getApplicationContext(),"set_keypad_shape", R.drawable.shape_pattern_28_ori));
        } catch (Exception e) {
        }

    }
    /**
     * This is an inner (non-static) class, so its click handlers can reach the enclosing
     * activity's set_Txt_Bg and application context.
     */
    public class ShapesAdapter extends RecyclerView.Adapter<ShapesAdapter.ViewHolder> {

        private Context mContext;
        private Integer[] mDataSet;
        public ShapesAdapter(Context context, Integer[] dataSet) {
            mContext = context;
            mDataSet = dataSet;
        }
        @NonNull
        @Override
        public ShapesAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.row_pattern_shape_recycleview, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
            // The shown image and the saved value both come from the same array index. The id
            // stored on a tap is therefore the drawable the user saw.
            holder.imgView.setImageResource(AppConst.arrPatternShapeOri[position]);
            holder.imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Saves the choice before repainting, so the next onCreate restores it. The
                    // stored value is a drawable resource id, not a position.
                    Utils.setPref(DesignKeypadPasswordActivity.this.getApplicationContext(),"set_keypad_shape", AppConst.arrPatternShapeOri[position]);
                    set_Txt_Bg(AppConst.arrPatternShapeOri[position]);
                }
            });
        }


        @Override
        public int getItemCount() {
            // Returns the length of the array given to the constructor. An empty array shows no
            // shapes.
            return mDataSet.length;
        }
        public class ViewHolder extends RecyclerView.ViewHolder {

            public ImageView imgView;
            public ViewHolder(View v) {
                super(v);
                imgView = v.findViewById(R.id.imgViewPatternShape);
            }
        }

    }

    /**
     * Although the parameter is named like an index, it is used as a drawable resource id. The
     * same background goes on every one of the ten digit buttons.
     */
    private void set_Txt_Bg(int shapeindx){

        mOneButton.setBackgroundResource(shapeindx);
        mTwoButton.setBackgroundResource(shapeindx);
        mThreeButton.setBackgroundResource(shapeindx);
        mFourButton.setBackgroundResource(shapeindx);
        mFiveButton.setBackgroundResource(shapeindx);
        mSixButton.setBackgroundResource(shapeindx);
        mSevenButton.setBackgroundResource(shapeindx);
        mEightButton.setBackgroundResource(shapeindx);
        mNineButton.setBackgroundResource(shapeindx);
        mZeroButton.setBackgroundResource(shapeindx);
    }

    /**
     * The back icon also ends up here, so both ways of going back use the right-push animation,
     * the mirror of the left push used when moving forward.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Receives taps from the ten digit buttons, but the body is empty, so digit presses change
     * nothing on this screen.
     */
    @Override
    public void onClick(View vIn) {

    }
}
