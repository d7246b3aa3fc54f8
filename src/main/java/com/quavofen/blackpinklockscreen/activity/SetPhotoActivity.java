/*
 * Shows the app wallpapers in a three-column grid. A tap marks the cell, stores that wallpaper in
 * the prefs and opens LockStylePreviewActivity with a left push.
 */
package com.quavofen.blackpinklockscreen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import com.quavofen.blackpinklockscreen.R;
import com.quavofen.blackpinklockscreen.adapter.ImageGridAdapter;
import com.quavofen.blackpinklockscreen.util.AppConst;

/**
 * Lock style: a tap checks a wallpaper, stores it and opens the preview where its blur is set.
 */
public class SetPhotoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_grid);
        GridView gridWallpaper = findViewById(R.id.gridWallpaper);
        // On a screen 1080 px wide, each cell is 360 by 540.
        int w = getResources().getDisplayMetrics().widthPixels / 3;
        ImageGridAdapter adapter = new ImageGridAdapter(this, AppConst.arrPics, w, (int) (w * 1.5));
        gridWallpaper.setAdapter(adapter);
        gridWallpaper.setOnItemClickListener((parent, view, position, id) -> {
            adapter.setSelectedPosition(position);
            // Redraws the grid so the mark moves to the tapped cell.
            adapter.notifyDataSetChanged();
            // The wallpaper is stored before the preview starts, so the preview reads the new one.
            SelectAppWallpaperActivity.storeWallpaper(this, position);
            startActivity(new Intent(this, LockStylePreviewActivity.class));
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
