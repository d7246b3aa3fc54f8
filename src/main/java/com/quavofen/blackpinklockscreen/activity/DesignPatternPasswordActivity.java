/*
 * Lets the user style the pattern lock. It shows an optional adaptive banner ad, a horizontal list
 * of shape thumbnails and a Lock9View preview. Tapping a thumbnail saves that shape's normal and
 * hover image resources to preferences, then calls refreshPattern on the preview. Two panels take
 * turns on screen, one for picking a shape and one for editing. The done button opens
 * PasswordPatternActivity and finishes this screen.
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.quavofen.blackpinklockscreen.R;
import com.quavofen.blackpinklockscreen.util.AppConst;
import com.quavofen.blackpinklockscreen.util.Lock9View;
import com.quavofen.blackpinklockscreen.util.Utils;

public class DesignPatternPasswordActivity extends AppCompatActivity {

    /**
     * Only created when R.bool.isAdVisible is true. Otherwise it stays null, so loadBanner must
     * only run inside that branch.
     */
    private AdView adView;
    LinearLayout rl_bottom;
    ImageView imgBack;
    ImageView imgPatternDone;
    Lock9View lock9View;

    private RecyclerView rv_shapes;

    ImageView imgPatternEdit;
    ImageView imgPatternShapeDone;
    RelativeLayout relViewPatternShape;
    RelativeLayout relViewPatternEdit;

    // Load Admob Banners
    private void loadBanner() {
        // Must be called after adView exists and has its ad unit id, because the size and the
        // request are both applied to it.
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = getAdSize();

        // Set the adaptive ad size on the ad view.
        adView.setAdSize(adSize);

        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }

    private AdSize getAdSize() {
        // Determine the screen width to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts physical pixels to density-independent pixels, which is the width unit the
        // adaptive banner expects. For example, a 1080 pixel wide screen at density 3.0 gives a
        // width of 360.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_design_pattern_password);

        // Any failure while building or loading the banner is caught and printed, so the rest of
        // the screen is still set up.
        if (getResources().getBoolean(R.bool.isAdVisible)) {
            try {
                // Container for the banner
                rl_bottom = findViewById(R.id.rl_bottom);

                //Initialize AdView
                adView = new AdView(this);

                adView.setAdUnitId(getString(R.string.BANNER_AD_PUB_ID));

                //Adding to layout
                rl_bottom.addView(adView);

                loadBanner();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        imgBack = findViewById(R.id.imgBack);
        imgPatternDone = findViewById(R.id.imgPatternDone);
        lock9View = findViewById(R.id.lock_9_view);

        rv_shapes = findViewById(R.id.rcyviewPatternShape);

        imgPatternEdit = findViewById(R.id.imgPatternEdit);
        imgPatternShapeDone = findViewById(R.id.imgPatternShapeDone);
        relViewPatternShape = findViewById(R.id.relViewPatternShape);
        relViewPatternEdit = findViewById(R.id.relViewPatternEdit);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false);
        rv_shapes.setLayoutManager(mLayoutManager);

        // The adapter gets the original-shape array, and that array's length sets how many
        // thumbnails are listed.
        ShapesAdapter mAdapter = new ShapesAdapter(this, AppConst.arrPatternShapeOri);
        rv_shapes.setAdapter(mAdapter);

        // The shape panel and the edit panel are shown one at a time. This button closes the shape
        // list and returns to editing, and the edit button below does the reverse.
        imgPatternShapeDone.setOnClickListener(view -> {
            relViewPatternShape.setVisibility(View.GONE);
            relViewPatternEdit.setVisibility(View.VISIBLE);
        });

        imgPatternEdit.setOnClickListener(view -> {
            relViewPatternShape.setVisibility(View.VISIBLE);
            relViewPatternEdit.setVisibility(View.GONE);
        });

        imgBack.setOnClickListener(view -> onBackPressed());

        // Uses a push-left transition to move forward. The call to finish removes this screen, so
        // going back from the next screen does not return here.
        imgPatternDone.setOnClickListener(view -> {
            Intent intent = new Intent(getApplicationContext(), PasswordPatternActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            finish();
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set after super.onBackPressed so that the closing uses a push-right animation, the
        // reverse of the forward transition.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    public class ShapesAdapter extends RecyclerView.Adapter<ShapesAdapter.ViewHolder> {

        private Context mContext;
        /**
         * Used only for the item count. Binding reads AppConst.arrPatternShapeOri directly, which
         * is the same array passed in from onCreate.
         */
        private Integer[] mDataSet;

        // View Holder
        public class ViewHolder extends RecyclerView.ViewHolder {

            public ImageView imgView;

            public ViewHolder(View v) {
                super(v);

                imgView = v.findViewById(R.id.imgViewPatternShape);
            }
        }

        // Constructor
        public ShapesAdapter(Context context, Integer[] list) {

            mContext = context;
            mDataSet = list;
        }

        // Called when RecyclerView needs a new ViewHolder of the given type to represent an item
        @Override
        public ShapesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Create a new view
            View v = LayoutInflater.from(mContext).inflate(R.layout.row_pattern_shape_recycleview, parent, false);

            return new ShapesAdapter.ViewHolder(v);
        }

        // Called by RecyclerView to display the data at the specified position
        @Override
        public void onBindViewHolder(final ShapesAdapter.ViewHolder holder, final int position) {

            // Any position below the item count is valid here, because that count comes from the
            // same array.
            holder.imgView.setImageResource(AppConst.arrPatternShapeOri[position]);

            holder.imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The tapped position indexes both arrays, so arrPatternShapeHover must have
                    // at least as many entries as arrPatternShapeOri. Otherwise the lookup fails
                    // for the last thumbnails. Both preferences are written before refreshPattern
                    // is called.
                    Utils.setPref(getApplicationContext(), "set_shape_ori", AppConst.arrPatternShapeOri[position]);
                    Utils.setPref(getApplicationContext(), "set_shape_hover", AppConst.arrPatternShapeHover[position]);

                    lock9View.refreshPattern(); // Refresh Pattern
                }
            });
        }

        // Return the size of dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            // Sets how many thumbnails the horizontal list can show and bind.
            return mDataSet.length;
        }
    }
}
