/*
 * Lets the user put a photo on each of nine passcode tiles, cut to a chosen shape, and stores
 * every photo as a Base64 PNG string in preferences. Tapping a tile (onCodeClick) records its
 * ImageView and its pair of preference keys in selectedImgView, prefShaped and prefOri. A granted
 * permission with code 200 then opens the gallery, the picked image is copied to mFileTemp,
 * CropImage edits it, and onActivityResult masks the result and saves both the original and the
 * shaped copy. Picking a shape in the horizontal list saves it and runs doBack, which re-masks
 * every stored original off the UI thread before setPhotoShape reloads all tiles.
 */
package com.quavofen.blackpinklockscreen.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.quavofen.blackpinklockscreen.R;
import com.quavofen.blackpinklockscreen.util.AppConst;
import com.quavofen.blackpinklockscreen.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DesignPPasscodePasswordActivity extends RuntimePermissionsActivity {
    /**
     * The picked image is copied to a file with this name, CropImage receives its path, and the
     * file is decoded again once cropping returns.
     */
    public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
    /**
     * Both request codes tell onActivityResult which of the two launched screens is answering.
     */
    public static final int REQUEST_CODE_GALLERY = 0x0;
    public static final int REQUEST_CODE_CROP_IMAGE = 0x3;
    RelativeLayout relViewPPEdit;
    RelativeLayout relViewPPShape;
    RelativeLayout relPasscodeView;
    ImageView imgBack, imgPPDone, imgPPEdit, imgPPShapeDone;
    /**
     * The tile that the next crop result is written to; onCodeClick sets it and it stays null
     * until a tile is tapped.
     */
    ImageView selectedImgView = null;
    /**
     * The preference keys of the tapped tile: prefShaped holds the masked image that is shown, and
     * prefOri holds the unmasked crop that doBack re-cuts later.
     */
    String prefShaped = null, prefOri = null;
    /**
     * The drawable id of the shape last tapped in the adapter; doBack masks with this value, not
     * with the stored preference.
     */
    int selectedShape = 0;
    RelativeLayout relCode0, relCode1, relCode2, relCode3, relCode4, relCode5, relCode6, relCode7, relCode8;
    /**
     * The progress dialog that dlg_Set_Shape creates and doBack.onPostExecute dismisses.
     */
    Dialog dialog;
    /**
     * Set once in onCreate, to external storage when it is mounted and to app-private storage
     * otherwise.
     */
    private File mFileTemp;
    //Banner
    LinearLayout rl_bottom;
    private AdView adView;
    public static final String TAG = "Tag";
    /**
     * Reverses encodeTobase64; BitmapFactory returns null when the decoded bytes are not an image.
     */
    public static Bitmap decodeBase64(String input) {
        // Base64.DEFAULT is the same flag encodeTobase64 writes with.
        byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
    }
    /**
     * Copies in 1024-byte chunks until read returns -1; it closes neither stream, so the caller
     * owns both.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    /**
     * PNG is lossless, so the quality of 100 has no effect, and PNG keeps the transparent areas
     * outside a mask shape.
     */
    public static String encodeTobase64(Bitmap image) {
        ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOS);
        return Base64.encodeToString(byteArrayOS.toByteArray(), Base64.DEFAULT);
    }

    private void loadBanner() {
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

    /**
     * Converts the screen width from pixels to dp for the adaptive banner; for example, 1080 px at
     * density 3.0 gives an adWidth of 360.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_design_ppasscode_password);
        // The banner is built only when the isAdVisible resource is true, and any failure here is
        // printed so the rest of the screen still sets up.
        if (getResources().getBoolean(R.bool.isAdVisible)) {
            try {
                rl_bottom = findViewById(R.id.rl_bottom);
                adView = new AdView(this);
                adView.setAdUnitId(getString(R.string.BANNER_AD_PUB_ID));
                rl_bottom.addView(adView);
                loadBanner();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        imgBack = findViewById(R.id.imgBack);
        imgPPDone = findViewById(R.id.imgPPasscodeDone);
        imgPPEdit = findViewById(R.id.imgPPasscodeEdit);
        imgPPShapeDone = findViewById(R.id.imgPPasscodeShapeDone);

        relViewPPEdit = findViewById(R.id.relViewPPasscodeEdit);
        relViewPPShape = findViewById(R.id.relViewPPasscodeShape);
        RecyclerView rcyviewShapes = findViewById(R.id.rcyviewPPasscodeShape);
        relPasscodeView = findViewById(R.id.relPasscodeView);

        relCode0 = findViewById(R.id.relCode_0);
        relCode1 = findViewById(R.id.relCode_1);
        relCode2 = findViewById(R.id.relCode_2);
        relCode3 = findViewById(R.id.relCode_3);
        relCode4 = findViewById(R.id.relCode_4);
        relCode5 = findViewById(R.id.relCode_5);
        relCode6 = findViewById(R.id.relCode_6);
        relCode7 = findViewById(R.id.relCode_7);
        relCode8 = findViewById(R.id.relCode_8);

        rcyviewShapes.setLayoutManager(
                new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The shape list reads the same AppConst.arrLoveShapes array that onBindViewHolder
        // indexes, so each position maps to one shape drawable.
        rcyviewShapes.setAdapter(new ShapesAdapter(this, AppConst.arrLoveShapes));

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Finishing after starting PasswordPPasscodeActivity keeps this screen off the back stack.
        imgPPDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), PasswordPPasscodeActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                finish();
            }
        });
        // The edit panel and the shape panel take turns: the handler here and the one below each
        // show one panel and hide the other.
        imgPPShapeDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                relViewPPShape.setVisibility(View.GONE);
                relViewPPEdit.setVisibility(View.VISIBLE);
            }
        });
        imgPPEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                relViewPPShape.setVisibility(View.VISIBLE);
                relViewPPEdit.setVisibility(View.GONE);
            }
        });
        // The listener stays registered, so it runs on every layout pass. It makes the grid square
        // and sizes the tiles from the measured width. For example, a width of 1000 gives relCode0
        // 350 px, and every other tile gets 350 * 2 / 3 = 233 px after integer division.
        relPasscodeView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                relPasscodeView.getLayoutParams().height = relPasscodeView.getMeasuredWidth();
                ViewGroup.LayoutParams params = relCode0.getLayoutParams();
                // The arithmetic is done in double and then truncated, so 35% of 999 is 349.65,
                // which becomes 349.
                int width = (int) (relPasscodeView.getMeasuredWidth() * 3.5 / 10);
                relCode0.getLayoutParams().width = width;
                params.height = width;

                Log.e(TAG, "width =  " + relPasscodeView.getMeasuredWidth());
                Log.e(TAG, "height =  " + relPasscodeView.getMeasuredHeight());

                int newWidth = width * 2 / 3;
                relCode1.getLayoutParams().height = newWidth;
                relCode2.getLayoutParams().height = newWidth;
                relCode3.getLayoutParams().height = newWidth;

                relCode4.getLayoutParams().height = newWidth;
                relCode5.getLayoutParams().height = newWidth;
                relCode6.getLayoutParams().height = newWidth;

                relCode7.getLayoutParams().height = newWidth;
                relCode8.getLayoutParams().height = newWidth;

                relCode1.getLayoutParams().width = newWidth;
                relCode2.getLayoutParams().width = newWidth;
                relCode3.getLayoutParams().width = newWidth;

                relCode4.getLayoutParams().width = newWidth;
                relCode5.getLayoutParams().width = newWidth;
                relCode6.getLayoutParams().width = newWidth;

                relCode7.getLayoutParams().width = newWidth;
                relCode8.getLayoutParams().width = newWidth;
            }
        });
        // Tiles are filled from preferences at once, before any photo is picked.
        setPhotoShape();
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            mFileTemp = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
        } else {
            mFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode) {
        // Only request code 200 leads to the gallery; other granted codes are ignored.
        if (requestCode == 200) {
            openGallery();
        }
    }

    private void openGallery() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);
    }

    /**
     * Passes the temp file path with a square 4:4 aspect and the scale flag, and the result comes
     * back under REQUEST_CODE_CROP_IMAGE.
     */
    private void startCropImage() {
        Intent intent = new Intent(DesignPPasscodePasswordActivity.this, CropImage.class);
        intent.putExtra("image-path", mFileTemp.getPath());
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 4);
        intent.putExtra("aspectY", 4);
        startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
    }

    /**
     * Returns a bitmap the size of the mask drawable. The source is stretched to that size without
     * keeping its aspect, then DST_IN keeps each photo pixel only as far as the mask pixel is
     * opaque. A white layer cut by the same mask is drawn underneath, so see-through parts of the
     * photo inside the shape show white, while the area outside the shape stays transparent.
     */
    public Bitmap makeMaskImage(Bitmap src, int imgResource) {
        Bitmap mask = BitmapFactory.decodeResource(getResources(), imgResource);
        Bitmap masked = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
        Bitmap scaleBitmap = Bitmap.createScaledBitmap(src, mask.getWidth(), mask.getHeight(), false);
        Canvas mCanvas = new Canvas(masked);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        mCanvas.drawBitmap(scaleBitmap, 0, 0, null);
        mCanvas.drawBitmap(mask, 0, 0, paint);
        // White background cut to the shape, with the masked photo drawn over it
        Bitmap result = Bitmap.createBitmap(masked.getWidth(), masked.getHeight(), Bitmap.Config.ARGB_8888);
        Bitmap white = Bitmap.createBitmap(result.getWidth(), result.getHeight(), Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        Bitmap whiteMask = Bitmap.createBitmap(white.getWidth(), white.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas layerCanvas = new Canvas(whiteMask);
        layerCanvas.drawBitmap(white, 0, 0, null);
        layerCanvas.drawBitmap(Bitmap.createScaledBitmap(mask, white.getWidth(), white.getHeight(), false), 0, 0, paint);
        paint.setXfermode(null);
        Canvas resultCanvas = new Canvas(result);
        resultCanvas.drawBitmap(whiteMask, 0, 0, null);
        resultCanvas.drawBitmap(masked, 0, 0, null);
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results return early, and in that case super.onActivityResult is not
        // called.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_GALLERY:
                // The picked content is copied into mFileTemp, and both streams are closed before
                // startCropImage so the file is fully written when CropImage reads it. Any error
                // is logged and no crop starts.
                try (InputStream inputStream = getContentResolver().openInputStream(data.getData());
                     FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp)) {
                    copyStream(inputStream, fileOutputStream);
                    fileOutputStream.close();
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    startCropImage();
                } catch (Exception e) {
                    Log.e(TAG, "Error while creating temp file", e);
                }
                break;
            case REQUEST_CODE_CROP_IMAGE:
                // The returned path only signals that a crop came back; the image itself is
                // decoded from mFileTemp.
                String path = data.getStringExtra("image-path");
                if (path == null) {
                    return;
                }
                Bitmap bitmap = BitmapFactory.decodeFile(mFileTemp.getPath());
                try {
                    // The uncropped-to-shape original is kept under prefOri so doBack can re-cut
                    // it when the shape changes. prefShaped holds the shaped copy that setPhotoShape
                    // shows.
                    Utils.setPref(this, prefOri, encodeTobase64(bitmap));
                    selectedImgView.setImageBitmap(makeMaskImage(bitmap, Utils.getPref(this, "set_ppasscode_shape", R.drawable.photo_shape_1)));
                    Utils.setPref(this, prefShaped, encodeTobase64(makeMaskImage(bitmap, Utils.getPref(this, "set_ppasscode_shape", R.drawable.photo_shape_1))));
                } catch (Exception | OutOfMemoryError e) {
                    e.printStackTrace();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Dims the tapped tile to half alpha for 100 ms as touch feedback. The digit in each key must
     * match the tile's index in AppConst.arrImgPPasscode, because setPhotoShape and doBack rebuild
     * the keys from that index.
     */
    public void onCodeClick(final View v) {
        v.setAlpha(0.5f);
        switch (v.getId()) {
            case R.id.relCode_0: {
                selectedImgView = findViewById(R.id.imgPPasscode_0);
                prefShaped = "set_ppasscode_0";
                prefOri = "set_ppasscode_ori_0";
                break;
            }
            case R.id.relCode_1: {
                selectedImgView = findViewById(R.id.imgPPasscode_1);
                prefShaped = "set_ppasscode_1";
                prefOri = "set_ppasscode_ori_1";
                break;
            }
            case R.id.relCode_2: {
                selectedImgView = findViewById(R.id.imgPPasscode_2);
                prefShaped = "set_ppasscode_2";
                prefOri = "set_ppasscode_ori_2";
                break;
            }
            case R.id.relCode_3: {
                selectedImgView = findViewById(R.id.imgPPasscode_3);
                prefShaped = "set_ppasscode_3";
                prefOri = "set_ppasscode_ori_3";
                break;
            }
            case R.id.relCode_4: {
                selectedImgView = findViewById(R.id.imgPPasscode_4);
                prefShaped = "set_ppasscode_4";
                prefOri = "set_ppasscode_ori_4";
                break;
            }
            case R.id.relCode_5: {
                selectedImgView = findViewById(R.id.imgPPasscode_5);
                prefShaped = "set_ppasscode_5";
                prefOri = "set_ppasscode_ori_5";
                break;
            }
            case R.id.relCode_6: {
                selectedImgView = findViewById(R.id.imgPPasscode_6);
                prefShaped = "set_ppasscode_6";
                prefOri = "set_ppasscode_ori_6";
                break;
            }
            case R.id.relCode_7: {
                selectedImgView = findViewById(R.id.imgPPasscode_7);
                prefShaped = "set_ppasscode_7";
                prefOri = "set_ppasscode_ori_7";
                break;
            }
            case R.id.relCode_8: {
                selectedImgView = findViewById(R.id.imgPPasscode_8);
                prefShaped = "set_ppasscode_8";
                prefOri = "set_ppasscode_ori_8";
                break;
            }
        }
        // An unknown view id matches no case and leaves the previous selection in place, so the
        // next crop is written to that tile.
        startGallaryCheck();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                v.setAlpha(1f);
            }
        }, 100);
    }

    /**
     * Builds a new borderless, titleless progress dialog on each call and replaces the dialog
     * field; errors are only logged.
     */
    private void dlg_Set_Shape() {
        try {
            dialog = new Dialog(this, R.style.Dialog_No_Border);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dlg_progress);
            dialog.show();
        } catch (Exception e) {
            Log.e(TAG, "" + e);
        }
    }

    /**
     * For each tile, shows the stored shaped image if one exists, or else the plain shape drawable
     * as a placeholder.
     */
    public void setPhotoShape() {
        for (int i = 0; i < AppConst.arrImgPPasscode.length; i++) {
            ImageView imgView = findViewById(AppConst.arrImgPPasscode[i]);
            if (Utils.getPref(this, "set_ppasscode_" + i, null) != null) {
                imgView.setImageBitmap(decodeBase64(Utils.getPref(this, "set_ppasscode_" + i, null)));
            } else {
                imgView.setImageResource(Utils.getPref(this, "set_ppasscode_shape", R.drawable.photo_shape_1));
            }
        }
    }

    /**
     * A denied permission does nothing, so the tile keeps its current image.
     */
    @Override
    public void onPermissionsDenied(int requestCode) {
    }

    /**
     * The right-slide animation is the reverse of the left-slide used when moving on to
     * PasswordPPasscodeActivity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Lists the shape drawables as a horizontal strip; getItemCount uses mDataSet while binding
     * indexes AppConst.arrLoveShapes, which is the same array given in onCreate.
     */
    public class ShapesAdapter extends RecyclerView.Adapter<ShapesAdapter.ViewHolder> {
        private Integer[] mDataSet;
        private Context mContext;

        public ShapesAdapter(Context context, Integer[] dataSet) {
            mContext = context;
            mDataSet = dataSet;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            View view = inflater.inflate(R.layout.row_pattern_shape_recycleview, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            holder.imgView.setImageResource(AppConst.arrLoveShapes[position]);
            holder.imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // selectedShape must be set before doBack runs, because doInBackground reads the field
                    // rather than the pref.
                    selectedShape = AppConst.arrLoveShapes[position];
                    // Tapping the shape that is already stored does nothing, which avoids a
                    // re-mask of every photo.
                    if (Utils.getPref(DesignPPasscodePasswordActivity.this, "set_ppasscode_shape", R.drawable.photo_shape_1) != selectedShape) {
                        try {
                            Utils.setPref(DesignPPasscodePasswordActivity.this, "set_ppasscode_shape", selectedShape);
                            // The shape preference is saved first, so a photo cropped later is
                            // masked with the new shape too.
                            new doBack().execute();
                        } catch (Exception | OutOfMemoryError ignored) {
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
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
     * Re-masks every stored photo off the UI thread with the shape in selectedShape, showing the progress
     * dialog until the views are refreshed.
     */
    private class doBack extends AsyncTask<Void, Void, Void> {
        /**
         * No arguments are needed, because the task reads selectedShape and the preferences
         * directly from the enclosing activity.
         */
        public doBack() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is shown on the UI thread before any background work begins.
            dlg_Set_Shape();
        }

        @Override
        protected Void doInBackground(Void... args) {
            // Only tiles with a stored original are re-masked, and their shaped key is
            // overwritten; tiles with no photo are left alone.
            for (int i = 0; i < AppConst.arrImgPPasscode.length; i++) {
                if (Utils.getPref(DesignPPasscodePasswordActivity.this, "set_ppasscode_ori_" + i, null) != null) {
                    Bitmap bitmap = makeMaskImage(decodeBase64(Utils.getPref(DesignPPasscodePasswordActivity.this, "set_ppasscode_ori_" + i, null)), selectedShape);
                    Utils.setPref(DesignPPasscodePasswordActivity.this, "set_ppasscode_" + i, encodeTobase64(bitmap));
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Back on the UI thread, the tiles are reloaded from the updated preferences before
            // the progress dialog is closed.
            setPhotoShape();
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

}
