/*
 * Lets the user pick a gallery photo for each of two pattern images, normal and light, crop it,
 * and cut it to a chosen mask shape before it is stored. The image views, the edit icons and
 * onCodeClick set selectedImgView and three preference keys, and every later step reads and writes
 * through those fields. The picked photo is copied to mFileTemp and handed to CropImage. The
 * result is decoded, masked by makeMaskImage and saved as Base64 PNG strings under the original
 * and shaped keys. Tapping a shape in the list stores its id and re-masks the stored original on a
 * background task behind a progress dialog, and the Done button moves on to
 * PasswordPhotoPatternActivity only once both shaped images exist.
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
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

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
 * Builds on RuntimePermissionsActivity, whose onPermissionsGranted and onPermissionsDenied
 * callbacks are overridden below; request code 200 is the one that leads to the gallery.
 */
public class DesignPhotoPatternPasswordActivity extends RuntimePermissionsActivity {

    /**
     * Created in dlg_Set_Shape, which doBack calls in onPreExecute, and dismissed in
     * onPostExecute; the dismiss step relies on that order.
     */
    Dialog dialog;
    ImageView imgBack, imgPPDone, imgPPEditNormal, imgPPEditLight, imgPPShapeDone;
    /*Crop Image*/
    public final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
    /**
     * Together with REQUEST_CODE_CROP_IMAGE, this tells the two results apart in onActivityResult.
     */
    public final int REQUEST_CODE_GALLERY = 0;
    public final int REQUEST_CODE_CROP_IMAGE = 3;
    public final String TAG = "Tag";
    /**
     * One temp file is reused for every pick: the gallery copy writes it, CropImage receives its
     * path, and the cropped image is read back from it.
     */
    private File mFileTemp;
    /**
     * These three keys stay null until onCodeClick or an edit icon handler sets them, and they
     * point every later read and write at either the normal or the light image.
     */
    String prefOri = null;
    String prefShaped = null;
    String prefShape = null;
    /**
     * Drawable id of the last tapped shape; it starts at 0, is set only by the shape list, and is
     * read by doBack on its background thread.
     */
    int selectedShape = 0;
    private ImageView imgNormal, imgLight;
    /**
     * The view that receives the new bitmap after a crop or a shape change, chosen together with
     * the three keys.
     */
    ImageView selectedImgView = null;
    private AdView adView;
    LinearLayout rl_bottom;
    RelativeLayout relViewPPShape;
    private LinearLayout linViewPPEdit;

    /*Decode Base64 String To Image*/
    public static Bitmap decodeBase64(String input) {
        // The flag matches encodeTobase64. If the bytes are not an image, decodeByteArray returns
        // null.
        byte[] decodedBytes = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }

