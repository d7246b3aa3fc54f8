/*
 * Holds app-wide constants and small helpers: drawable and view id tables, a fixed date check, a
 * network check, a reset of the saved lock codes and a shared toast. The id tables are fixed
 * arrays, so code indexing them must stay within each array's length. The toast reference is
 * static and shared, so each displayToast call replaces the message before it.
 */
package com.quavofen.blackpinklockscreen.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.quavofen.blackpinklockscreen.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AppConst {
    public static boolean chk_open = true;

    /**
     * Sixteen wallpaper drawables.
     */
    public static Integer[] arrPics = {R.drawable.wb_1, R.drawable.wb_2, R.drawable.wb_3, R.drawable.wb_4,
            R.drawable.wb_5, R.drawable.wb_6, R.drawable.wb_7, R.drawable.wb_8,
            R.drawable.wb_9, R.drawable.wb_10, R.drawable.wb_11, R.drawable.wb_12,
            R.drawable.wb_13, R.drawable.wb_14, R.drawable.wb_15, R.drawable.wb_16};

    /**
     * Fifteen pattern node images numbered 28 through 42; arrPatternShapeHover lists the hover
     * versions in the same order, so one index selects a matching pair.
     */
    public static Integer[] arrPatternShapeOri = {
            R.drawable.shape_pattern_28_ori,
            R.drawable.shape_pattern_29_ori,
            R.drawable.shape_pattern_30_ori,
            R.drawable.shape_pattern_31_ori,
            R.drawable.shape_pattern_32_ori,
            R.drawable.shape_pattern_33_ori,
            R.drawable.shape_pattern_34_ori,
            R.drawable.shape_pattern_35_ori,
            R.drawable.shape_pattern_36_ori,
            R.drawable.shape_pattern_37_ori,
            R.drawable.shape_pattern_38_ori,
            R.drawable.shape_pattern_39_ori,
            R.drawable.shape_pattern_40_ori,
            R.drawable.shape_pattern_41_ori,
            R.drawable.shape_pattern_42_ori};

    public static Integer[] arrPatternShapeHover = {
            R.drawable.shape_pattern_28_hover,
            R.drawable.shape_pattern_29_hover,
            R.drawable.shape_pattern_30_hover,
            R.drawable.shape_pattern_31_hover,
            R.drawable.shape_pattern_32_hover,
            R.drawable.shape_pattern_33_hover,
            R.drawable.shape_pattern_34_hover,
            R.drawable.shape_pattern_35_hover,
            R.drawable.shape_pattern_36_hover,
            R.drawable.shape_pattern_37_hover,
            R.drawable.shape_pattern_38_hover,
            R.drawable.shape_pattern_39_hover,
            R.drawable.shape_pattern_40_hover,
            R.drawable.shape_pattern_41_hover,
            R.drawable.shape_pattern_42_hover};

    /**
     * Six photo shape drawables; arrPinMaskingShapes below also holds six entries.
     */
    public static Integer[] arrPinShapes = {R.drawable.photo_shape_0, R.drawable.photo_shape_1, R.drawable.photo_shape_2,
            R.drawable.photo_shape_3, R.drawable.photo_shape_4, R.drawable.photo_shape_5};
    public static Integer[] arrPinMaskingShapes = {R.drawable.shape_photo_grid_square, R.drawable.shape_photo_grid_round, R.drawable.shape_photo_grid_round_square,
            R.drawable.shape_photo_grid_heart, R.drawable.shape_photo_grid_flower, R.drawable.shape_photo_grid_pexa};

    /**
     * Ten keypad button ids, ordered so position n holds enter_value_n.
     */
    public static Integer[] arrKeypadButtons = {R.id.enter_value_0, R.id.enter_value_1, R.id.enter_value_2
            , R.id.enter_value_3, R.id.enter_value_4, R.id.enter_value_5, R.id.enter_value_6, R.id.enter_value_7
            , R.id.enter_value_8, R.id.enter_value_9};

    /**
     * Ten love-code image view ids, ordered so position n holds imgLoveCode_n.
     */
    public static Integer[] arrImgLoveCode = {R.id.imgLoveCode_0, R.id.imgLoveCode_1, R.id.imgLoveCode_2, R.id.imgLoveCode_3, R.id.imgLoveCode_4,
            R.id.imgLoveCode_5, R.id.imgLoveCode_6, R.id.imgLoveCode_7, R.id.imgLoveCode_8, R.id.imgLoveCode_9};

    /**
     * Eighteen drawables chosen from the photo_shape set. Some numbers are skipped, so a position
     * here is not the number in the drawable name; for example, index 1 is photo_shape_3.
     */
    public static Integer[] arrLoveShapes = {R.drawable.photo_shape_1,
            R.drawable.photo_shape_3, R.drawable.photo_shape_4, R.drawable.photo_shape_5, R.drawable.photo_shape_6, R.drawable.photo_shape_7,
            R.drawable.photo_shape_8, R.drawable.photo_shape_9, R.drawable.photo_shape_10, R.drawable.photo_shape_12, R.drawable.photo_shape_13,
            R.drawable.photo_shape_14, R.drawable.photo_shape_16, R.drawable.photo_shape_17, R.drawable.photo_shape_18, R.drawable.photo_shape_19,
            R.drawable.photo_shape_20, R.drawable.photo_shape_21};

    /**
     * Nine passcode image view ids, ordered so position n holds imgPPasscode_n, for n from 0 to 8.
     */
    public static Integer[] arrImgPPasscode = {R.id.imgPPasscode_0,R.id.imgPPasscode_1,R.id.imgPPasscode_2,R.id.imgPPasscode_3
    ,R.id.imgPPasscode_4,R.id.imgPPasscode_5,R.id.imgPPasscode_6,R.id.imgPPasscode_7,R.id.imgPPasscode_8};

    public final static String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";

    public static final String TAG_A = "ad_list";

    public static final String a_img="http://apps.example/icon/";
    public static final String a_lnk="http://apps.example/get_alllockscreen.php";

    /**
     * The last toast shown, kept so the next call can cancel it.
     */
    private static Toast toast;

    /**
     * Returns false while the current time is before midnight at the start of the fixed day in
     * strdate, in the device's default time zone, and true from that moment on.
     */
    public static boolean isCheckDate() {
        String strdate = "14/6/2021";

        // The pattern reads day, month and four-digit year; a single-digit month such as the one
        // in strdate still parses.
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        Date cu_date = null;
        try {
            cu_date = formatter.parse(strdate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Date current_date = new Date();

        if (current_date.before(cu_date)) {
            return false;
        } else {
            return true;
        }

    }

    /**
     * Reports a connection only when there is an active network and it is connected; with no
     * active network the result is false.
     */
    public static boolean isNetworkAvailable(Activity activity) {
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Activity.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Clears all six stored lock codes by writing empty strings to their keys.
     */
    public static void erasePassword(Context context) {
        Utils.setPref(context, "is_Keypad", "");
        Utils.setPref(context, "is_Photo_Pattern", "");
        Utils.setPref(context, "is_Photo_Passcode", "");
        Utils.setPref(context, "is_Pattern", "");
        Utils.setPref(context, "is_GridPhoto", "");
        Utils.setPref(context, "is_Love", "");
    }

    public static void displayToast(Context contex, String mgs) {
        // Cancelling the earlier toast makes quick successive calls replace the message instead of
        // queueing several.
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(contex, mgs, Toast.LENGTH_SHORT);
        toast.show();
    }
}
