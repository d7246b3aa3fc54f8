package com.quavofen.blackpinklockscreen.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import java.io.FileOutputStream;

/**
 * Crop screen with no layout. It cuts the largest centred aspectX:aspectY region from the picture
 * at "image-path", writes it back to that same file, and returns the path as the success signal.
 */
public class CropImage extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String path = intent.getStringExtra("image-path");
        // A missing or zero ratio falls back to 1:1.
        int aspectX = intent.getIntExtra("aspectX", 0);
        int aspectY = intent.getIntExtra("aspectY", 0);
        if (aspectX <= 0 || aspectY <= 0) {
            aspectX = 1;
            aspectY = 1;
        }
        int result = RESULT_CANCELED;
        try {
            // decodeFile returns null for a missing or undecodable file.
            Bitmap source = path == null ? null : BitmapFactory.decodeFile(path);
            if (source != null) {
                int width = source.getWidth();
                int height = source.getHeight();
                // Too wide keeps the full height; otherwise the full width is kept.
                if (width * aspectY > height * aspectX) {
                    width = height * aspectX / aspectY;
                } else {
                    height = width * aspectY / aspectX;
                }
                Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2,
                        (source.getHeight() - height) / 2, width, height);
                try (FileOutputStream out = new FileOutputStream(path)) {
                    cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
                result = RESULT_OK;
            }
        } catch (Exception e) {
            Log.e("CropImage", "" + e);
        }
        if (result == RESULT_OK) {
            setResult(RESULT_OK, new Intent().putExtra("image-path", path));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
