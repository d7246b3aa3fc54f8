/*
 * Lets the user pick a photo, crop it to 3:4 and store it as the image for a photo grid passcode,
 * cut to a chosen shape. A gallery pick is copied into a temp file, handed to CropImage, then read
 * back; the unmasked photo is saved as a Base64 PNG under "set_code_ori_" and the masked copy
 * under "set_code_", while "set_code_shape" holds the mask drawable. Tapping a shape in the
 * horizontal list stores it and re-masks the saved original on a background task behind a progress
 * dialog, then setPhotoShape redraws the passcode view. The done button moves on to
 * PasswordGridPhotoActivity only once an original photo is stored.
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
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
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

public class DesignGridPhotoPasswordActivity extends RuntimePermissionsActivity {
    /**
     * onActivityResult tells the crop result from the gallery result by these codes.
     */
    public static final int REQUEST_CODE_CROP_IMAGE = 3;
    public static final int REQUEST_CODE_GALLERY = 0;
    public static final String TAG = "Tag";
    private AdView adView;
    Dialog dialog;
    ImageView imgBack;
    ImageView imgPinDone;
    ImageView imgPinEdit;
    ImageView imgPinShapeDone;
    LinearLayout linPasscodeView;
    /**
     * Shared hand-off file: the gallery image is copied here, its path goes to CropImage, and
     * after cropping the bitmap is decoded from this same file.
     */
    private File mFileTemp;
    RelativeLayout relViewPinEdit;
    RelativeLayout relViewPinShape;
    LinearLayout rl_bottom;
    /**
     * Written by a shape click in ShapesAdapter and read by doBack on its worker thread; stays 0
     * until a shape is tapped.
     */
    int selectedShape = 0;

    /**
     * Item count comes from the array it is given, but images and masks are looked up by position
     * in AppConst.arrPinShapes and AppConst.arrPinMaskingShapes, so both arrays need an entry for
     * every adapter position.
     */
    public class ShapesAdapter extends RecyclerView.Adapter<ShapesAdapter.ViewHolder> {
        private Context mContext;
        private Integer[] mDataSet;

        public class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView imgView;

            public ViewHolder(View v) {
                super(v);
                this.imgView = v.findViewById(R.id.imgViewPatternShape);
            }
        }

        public ShapesAdapter(Context context, Integer[] list) {
            this.mContext = context;
            this.mDataSet = list;
        }

        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(this.mContext).inflate(R.layout.row_pattern_shape_recycleview, parent, false));
        }

        public int getItemCount() {
            return this.mDataSet.length;
        }

        /**
         * The icon at a position comes from arrPinShapes and the mask from arrPinMaskingShapes at
         * the same index, so the two lists pair up by position.
         */
        public void onBindViewHolder(ViewHolder holder, final int position) {
            holder.imgView.setImageResource(AppConst.arrPinShapes[position]);
            holder.imgView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    DesignGridPhotoPasswordActivity.this.selectedShape = AppConst.arrPinMaskingShapes[position];
                    // Re-masking runs only when the tapped mask differs from the stored one, read
                    // with the square shape as default; tapping the shape already stored does
                    // nothing.
                    if (Utils.getPref(DesignGridPhotoPasswordActivity.this, "set_code_shape", R.drawable.shape_photo_grid_square) != DesignGridPhotoPasswordActivity.this.selectedShape) {
                        try {
                            Utils.setPref(DesignGridPhotoPasswordActivity.this, "set_code_shape", DesignGridPhotoPasswordActivity.this.selectedShape);
                            new doBack().execute();
                        } catch (Exception | OutOfMemoryError e) {
                        }
                    }
                }
            });
        }
    }

    /**
     * The size must be set before loadAd.
     */
    private void loadBanner() {
        this.adView.setAdSize(getAdSize());
        this.adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Converts screen width from pixels to dp for the adaptive banner, e.g. 1080 px at density 3.0
     * gives 360 dp.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) (outMetrics.widthPixels / outMetrics.density));
    }

    /**
     * Reverses encodeTobase64; both use Base64.DEFAULT, so the line breaks that encoding inserts
     * are accepted on decode.
     */
    public static Bitmap decodeBase64(String input) {
        // If the bytes are not an image, BitmapFactory returns null.
        byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
    }

    /**
     * Copies in 1024-byte chunks until read returns -1; neither stream is closed here, so the
     * caller owns both.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];
        while (true) {
            int read = input.read(buffer);
            if (read != -1) {
                output.write(buffer, 0, read);
            } else {
                return;
            }
        }
    }

    /**
     * PNG is lossless, so the quality value 100 has no effect; the compressed bytes become the
     * text stored in preferences.
     */
    public static String encodeTobase64(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_design_gridphoto_password);
        // The temp file goes to external storage when it is mounted, otherwise to the app's
        // private files directory.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            this.mFileTemp = new File(Environment.getExternalStorageDirectory(), AppConst.TEMP_PHOTO_FILE_NAME);
        } else {
            this.mFileTemp = new File(getFilesDir(), AppConst.TEMP_PHOTO_FILE_NAME);
        }
        // The banner is added only when the boolean resource is true; any failure is printed and
        // the rest of the screen still sets up.
        if (getResources().getBoolean(R.bool.isAdVisible)) {
            try {
                this.rl_bottom = findViewById(R.id.rl_bottom);
                this.adView = new AdView(this);
                this.adView.setAdUnitId(getString(R.string.BANNER_AD_PUB_ID));
                this.rl_bottom.addView(this.adView);
                loadBanner();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.imgBack = findViewById(R.id.imgBack);
        this.imgPinDone = findViewById(R.id.imgPinDone);
        this.imgPinEdit = findViewById(R.id.imgPinEdit);
        this.imgPinShapeDone = findViewById(R.id.imgPinShapeDone);
        this.linPasscodeView = findViewById(R.id.linPasscodeView);
        this.relViewPinShape = findViewById(R.id.relViewPinShape);
        this.relViewPinEdit = findViewById(R.id.relViewPinEdit);
        RecyclerView rcyviewPinShapes = findViewById(R.id.rcyviewPinShape);
        rcyviewPinShapes.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rcyviewPinShapes.setAdapter(new ShapesAdapter(this, AppConst.arrPinShapes));
        this.imgBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DesignGridPhotoPasswordActivity.this.onBackPressed();
            }
        });
        // Moving on needs an original photo in "set_code_ori_"; finish() removes this screen from
        // the back stack.
        this.imgPinDone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Utils.getPref(DesignGridPhotoPasswordActivity.this, "set_code_ori_", null) != null) {
                    Intent intent = new Intent(DesignGridPhotoPasswordActivity.this.getApplicationContext(), PasswordGridPhotoActivity.class);
                    DesignGridPhotoPasswordActivity.this.startActivity(intent);
                    DesignGridPhotoPasswordActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    DesignGridPhotoPasswordActivity.this.finish();
                    return;
                }
                Toast.makeText(DesignGridPhotoPasswordActivity.this, "Need to add image first!", Toast.LENGTH_SHORT).show();
            }
        });
        // The shape picker and the edit panel swap visibility, so only one shows at a time.
        this.imgPinShapeDone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DesignGridPhotoPasswordActivity.this.relViewPinShape.setVisibility(View.GONE);
                DesignGridPhotoPasswordActivity.this.relViewPinEdit.setVisibility(View.VISIBLE);
            }
        });
        // Opening the shape picker also needs a stored photo, since a shape is applied to that
        // photo.
        this.imgPinEdit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Utils.getPref(DesignGridPhotoPasswordActivity.this, "set_code_ori_", null) != null) {
                    DesignGridPhotoPasswordActivity.this.relViewPinShape.setVisibility(View.VISIBLE);
                    DesignGridPhotoPasswordActivity.this.relViewPinEdit.setVisibility(View.GONE);
                    return;
                }
                Toast.makeText(DesignGridPhotoPasswordActivity.this, "Need to add image first!", Toast.LENGTH_SHORT).show();
            }
        });
        // Keeps the passcode view at a 3:4 width-to-height ratio.
        this.linPasscodeView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                ViewGroup.LayoutParams layoutParams = DesignGridPhotoPasswordActivity.this.linPasscodeView.getLayoutParams();
                // Height is width times 1.333, e.g. a 300 px wide view gets 399 px, matching the
                // 3:4 crop.
                layoutParams.height = (int) (DesignGridPhotoPasswordActivity.this.linPasscodeView.getMeasuredWidth() * 1.333d);
            }
        });
        this.linPasscodeView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DesignGridPhotoPasswordActivity.this.startGallaryCheck();
            }
        });
        setPhotoShape();
    }

    /**
     * Only request code 200 opens the gallery; other codes are ignored.
     */
    public void onPermissionsGranted(int requestCode) {
        if (requestCode == 200) {
            openGallery();
        }
    }

    private void openGallery() {
        Intent pickIntent = new Intent(Intent.ACTION_PICK);
        pickIntent.setType("image/*");
        startActivityForResult(pickIntent, REQUEST_CODE_GALLERY);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * The 3:4 aspect passed here matches the passcode view's ratio, so the cropped photo fills it.
     */
    private void startCropImage() {
        Intent intent = new Intent(this, CropImage.class);
        intent.putExtra("image-path", this.mFileTemp.getPath());
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 3);
        intent.putExtra("aspectY", 4);
        startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Output is always the mask drawable's size: the photo is stretched to the mask's width and
     * height, then DST_IN keeps photo pixels only where the mask is opaque, scaling their alpha by
     * the mask's alpha. A white copy is cut by the same mask and drawn underneath, so
     * semi-transparent mask edges show white instead of transparency. For example, with a 400x533
     * mask, a 1200x1600 photo is scaled down to 400x533 before masking.
     */
    public Bitmap makeMaskImage(Bitmap originalImage, int drawableMask) {
        Bitmap mask = BitmapFactory.decodeResource(getResources(), drawableMask);
        Bitmap result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
        Bitmap scaledInput = Bitmap.createScaledBitmap(originalImage, mask.getWidth(), mask.getHeight(), false);
        Canvas mCanvas = new Canvas(result);
        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        mCanvas.drawBitmap(scaledInput, 0.0f, 0.0f, null);
        mCanvas.drawBitmap(mask, 0.0f, 0.0f, mPaint);
        Bitmap resultBorder = Bitmap.createBitmap(result.getWidth(), result.getHeight(), Bitmap.Config.ARGB_8888);
        Bitmap white = Bitmap.createBitmap(resultBorder.getWidth(), resultBorder.getHeight(), Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        Bitmap whiteMask = Bitmap.createBitmap(white.getWidth(), white.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas mCanvasOut = new Canvas(whiteMask);
        mCanvasOut.drawBitmap(white, 0.0f, 0.0f, null);
        // mPaint still carries DST_IN here, so the white layer is cut to the mask's outline.
        mCanvasOut.drawBitmap(Bitmap.createScaledBitmap(mask, white.getWidth(), white.getHeight(), false), 0.0f, 0.0f, mPaint);
        mPaint.setXfermode(null);
        Canvas mCanvasBorder = new Canvas(resultBorder);
        mCanvasBorder.drawBitmap(whiteMask, 0.0f, 0.0f, null);
        mCanvasBorder.drawBitmap(result, 0.0f, 0.0f, null);
        return resultBorder;
    }

    /**
     * Two-step flow: a gallery result is copied into mFileTemp and passed to the crop screen, and
     * the crop result is decoded from mFileTemp and saved.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK returns here, before the super call.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CODE_GALLERY) {
            // Try-with-resources also closes both streams if the copy throws, and any failure is
            // logged so the crop screen is not started.
            try (InputStream inputStream = getContentResolver().openInputStream(data.getData());
                 FileOutputStream fileOutputStream = new FileOutputStream(this.mFileTemp)) {
                copyStream(inputStream, fileOutputStream);
                fileOutputStream.close();
                if (inputStream != null) {
                    inputStream.close();
                }
                startCropImage();
            } catch (Exception e) {
                Log.e(TAG, "Error while creating temp file", e);
            }
        } else if (requestCode == REQUEST_CODE_CROP_IMAGE) {
            // The extra only signals that cropping produced a result; the bitmap itself is read
            // from mFileTemp, not from this path.
            String path = data.getStringExtra("image-path");
            if (path == null) {
                return;
            }
            Bitmap photo = BitmapFactory.decodeFile(this.mFileTemp.getPath());
            try {
                // The unmasked original is saved first so later shape changes can re-mask from it
                // rather than from an already masked image.
                Utils.setPref(this, "set_code_ori_", encodeTobase64(photo));
                this.linPasscodeView.setBackground(new BitmapDrawable(getResources(), makeMaskImage(photo, Utils.getPref(this, "set_code_shape", R.drawable.shape_photo_grid_square))));
                Utils.setPref(this, "set_code_", encodeTobase64(makeMaskImage(photo, Utils.getPref(this, "set_code_shape", R.drawable.shape_photo_grid_square))));
            } catch (Exception | OutOfMemoryError e2) {
                e2.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The dialog is kept in a field so doBack.onPostExecute can dismiss it.
     */
    private void dlg_Set_Shape() {
        try {
            this.dialog = new Dialog(this, R.style.Dialog_No_Border);
            // The no-title feature must be requested before setContentView, or Android throws.
            this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.dialog.setContentView(R.layout.dlg_progress);
            this.dialog.show();
        } catch (Exception e) {
            Log.e(TAG, "" + e);
        }
    }

    /**
     * A denied permission leaves the screen unchanged.
     */
    public void onPermissionsDenied(int requestCode) {
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and wrap the worker step: dialog shown,
     * original re-masked with selectedShape and stored under "set_code_", view refreshed, dialog
     * dismissed.
     */
    private class doBack extends AsyncTask<Void, Void, Void> {
        public doBack() {
        }

        protected void onPreExecute() {
            super.onPreExecute();
            DesignGridPhotoPasswordActivity.this.dlg_Set_Shape();
        }

        protected Void doInBackground(Void... params) {
            // Without a stored original there is nothing to re-mask, and onPostExecute just
            // redraws the empty state.
            if (Utils.getPref(DesignGridPhotoPasswordActivity.this, "set_code_ori_", null) != null) {
                Utils.setPref(DesignGridPhotoPasswordActivity.this, "set_code_", DesignGridPhotoPasswordActivity.encodeTobase64(DesignGridPhotoPasswordActivity.this.makeMaskImage(DesignGridPhotoPasswordActivity.decodeBase64(Utils.getPref(DesignGridPhotoPasswordActivity.this, "set_code_ori_", null)), DesignGridPhotoPasswordActivity.this.selectedShape)));
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            DesignGridPhotoPasswordActivity.this.setPhotoShape();
            if (DesignGridPhotoPasswordActivity.this.dialog.isShowing()) {
                DesignGridPhotoPasswordActivity.this.dialog.dismiss();
            }
        }
    }

    /**
     * With a masked image stored, it is decoded and masked again with the stored shape; otherwise
     * the background becomes the stored shape drawable, or ic_add_grid_style when no shape has
     * been chosen, which differs from the square default used elsewhere.
     */
    public void setPhotoShape() {
        if (Utils.getPref(this, "set_code_", null) != null) {
            this.linPasscodeView.setBackground(new BitmapDrawable(getResources(), makeMaskImage(decodeBase64(Utils.getPref(this, "set_code_", null)), Utils.getPref(this, "set_code_shape", R.drawable.shape_photo_grid_square))));
        } else {
            this.linPasscodeView.setBackgroundResource(Utils.getPref(this, "set_code_shape", R.drawable.ic_add_grid_style));
        }
    }

    /**
     * Uses the right-push animations, the reverse of the left-push ones used when opening screens.
     */
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
