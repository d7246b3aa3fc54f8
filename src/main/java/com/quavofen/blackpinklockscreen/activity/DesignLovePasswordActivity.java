/*
 * Lets the user build a ten-cell heart-shaped passcode screen in which each digit cell shows a
 * photo cut to a chosen shape. Tapping a cell records its image view and its two preference keys,
 * then calls startGallaryCheck; a permission grant with request code 200 opens the gallery. The
 * picked image is copied to one temp file and sent to CropImage. On return, the raw crop and a
 * masked copy are stored as Base64 PNG strings. Picking a different shape stores it and runs a
 * background task that re-masks every stored original and then redraws all cells through
 * setPhotoShape.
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
import android.os.Build;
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

/**
 * Overrides the onPermissionsGranted and onPermissionsDenied callbacks of
 * RuntimePermissionsActivity, and reacts only to request code 200.
 */
public class DesignLovePasswordActivity extends RuntimePermissionsActivity {

    //Ad
    private AdView adView;



    /**
     * Progress dialog created by dlg_Set_Shape when the re-mask task starts and dismissed when it
     * finishes.
     */
    Dialog dialog;
    ImageView imgBack;
    ImageView imgLoveDone;
    ImageView imgLoveEdit;
    ImageView imgLoveShapeDone;
    /**
     * The two click handlers below always show one of these panels and hide the other, switching
     * between the edit toolbar and the shape picker.
     */
    RelativeLayout relViewLoveEdit;
    RelativeLayout relViewLoveShape;
    RelativeLayout relLoveView;
    /**
     * The ten digit cells; their ids are the values onCodeClick switches on, and the global layout
     * listener resizes and repositions them.
     */
    RelativeLayout relCode0;
    RelativeLayout relCode1;
    RelativeLayout relCode2;
    RelativeLayout relCode3;
    RelativeLayout relCode4;
    RelativeLayout relCode5;
    RelativeLayout relCode6;
    RelativeLayout relCode7;
    RelativeLayout relCode8;
    RelativeLayout relCode9;

