package com.quavofen.blackpinklockscreen.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.quavofen.blackpinklockscreen.R;
import com.quavofen.blackpinklockscreen.adapter.ImageGridAdapterAppWallpaper;
import com.quavofen.blackpinklockscreen.util.AppConst;
import com.quavofen.blackpinklockscreen.util.Utils;

/**
 * Grid of the app's wallpapers; a tap stores that wallpaper for the lock screen and closes.
 */
public class SelectAppWallpaperActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_grid);
        GridView gridWallpaper = findViewById(R.id.gridWallpaper);
        // Three cells a row, each a third of the screen wide and one and a half times as tall.
        int w = getResources().getDisplayMetrics().widthPixels / 3;
        gridWallpaper.setAdapter(new ImageGridAdapterAppWallpaper(this, AppConst.arrPics, w, (int) (w * 1.5)));
        gridWallpaper.setOnItemClickListener((parent, view, position, id) -> {
            storeWallpaper(this, position);
            Toast.makeText(this, "Wallpaper set", Toast.LENGTH_SHORT).show();
            onBackPressed();
        });
    }

    /**
     * Stores wallpaper arrPics[position] as Base64 under "set_bit_wallpaper_all", where the lock
     * screen and the lock style preview read it.
     */
    static void storeWallpaper(AppCompatActivity activity, int position) {
        Utils.setPref(activity, "set_bit_wallpaper_all", DesignGridPhotoPasswordActivity.encodeTobase64(
                BitmapFactory.decodeResource(activity.getResources(), AppConst.arrPics[position])));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