    /**
     * Copies in chunks of up to 1024 bytes until read returns -1; a 2500-byte image arrives as
     * reads of 1024, 1024 and 452 bytes. Neither stream is closed here, so the caller owns both.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    /*Convert Image To Base64Formate*/
    public static String encodeTobase64(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality value of 100, and any alpha left by the
        // mask survives the round trip through the preferences.
        image.compress(Bitmap.CompressFormat.PNG, 100, baos);
        // DEFAULT matches the flag that decodeBase64 uses, so strings written here decode there.
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);

    }

    /**
     * Shows the mask shapes in a horizontal list. The item count comes from mDataSet, while
     * binding reads AppConst.arrLoveShapes, so the adapter must be given that same array, as
     * onCreate does.
     */
    class ShapesAdapter extends RecyclerView.Adapter<ShapesAdapter.ViewHolder> {

        public class ViewHolder extends RecyclerView.ViewHolder {

            ImageView imgView;

            public ViewHolder(View v) {
                super(v);
                imgView = v.findViewById(R.id.imgViewPatternShape);
            }
        }

        private Context mContext;
        private Integer[] mDataSet;

        ShapesAdapter(Context context, Integer[] list) {
            mContext = context;
            mDataSet = list;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(
                    R.layout.row_pattern_shape_recycleview, parent, false);

            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            // The position indexes the shape array directly, and the drawable id is both the
            // thumbnail and the value stored as the chosen shape.
            holder.imgView.setImageResource(AppConst.arrLoveShapes[position]);
            //set onclicklistner
            holder.imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    /*For setting different shape to photo*/
                    selectedShape = AppConst.arrLoveShapes[position];
                    // Re-masks only when the tapped shape differs from the one stored under the
                    // current key. If nothing is stored yet, photo_shape_1 is compared, so tapping
                    // that shape first does nothing.
                    if (Utils.getPref(DesignPhotoPatternPasswordActivity.this, prefShape, R.drawable.photo_shape_1) != selectedShape) {
                        try {
                            // The shape is stored before the task starts, so setPhotoShape can
                            // fall back to this drawable when no photo has been picked yet.
                            Utils.setPref(DesignPhotoPatternPasswordActivity.this, prefShape, selectedShape);
                            new doBack().execute();
                        }
                        catch (Exception | OutOfMemoryError ignored) {
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mDataSet.length;
        }
    }

    /**
     * On the UI thread, onPreExecute shows the progress dialog. Off that thread, doInBackground
     * re-masks the stored original. Back on the UI thread, onPostExecute shows the result and
     * closes the dialog.
     */
    private class doBack extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dlg_Set_Shape();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Without a stored original nothing is rewritten, and onPostExecute then shows
            // whatever shaped image or shape drawable is already stored.
            if (Utils.getPref(DesignPhotoPatternPasswordActivity.this, prefOri, null) != null) {
                Bitmap shaped = makeMaskImage(decodeBase64(Utils.getPref(DesignPhotoPatternPasswordActivity.this, prefOri, null)), selectedShape);
                Utils.setPref(DesignPhotoPatternPasswordActivity.this, prefShaped, encodeTobase64(shaped));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            setPhotoShape();//For setting shape to photo
            // The dialog may be missing or unshown if dlg_Set_Shape caught an exception; this
            // check covers only the unshown case.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /*Load Banner*/
    private void loadBanner() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // The adaptive size must be set on the AdView before loadAd is called.
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

    /*ATTAINING ADAPTIVE SIZE*/
    private AdSize getAdSize() {
        // Get current display info
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        float adWidthPixels = outMetrics.widthPixels;
        // Converts the screen width from pixels to dp, which the adaptive banner API expects; 1080
        // px at density 2.625 gives 411.43, truncated to 411 dp.
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /*onCreate*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_design_photo_pattern_password);

        /*Temp file for the picked photo, on external storage when mounted*/
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            mFileTemp = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
        } else {
            // Falls back to the app's private files directory when external storage is not
            // mounted.
            mFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);
        }

        /*IF ADS ARE SET TRUE IN BOOL THEN TRUE*/
        if (getResources().getBoolean(R.bool.isAdVisible))
            try {
                // Any exception while building the banner is printed and the screen carries on
                // without an ad.
                rl_bottom = findViewById(R.id.rl_bottom);
                adView = new AdView(this);
                adView.setAdUnitId(getString(R.string.BANNER_AD_PUB_ID));
                rl_bottom.addView(adView);
                loadBanner();
            } catch (Exception e) {
                e.printStackTrace();
            }

        imgNormal = findViewById(R.id.imgPhotoPatternNormal);
        imgLight = findViewById(R.id.imgPhotoPatternLight);
        imgBack = findViewById(R.id.imgBack);
        imgPPDone = findViewById(R.id.imgPPDone);
        imgPPEditNormal = findViewById(R.id.imgPPEditNormal);
        imgPPEditLight = findViewById(R.id.imgPPEditLight);
        imgPPShapeDone = findViewById(R.id.imgPPShapeDone);
        linViewPPEdit = findViewById(R.id.linViewPPEdit);
        relViewPPShape = findViewById(R.id.relViewPPShape);

        /*For Shape*/
        RecyclerView rcyviewPPShape = findViewById(R.id.rcyviewPPShape);
        // A horizontal strip of shape thumbnails, shown only while relViewPPShape is visible.
        rcyviewPPShape.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        rcyviewPPShape.setAdapter(new ShapesAdapter(this, AppConst.arrLoveShapes));

        /*For Shaping of Already Cut Photo*/
        setBothPhotoShapes();

        /*For Back Button*/
        imgBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        /*For Done Button->For Setting Pattern*/
        imgPPDone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both shaped keys must hold an image before the pattern screen can open; the
                // original keys alone are not enough.
                if (Utils.getPref(DesignPhotoPatternPasswordActivity.this, "set_pp_normal_shaped", null) == null || Utils.getPref(DesignPhotoPatternPasswordActivity.this, "set_pp_light_shaped", null) == null)
                    Toast.makeText(DesignPhotoPatternPasswordActivity.this, "Need to add images first!", Toast.LENGTH_SHORT).show();
                else {
                    Intent i = new Intent(getApplicationContext(), PasswordPhotoPatternActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    // Finishing here means Back from the next screen does not return to this
                    // editor.
                    finish();
                }
            }
        });

        /*For Settinng Done Button*/
        imgPPShapeDone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Swaps the shape strip back out for the edit icons; the stored keys and selection
                // stay as they were.
                relViewPPShape.setVisibility(View.GONE);
                linViewPPEdit.setVisibility(View.VISIBLE);
            }
        });

        /*For Normal Icon*/
        imgPPEditNormal.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                relViewPPShape.setVisibility(View.VISIBLE);
                linViewPPEdit.setVisibility(View.GONE);
                // These three keys decide where a later shape change or crop result is read and
                // written. They must match the keys in onCodeClick and setBothPhotoShapes.
                selectedImgView = imgNormal;
                prefOri = "set_pp_normal_ori";
                prefShaped = "set_pp_normal_shaped";
                prefShape = "set_pp_shape_normal";
            }
        });

        /*For Light Icon*/
        imgPPEditLight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                relViewPPShape.setVisibility(View.VISIBLE);
                linViewPPEdit.setVisibility(View.GONE);
                selectedImgView = imgLight;
                prefOri = "set_pp_light_ori";
                prefShaped = "set_pp_light_shaped";
                prefShape = "set_pp_shape_light";
            }
        });

    }

    @Override
    public void onPermissionsGranted(int requestCode) {
        // Only request code 200 opens the gallery; any other granted code is ignored.
        switch (requestCode) {
            //This method will be execute code when success
            case 200:
                openGallery();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode) {

    }

    /*Open Gallery To Get Photo */
    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        // The picked image's content URI comes back in onActivityResult under
        // REQUEST_CODE_GALLERY.
        startActivityForResult(intent, REQUEST_CODE_GALLERY);
    }

    /* When Starting To Crop Image*/
    private void startCropImage() {
        Intent intent = new Intent(this, CropImage.class);
        // CropImage receives the temp file path; the aspect extras of 4 and 4 ask for a square
        // crop.
        intent.putExtra("image-path", mFileTemp.getPath());
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 4);
        intent.putExtra("aspectY", 4);
        startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
    }

    /*For masking the Photo with different FRame*/
    public Bitmap makeMaskImage(Bitmap sourceBitmap, int alphaMaskId) {
        // The mask drawable sets the output size, and the photo is stretched to it regardless of
        // aspect ratio; for example, an 800×600 photo under a 300×300 mask becomes 300×300.
        Bitmap mask = BitmapFactory.decodeResource(getResources(), alphaMaskId);
        Bitmap dest = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
        Bitmap ratedResizedBitmap = Bitmap.createScaledBitmap(sourceBitmap, mask.getWidth(), mask.getHeight(), false);
        Canvas c = new Canvas(dest);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // With DST_IN, the photo already drawn on the canvas keeps its pixels only where the mask
        // is opaque, with its alpha scaled by the mask's alpha, so outside the shape becomes
        // transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        c.drawBitmap(ratedResizedBitmap, 0, 0, null);
        c.drawBitmap(mask, 0, 0, paint);
        final int OFFSET = 0;
        Bitmap output = Bitmap.createBitmap(dest.getWidth() + OFFSET, dest.getHeight() + OFFSET, Bitmap.Config.ARGB_8888);
        // The following steps build a white layer cut to the same mask shape. Drawn under the
        // masked photo, it makes semi-transparent edge pixels blend toward white rather than
        // toward whatever lies behind the view.
        Bitmap white = Bitmap.createBitmap(output.getWidth(), output.getHeight(), Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        Bitmap whiteMask = Bitmap.createBitmap(white.getWidth(), white.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas whiteMaskCanvas = new Canvas(whiteMask);
        whiteMaskCanvas.drawBitmap(white, 0, 0, null);
        // White has the mask's size, so scaledMask matches the mask pixel for pixel, and the same
        // DST_IN paint trims the white to the shape.
        Bitmap scaledMask = Bitmap.createScaledBitmap(mask, white.getWidth(), white.getHeight(), false);
        whiteMaskCanvas.drawBitmap(scaledMask, 0, 0, paint);
        paint.setXfermode(null);
        Canvas outputCanvas = new Canvas(output);
        outputCanvas.drawBitmap(whiteMask, 0, 0, null);
        // OFFSET is 0, so the photo sits exactly over the white layer and the output is the size
        // of the mask.
        outputCanvas.drawBitmap(dest, OFFSET, OFFSET, null);
        return output;
    }

    /*On Activity Result*/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed result returns at once, before the super call at the end.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            /* If opening the Gallery Frame*/
            case REQUEST_CODE_GALLERY:
                // Copies the picked image into mFileTemp, because CropImage works on that file
                // path. Any failure, including a missing URI, is logged and the crop is not
                // started.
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
            /* If getting the cropped Image*/
            case REQUEST_CODE_CROP_IMAGE:
                // The path extra is only checked for null; the image itself is always read back
                // from mFileTemp.
                String path = data.getStringExtra("image-path");
                if (path == null) {
                    return;
                }
                // If decoding fails, bitmap is null and encodeTobase64 throws; the catch then logs
                // the error, and the preferences stay unchanged.
                Bitmap bitmap = BitmapFactory.decodeFile(mFileTemp.getPath());
                try {
                    // The unshaped original is stored first, so a later shape change in doBack can
                    // re-mask it without a new pick.
                    Utils.setPref(DesignPhotoPatternPasswordActivity.this, prefOri, encodeTobase64(bitmap));
                    // Uses the shape stored for this image, or photo_shape_1 when none is stored.
                    Bitmap shaped = makeMaskImage(bitmap, Utils.getPref(DesignPhotoPatternPasswordActivity.this, prefShape, R.drawable.photo_shape_1));
                    selectedImgView.setImageBitmap(shaped);
                    Utils.setPref(DesignPhotoPatternPasswordActivity.this, prefShaped, encodeTobase64(shaped));
                } catch (Exception | OutOfMemoryError e) {
                    e.printStackTrace();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onCodeClick(final View v) {
        // Only the two pattern image ids set the keys; any other view keeps the keys from the
        // previous selection but still becomes selectedImgView.
        selectedImgView = (ImageView) v;
        // Dims the view to half opacity, and the delayed runnable below restores full opacity
        // after 100 ms, giving brief press feedback.
        v.setAlpha(0.5f);
        switch (v.getId()) {
            case R.id.imgPhotoPatternNormal:
                prefOri = "set_pp_normal_ori";
                prefShaped = "set_pp_normal_shaped";
                prefShape = "set_pp_shape_normal";
                break;
            case R.id.imgPhotoPatternLight:
                prefOri = "set_pp_light_ori";
                prefShaped = "set_pp_light_shaped";
                prefShape = "set_pp_shape_light";
                break;
        }
        startGallaryCheck();
        /*Code to perform click effect*/
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                v.setAlpha(1.0f);
            }
        }, 100);

    }

    /*Show Progress Dialog While Shaping The Photo */
    private void dlg_Set_Shape() {
        try {
            // If building or showing the dialog throws, the error is only logged, and dialog may
            // still hold a value from an earlier run.
            dialog = new Dialog(this, R.style.Dialog_No_Border);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dlg_progress);
            dialog.show();
        } catch (Exception ex) {
            Log.e(TAG, ex + "");
        }
    }

    /*Show Saved Photos For Both Pattern Images*/
    public void setBothPhotoShapes() {
        // Each image shows its stored shaped photo if there is one; otherwise it shows its stored
        // shape drawable, or photo_shape_1 if no shape is stored.
        if (Utils.getPref(DesignPhotoPatternPasswordActivity.this, "set_pp_normal_shaped", null) != null)
            imgNormal.setImageBitmap(decodeBase64(Utils.getPref(DesignPhotoPatternPasswordActivity.this, "set_pp_normal_shaped", null)));
        else
            imgNormal.setImageResource(Utils.getPref(DesignPhotoPatternPasswordActivity.this, "set_pp_shape_normal", R.drawable.photo_shape_1));
        if (Utils.getPref(DesignPhotoPatternPasswordActivity.this, "set_pp_light_shaped", null) != null)
            imgLight.setImageBitmap(decodeBase64(Utils.getPref(DesignPhotoPatternPasswordActivity.this, "set_pp_light_shaped", null)));
        else
            imgLight.setImageResource(Utils.getPref(DesignPhotoPatternPasswordActivity.this, "set_pp_shape_light", R.drawable.photo_shape_1));
    }

    /*Show Photo For The Selected Image*/
    public void setPhotoShape() {
        // Does the same for the current selection only, so selectedImgView and both keys must
        // already be set by an image or icon handler.
        if (Utils.getPref(DesignPhotoPatternPasswordActivity.this, prefShaped, null) != null) {
            selectedImgView.setImageBitmap(decodeBase64(Utils.getPref(DesignPhotoPatternPasswordActivity.this, prefShaped, null)));
        } else {
            selectedImgView.setImageResource(Utils.getPref(DesignPhotoPatternPasswordActivity.this, prefShape, R.drawable.photo_shape_1));
        }
    }

    /*OnBackPress*/
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide-right animation mirrors the push-left transition used when moving forward to
        // the pattern screen.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