    /**
     * One temp file shared by every cell: gallery bytes are copied here, its path goes to the crop
     * screen, and it is decoded after cropping, so each pick overwrites the last.
     */
    private File mFileTemp;
    public final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
    /**
     * These two codes tell the gallery result from the crop result in onActivityResult.
     */
    public final int REQUEST_CODE_GALLERY = 0x0;
    public final int REQUEST_CODE_CROP_IMAGE = 0x3;
    public final String TAG = "Tag";
    /**
     * Null until a cell is tapped; the crop branch of onActivityResult reads all three to know
     * which view and which keys the new image belongs to.
     */
    ImageView selectedImgView = null;
    String prefShaped = null;
    String prefOri = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_design_love_password);

        // Uses the external storage root when it is mounted, and otherwise falls back to the app's
        // internal files directory.
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            mFileTemp = new File(Environment.getExternalStorageDirectory(),
                    TEMP_PHOTO_FILE_NAME);
        } else {
            mFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);
        }

        // The ad setup is wrapped in a try so that a failure there only prints a trace and the
        // rest of onCreate still runs.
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
        imgLoveDone = findViewById(R.id.imgLoveDone);
        imgLoveEdit = findViewById(R.id.imgLoveEdit);
        imgLoveShapeDone = findViewById(R.id.imgLoveShapeDone);
        relViewLoveEdit = findViewById(R.id.relViewLoveEdit);
        relViewLoveShape = findViewById(R.id.relViewLoveShape);
        RecyclerView recyclerView = findViewById(R.id.rcyviewLoveShape);
        relLoveView = findViewById(R.id.relLovePasscodeView);
        relCode0 = findViewById(R.id.relLoveCode_0);
        relCode1 = findViewById(R.id.relLoveCode_1);
        relCode2 = findViewById(R.id.relLoveCode_2);
        relCode3 = findViewById(R.id.relLoveCode_3);
        relCode4 = findViewById(R.id.relLoveCode_4);
        relCode5 = findViewById(R.id.relLoveCode_5);
        relCode6 = findViewById(R.id.relLoveCode_6);
        relCode7 = findViewById(R.id.relLoveCode_7);
        relCode8 = findViewById(R.id.relLoveCode_8);
        relCode9 = findViewById(R.id.relLoveCode_9);

        // Horizontal strip of shape thumbnails taken from AppConst.arrLoveShapes; tapping one
        // starts a re-mask, as set in ShapesAdapter.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new ShapesAdapter(this, AppConst.arrLoveShapes));

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Finishing after the forward transition means Back from PasswordLoveActivity does not
        // return to this editor.
        imgLoveDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), PasswordLoveActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                finish();
            }
        });

        imgLoveShapeDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relViewLoveShape.setVisibility(View.GONE);
                relViewLoveEdit.setVisibility(View.VISIBLE);
            }
        });

        imgLoveEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relViewLoveShape.setVisibility(View.VISIBLE);
                relViewLoveEdit.setVisibility(View.GONE);
            }
        });

        // This computes all cell sizes from the measured width on the first global layout pass, so
        // sizes follow the container rather than fixed dimensions in the layout file. The new
        // params ask for another layout, so the listener removes itself or it would run without end.
        relLoveView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                relLoveView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int loveViewWidth = relLoveView.getMeasuredWidth();

                // Every cell size and offset derives from one unit, two elevenths of the
                // container's measured width. A width of 1100 px gives cellSize 200, margin -50,
                // margin_ex 150, marginPadding 10 and a container height of 880.
                int cellSize = loveViewWidth * 2 / 11;
                int margin = -(cellSize / 4);
                int margin_ex = (int) (0.75 * cellSize);
                // A small gap between stacked rows; for cellSize 200 it is 10 px.
                int marginPadding = cellSize / 20;

                ViewGroup.LayoutParams lp_relLoveView = relLoveView.getLayoutParams();
                lp_relLoveView.height = (int) (4.4 * cellSize);
                ViewGroup.LayoutParams lp_relCode0 = relCode0.getLayoutParams();
                // Width is set through getLayoutParams() and height through the local alias, but
                // both point to the same params object. Cells other than 5 get new params further
                // down, so cell 5 is the only one that keeps this resize together with its
                // layout-file rules, and it anchors the rest.
                relCode0.getLayoutParams().width = cellSize;
                lp_relCode0.height = cellSize;
                ViewGroup.LayoutParams lp_relCode1 = relCode1.getLayoutParams();
                relCode1.getLayoutParams().width = cellSize;
                lp_relCode1.height = cellSize;
                ViewGroup.LayoutParams lp_relCode2 = relCode2.getLayoutParams();
                relCode2.getLayoutParams().width = cellSize;
                lp_relCode2.height = cellSize;
                ViewGroup.LayoutParams lp_relCode3 = relCode3.getLayoutParams();
                relCode3.getLayoutParams().width = cellSize;
                lp_relCode3.height = cellSize;
                ViewGroup.LayoutParams lp_relCode4 = relCode4.getLayoutParams();
                relCode4.getLayoutParams().width = cellSize;
                lp_relCode4.height = cellSize;
                ViewGroup.LayoutParams lp_relCode5 = relCode5.getLayoutParams();
                relCode5.getLayoutParams().width = cellSize;
                lp_relCode5.height = cellSize;
                ViewGroup.LayoutParams lp_relCode6 = relCode6.getLayoutParams();
                relCode6.getLayoutParams().width = cellSize;
                lp_relCode6.height = cellSize;
                ViewGroup.LayoutParams lp_relCode7 = relCode7.getLayoutParams();
                relCode7.getLayoutParams().width = cellSize;
                lp_relCode7.height = cellSize;
                ViewGroup.LayoutParams lp_relCode8 = relCode8.getLayoutParams();
                relCode8.getLayoutParams().width = cellSize;
                lp_relCode8.height = cellSize;
                ViewGroup.LayoutParams lp_relCode9 = relCode9.getLayoutParams();
                relCode9.getLayoutParams().width = cellSize;
                lp_relCode9.height = cellSize;

                // Cells 6 and 4 flank cell 5: each is pulled a quarter cell toward it by the
                // negative side margin and lifted 0.75 cell from the container bottom (150 px for
                // cellSize 200).
                RelativeLayout.LayoutParams relparam6 = new RelativeLayout.LayoutParams(cellSize, cellSize);
                relparam6.setMargins(0, 0, margin, margin_ex);
                relparam6.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                relparam6.addRule(RelativeLayout.LEFT_OF, R.id.relLoveCode_5);
                relCode6.setLayoutParams(relparam6);

                RelativeLayout.LayoutParams relparam4 = new RelativeLayout.LayoutParams(cellSize, cellSize);
                relparam4.setMargins(margin, 0, 0, margin_ex);
                relparam4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                relparam4.addRule(RelativeLayout.RIGHT_OF, R.id.relLoveCode_5);
                relCode4.setLayoutParams(relparam4);

                // With an ABOVE rule, a negative bottom margin pulls the view down over its
                // anchor. Cells 7 and 3 therefore step diagonally outward from 6 and 4 and overlap
                // them by a quarter cell on both axes (50 px for cellSize 200).
                RelativeLayout.LayoutParams relparam7 = new RelativeLayout.LayoutParams(cellSize, cellSize);
                relparam7.setMargins(0, 0, margin, margin);
                relparam7.addRule(RelativeLayout.ABOVE, R.id.relLoveCode_6);
                relparam7.addRule(RelativeLayout.LEFT_OF, R.id.relLoveCode_6);
                relCode7.setLayoutParams(relparam7);

                RelativeLayout.LayoutParams relparam3 = new RelativeLayout.LayoutParams(cellSize, cellSize);
                relparam3.setMargins(margin, 0, 0, margin);
                relparam3.addRule(RelativeLayout.ABOVE, R.id.relLoveCode_4);
                relparam3.addRule(RelativeLayout.RIGHT_OF, R.id.relLoveCode_4);
                relCode3.setLayoutParams(relparam3);

                // Cell 8 sits above 7 with a 10 px gap for cellSize 200 and is shifted a quarter
                // cell outward. ALIGN_START exists only from API 17, so it is added behind the
                // version check.
                RelativeLayout.LayoutParams relparam8 = new RelativeLayout.LayoutParams(cellSize, cellSize);
                relparam8.setMargins(margin, 0, 0, marginPadding);
                relparam8.addRule(RelativeLayout.ABOVE, R.id.relLoveCode_7);
                relparam8.addRule(RelativeLayout.ALIGN_LEFT, R.id.relLoveCode_7);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    relparam8.addRule(RelativeLayout.ALIGN_START, R.id.relLoveCode_7);
                }
                relCode8.setLayoutParams(relparam8);

                RelativeLayout.LayoutParams relparam2 = new RelativeLayout.LayoutParams(cellSize, cellSize);
                // Mirrors cell 8 on the right side, using a positive quarter-cell left margin and
                // anchoring to cell 3 by its right edge.
                relparam2.setMargins(cellSize / 4, 0, 0, marginPadding);
                relparam2.addRule(RelativeLayout.ABOVE, R.id.relLoveCode_3);
                relparam2.addRule(RelativeLayout.ALIGN_RIGHT, R.id.relLoveCode_3);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    relparam2.addRule(RelativeLayout.ALIGN_START, R.id.relLoveCode_3);
                }
                relCode2.setLayoutParams(relparam2);

                // Cell 9 steps up and to the right of 8 with the same quarter-cell overlap that 7
                // and 3 use.
                RelativeLayout.LayoutParams relparam9 = new RelativeLayout.LayoutParams(cellSize, cellSize);
                relparam9.setMargins(margin, 0, 0, margin);
                relparam9.addRule(RelativeLayout.ABOVE, R.id.relLoveCode_8);
                relparam9.addRule(RelativeLayout.RIGHT_OF, R.id.relLoveCode_8);
                relCode9.setLayoutParams(relparam9);

                RelativeLayout.LayoutParams relparam1 = new RelativeLayout.LayoutParams(cellSize, cellSize);
                // Cell 1 overlaps cell 2 by half a cell horizontally, twice the usual amount: for
                // cellSize 200 its right edge lands 100 px inside the left edge of 2.
                int margin_right = -(cellSize / 2);
                relparam1.setMargins(0, 0, margin_right, margin);
                relparam1.addRule(RelativeLayout.ABOVE, R.id.relLoveCode_2);
                relparam1.addRule(RelativeLayout.LEFT_OF, R.id.relLoveCode_2);
                relCode1.setLayoutParams(relparam1);

                RelativeLayout.LayoutParams relparam = new RelativeLayout.LayoutParams(cellSize, cellSize);
                // Cell 0 is centered under cell 9 and raised a third of a cell into 9's row by
                // integer division: -66 px for cellSize 200.
                int margin_relheight = -(cellSize / 3);
                relparam.setMargins(0, margin_relheight, 0, 0);
                relparam.addRule(RelativeLayout.BELOW, R.id.relLoveCode_9);
                relparam.addRule(RelativeLayout.CENTER_HORIZONTAL);
                relCode0.setLayoutParams(relparam);
            }
        });

        setPhotoShape();
    }

    /**
     * The imgBack handler also calls this, so both paths play the reverse slide animation.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Dims the tapped cell to half alpha and restores it after 100 ms. It maps the cell id to its
     * image view and to a key pair: "set_love_code_N" for the masked image and
     * "set_love_code_ori_N" for the original. For any other id the previous selection stays
     * unchanged, but the gallery check still runs.
     */
    public void onCodeClick(final View v) {
        v.setAlpha(0.5f);
        switch (v.getId()) {
            case R.id.relLoveCode_0:
                selectedImgView = findViewById(R.id.imgLoveCode_0);
                prefShaped = "set_love_code_0";
                prefOri = "set_love_code_ori_0";
                break;
            case R.id.relLoveCode_1:
                selectedImgView = findViewById(R.id.imgLoveCode_1);
                prefShaped = "set_love_code_1";
                prefOri = "set_love_code_ori_1";
                break;
            case R.id.relLoveCode_2:
                selectedImgView = findViewById(R.id.imgLoveCode_2);
                prefShaped = "set_love_code_2";
                prefOri = "set_love_code_ori_2";
                break;
            case R.id.relLoveCode_3:
                selectedImgView = findViewById(R.id.imgLoveCode_3);
                prefShaped = "set_love_code_3";
                prefOri = "set_love_code_ori_3";
                break;
            case R.id.relLoveCode_4:
                selectedImgView = findViewById(R.id.imgLoveCode_4);
                prefShaped = "set_love_code_4";
                prefOri = "set_love_code_ori_4";
                break;
            case R.id.relLoveCode_5:
                selectedImgView = findViewById(R.id.imgLoveCode_5);
                prefShaped = "set_love_code_5";
                prefOri = "set_love_code_ori_5";
                break;
            case R.id.relLoveCode_6:
                selectedImgView = findViewById(R.id.imgLoveCode_6);
                prefShaped = "set_love_code_6";
                prefOri = "set_love_code_ori_6";
                break;
            case R.id.relLoveCode_7:
                selectedImgView = findViewById(R.id.imgLoveCode_7);
                prefShaped = "set_love_code_7";
                prefOri = "set_love_code_ori_7";
                break;
            case R.id.relLoveCode_8:
                selectedImgView = findViewById(R.id.imgLoveCode_8);
                prefShaped = "set_love_code_8";
                prefOri = "set_love_code_ori_8";
                break;
            case R.id.relLoveCode_9:
                selectedImgView = findViewById(R.id.imgLoveCode_9);
                prefShaped = "set_love_code_9";
                prefOri = "set_love_code_ori_9";
                break;
        }

        // The selection fields are set before this call so that the later crop result can find its
        // target cell.
        startGallaryCheck();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                v.setAlpha(1.0f);
            }
        }, 100);

    }

    @Override
    public void onPermissionsGranted(int requestCode) {
        // Only code 200 opens the gallery; any other code, and a denial, do nothing.
        if (requestCode == 200) {
            openGallery();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode) {
    }

    /**
     * Picks any image type; the chosen item comes back under REQUEST_CODE_GALLERY as a content
     * Uri.
     */
    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_CODE_GALLERY);
    }

    /**
     * Sends the temp file path to CropImage with a 4-by-4 aspect, a 1:1 ratio, and the result
     * comes back under REQUEST_CODE_CROP_IMAGE.
     */
    private void startCropImage() {
        Intent intent = new Intent(this, CropImage.class);
        intent.putExtra("image-path", mFileTemp.getPath());
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 4);
        intent.putExtra("aspectY", 4);
        startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
    }

    /**
     * decodeByteArray returns null when the bytes are not a decodable image.
     */
    public static Bitmap decodeBase64(String input) {
        byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
    }

    /**
     * Copies in 1 KB chunks until read returns -1; empty input writes nothing. Neither stream is
     * closed here, so the caller owns both.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];
        while (true) {
            int read = input.read(buffer);
            if (read == -1) {
                return;
            }
            output.write(buffer, 0, read);
        }
    }

    /**
     * PNG is lossless, so the quality value of 100 has no effect. The DEFAULT flag matches the one
     * decodeBase64 uses, so strings stored by this method decode there.
     */
    public static String encodeTobase64(Bitmap image) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        return Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
    }

    /**
     * The output always takes the mask resource's size. The source is stretched to that size
     * without keeping its aspect ratio and without filtering. Drawing the mask with DST_IN keeps
     * photo pixels only where the mask has alpha, so the photo takes the shape's outline. A white
     * copy of the same outline is then drawn beneath the masked photo.
     */
    public Bitmap makeMaskImage(Bitmap src, int img) {
        Bitmap mask = BitmapFactory.decodeResource(getResources(), img);
        Bitmap result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
        Bitmap scaledSrc = Bitmap.createScaledBitmap(src, mask.getWidth(), mask.getHeight(), false);
        Canvas mCanvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        mCanvas.drawBitmap(scaledSrc, 0, 0, null);
        mCanvas.drawBitmap(mask, 0, 0, paint);


        Bitmap resultBorder = Bitmap.createBitmap(result.getWidth(), result.getHeight(), Bitmap.Config.ARGB_8888);

        Bitmap white = Bitmap.createBitmap(resultBorder.getWidth(), resultBorder.getHeight(), Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);

        Bitmap whiteMask = Bitmap.createBitmap(white.getWidth(), white.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas whiteMaskCanvas = new Canvas(whiteMask);
        whiteMaskCanvas.drawBitmap(white, 0, 0, null);

        // white already has the mask's size, so this scale keeps the dimensions. The paint still
        // holds DST_IN here, which cuts the white layer to the shape; the mode must be cleared
        // only after this draw.
        Bitmap scaledMask = Bitmap.createScaledBitmap(mask, white.getWidth(), white.getHeight(), false);
        whiteMaskCanvas.drawBitmap(scaledMask, 0, 0, paint);

        paint.setXfermode(null);

        Canvas combineCanvas = new Canvas(resultBorder);
        // The white shape goes down first and the masked photo on top, so any transparent source
        // pixels inside the outline come out white.
        combineCanvas.drawBitmap(whiteMask, 0, 0, null);
        combineCanvas.drawBitmap(result, 0, 0, null);

        return resultBorder;
    }

    /**
     * The crop branch needs a prior onCodeClick because it writes to selectedImgView, prefOri and
     * prefShaped.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        // A cancelled pick or crop changes nothing.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_CODE_CROP_IMAGE:

                // The returned path only decides whether the branch goes on; the bitmap itself is
                // read from mFileTemp.
                String path = imageReturnedIntent.getStringExtra("image-path");
                if (path == null) {
                    return;
                }
                Bitmap bitmap = BitmapFactory.decodeFile(mFileTemp.getPath());
                try {
                    // The unmasked original is stored first so that a later shape change can
                    // re-mask it from this key. The mask comes from the saved shape, with
                    // photo_shape_1 as the default. If the decode yields null, the encode throws,
                    // the catch below handles it, and nothing is stored for that cell.
                    Utils.setPref(DesignLovePasswordActivity.this, prefOri, encodeTobase64(bitmap));

                    bitmap = makeMaskImage(bitmap, Utils.getPref(DesignLovePasswordActivity.this, "set_love_code_shape", R.drawable.photo_shape_1));
                    selectedImgView.setImageBitmap(bitmap);

                    Utils.setPref(DesignLovePasswordActivity.this, prefShaped, encodeTobase64(bitmap));

                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
                break;

            case REQUEST_CODE_GALLERY:

                // The crop screen starts only after the whole copy succeeds; if the Uri cannot be
                // opened or the write fails, the error is logged and no crop follows.
                try (InputStream inputStream = getContentResolver().openInputStream(imageReturnedIntent.getData());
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
        }
        // Reached for both known codes and any unknown code, but not after a cancelled result,
        // which returns early above.
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
    }

    /**
     * Shows a borderless, untitled dialog with the progress layout; a failure is only logged.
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
     * When the shape changes, this re-masks every slot that has a stored original, using the shape
     * in selectedShape, and overwrites its masked image. It then refreshes the views and closes the progress
     * dialog on the UI thread.
     */
    private class doBack extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dlg_Set_Shape();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Index i builds the same key names that onCodeClick writes. Cells with no stored
            // original are skipped and keep no masked entry from this pass.
            for (int i = 0; i < AppConst.arrImgLoveCode.length; i++) {
                if (Utils.getPref(DesignLovePasswordActivity.this, "set_love_code_ori_" + i, null) != null) {
                    Bitmap bitmap = decodeBase64(Utils.getPref(DesignLovePasswordActivity.this, "set_love_code_ori_" + i, null));
                    // selectedShape is set by the shape click before execute, so the task uses the newly
                    // chosen shape.
                    bitmap = makeMaskImage(bitmap, selectedShape);
                    Utils.setPref(DesignLovePasswordActivity.this, "set_love_code_" + i, encodeTobase64(bitmap));
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            setPhotoShape();

            // The check avoids dismissing a dialog that is no longer showing.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Drawable resource id of the last tapped shape, 0 until a shape is tapped; doBack reads it in
     * the background.
     */
    int selectedShape = 0;

    /**
     * Runs at the end of onCreate and after each re-mask. Each cell shows its stored masked image,
     * or, when none exists, the current shape drawable itself as a placeholder.
     */
    public void setPhotoShape() {
        for (int i = 0; i < AppConst.arrImgLoveCode.length; i++) {
            ImageView imgView = findViewById(AppConst.arrImgLoveCode[i]);
            if (Utils.getPref(DesignLovePasswordActivity.this, "set_love_code_" + i, null) != null) {
                imgView.setImageBitmap(decodeBase64(Utils.getPref(DesignLovePasswordActivity.this, "set_love_code_" + i, null)));
            } else {
                imgView.setImageResource(Utils.getPref(this, "set_love_code_shape", R.drawable.photo_shape_1));
            }

        }
    }

    /**
     * mDataSet only supplies the item count, while binding reads AppConst.arrLoveShapes directly;
     * onCreate passes that same array in, so the two agree.
     */
    class ShapesAdapter extends RecyclerView.Adapter<ShapesAdapter.ViewHolder> {

        private Context mContext;
        private Integer[] mDataSet;

        ShapesAdapter(Context context, Integer[] dataSet) {
            this.mContext = context;
            this.mDataSet = dataSet;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater mInflater = LayoutInflater.from(mContext);
            View v = mInflater.inflate(R.layout.row_pattern_shape_recycleview, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            holder.imgView.setImageResource(AppConst.arrLoveShapes[position]);
            holder.imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Tapping the shape that is already saved does nothing. A new shape is saved
                    // before the task starts, so the re-mask and the placeholder in setPhotoShape
                    // both use it. Errors at this step are caught with no further action.
                    selectedShape = AppConst.arrLoveShapes[position];
                    if (!(Utils.getPref(DesignLovePasswordActivity.this, "set_love_code_shape", R.drawable.photo_shape_1) == selectedShape)) {
                        try {
                            Utils.setPref(DesignLovePasswordActivity.this, "set_love_code_shape", selectedShape);
                            new doBack().execute();
                        } catch (Exception e) {
                        } catch (OutOfMemoryError ex) {
                        }
                    }

                }
            });
        }

        @Override
        public int getItemCount() {
            return mDataSet.length;
        }

        /**
         * Holds the thumbnail view looked up once per inflated row, so binding avoids repeated
         * findViewById calls.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            ImageView imgView;

            public ViewHolder(View v) {
                super(v);
                imgView = v.findViewById(R.id.imgViewPatternShape);
            }
        }
    }

    //..........Ad
    private void loadBanner() {
        AdRequest adRequest =
                new AdRequest.Builder().build();

        AdSize adSize = getAdSize();
        // Set the adaptive ad size on the ad view.
        adView.setAdSize(adSize);

        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }

    /**
     * Converts the screen width from pixels to density-independent units for the adaptive banner,
     * for example 1080 px at density 3.0 gives 360.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Container the banner view is added into; it is looked up only when ads are visible.
     */
    LinearLayout rl_bottom;

}
