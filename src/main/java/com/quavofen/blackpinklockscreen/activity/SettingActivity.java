/*
 * Runs the settings screen for the lock screen. It shows and toggles the lock status, opens the
 * wallpaper, lock-style and password-style screens, and edits a display name and a color, all
 * stored through Utils preferences. Enabling the lock and opening either style screen go through a
 * round trip: the click sets chkClick, startPhoneStateCheck hands off to the base activity, and
 * onPermissionsGranted checks the overlay permission before acting on chkClick. onResume calls
 * init, which reloads the preferences into the switch, status text, name and color swatch. When
 * resource flags allow, the screen also shows an adaptive banner and fetches a JSON list that
 * fills the home grid and the exit dialog shown on Back.
 */
package com.quavofen.blackpinklockscreen.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.rey.material.widget.Switch;
import com.quavofen.blackpinklockscreen.R;
import com.quavofen.blackpinklockscreen.adapter.adapterExitAd;
import com.quavofen.blackpinklockscreen.service.LockScreenService;
import com.quavofen.blackpinklockscreen.util.AppConst;
import com.quavofen.blackpinklockscreen.util.AppController;
import com.quavofen.blackpinklockscreen.util.ScrollableGridView;
import com.quavofen.blackpinklockscreen.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import yuku.ambilwarna.AmbilWarnaDialog;

public class SettingActivity extends RuntimePermissionsActivity implements View.OnClickListener {

    LinearLayout ll_SetWAll;
    LinearLayout rl_bottom, ll_SetLockStyle, ll_SetPasswordStyle, ll_SetName, ll_SetColor;
    Switch sw_lock;
    ImageView img_SelColor;
    TextView txt_Name, tv_lock_status;
    private static final String TAG = "SettingActivity_";
    // Action to run once permissions are granted: 1 = enable lock, 2 = password style, 3 = lock style
    int chkClick = 0;
    /**
     * Stays 0 until onPermissionsGranted confirms the overlay permission. While it is 0,
     * unchecking the switch opens no disable dialog.
     */
    int chkDia = 0;
    /**
     * Holds the last lock_status read by getPreference. Only "ONN" counts as enabled, and the
     * initial empty value counts as off.
     */
    String isLock = "";
    /**
     * Stays null until the network response arrives. showCustomDialog reads only element 0.
     */
    JSONArray jsonExitArray = null;
    /**
     * Kept in a field so the exit dialog's shared click listener can dismiss it.
     */
    private Dialog m_dialog;
    /**
     * Created only when ads are enabled, so loadBanner must not run before onCreate assigns it.
     */
    private AdView adView;
    ScrollableGridView lstHome;

    private void loadBanner() {
        // The size is set on adView before loadAd is called with this request.
        AdRequest adRequest =
                new AdRequest.Builder()
                        .build();

        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

    /**
     * Converts the screen width from pixels to dp for the anchored adaptive banner. For example,
     * 1080 px at density 3.0 gives 360 dp, and that width is requested for the current
     * orientation.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;
        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);
        // If the base class reports back here with code 300, chkClick is still 0. The call then
        // only runs the overlay check and may set chkDia; no switch case runs.
        startPhoneStateCheck();
        if (getResources().getBoolean(R.bool.isAdVisible)) {
            // Any exception during ad setup is printed and the screen carries on without a banner.
            try{
                MobileAds.initialize(this, new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                    }
                });

                // rl_bottom is looked up only inside this branch, so it stays null when ads are
                // off.
                rl_bottom = findViewById(R.id.rl_bottom);
                adView = new AdView(this);
                adView.setAdUnitId(getString(R.string.BANNER_AD_PUB_ID));
                rl_bottom.addView(adView);
                loadBanner();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // The promoted-list fetch runs only when AppConst.isCheckDate() is true. Otherwise the
        // home grid and the exit list stay empty.
        if (AppConst.isCheckDate()) {
            makeJsonObjectRequestA();
        }

        lstHome = findViewById(R.id.lstHome);
        lstHome.setExpanded(true);
        lstHome.setFocusable(false);

        sw_lock = findViewById(R.id.switches_lock);
        ll_SetWAll = findViewById(R.id.ll_setWall);
        ll_SetLockStyle = findViewById(R.id.ll_setLockStyle);
        ll_SetPasswordStyle = findViewById(R.id.ll_setPasswordStyle);
        ll_SetName = findViewById(R.id.ll_SetName);
        ll_SetColor = findViewById(R.id.ll_SetColor);
        txt_Name = findViewById(R.id.txt_Name);

        tv_lock_status = findViewById(R.id.tv_lock_status);

        img_SelColor = findViewById(R.id.img_SelColor);

        ll_SetWAll.setOnClickListener(this);
        ll_SetLockStyle.setOnClickListener(this);
        ll_SetPasswordStyle.setOnClickListener(this);
        ll_SetName.setOnClickListener(this);
        ll_SetColor.setOnClickListener(this);


        sw_lock.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch view, boolean isChecked) {
                // Turning the switch on does not start the service directly. It waits for the
                // permission check and the overlay check in onPermissionsGranted. A lock already
                // stored ON, which getPreference() shows by setting the switch, is not enabled again.
                if (isChecked) {
                    if (!isLock.equalsIgnoreCase("ONN")) {
                        chkClick = 1;
                        startPhoneStateCheck();
                    }
                } else {
                    if (chkDia != 0) {
                        setDisableLockDialog("Disable " + getString(R.string.app_name), "Are you sure about disable lock screen?");
                    }
                }
            }
        });
    }

    @Override
    public void onPermissionsGranted(final int requestCode) {
        // Only request code 300 is handled; any other code is ignored.
        if (requestCode == 300) {
            // When the overlay permission is missing, isHaveSystemPermission shows a dialog and
            // returns false. getPreference then resets the switch to the stored status, so a
            // switch turned on without the permission returns to its stored position.
            if (isHaveSystemPermission()) {
                chkDia = 1;
                switch (chkClick) {
                    case 1:
                        tv_lock_status.setText("Current Status : ON");
                        // The status is saved before getPreference runs, so isLock becomes "ONN".
                        // A later check of the switch then skips enabling the lock a second time.
                        Utils.setPref(getActivity(), "lock_status", "ONN");
                        startService();
                        getPreference();
                        Toast.makeText(SettingActivity.this, "Lock Screen Activated!", Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        startActivity(new Intent(SettingActivity.this, SelectPasswordStyleActivity.class));
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        break;
                    case 3:
                        startActivity(new Intent(SettingActivity.this, SetPhotoActivity.class));
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        break;
                }
            } else {
                getPreference();
            }
        }
    }

    @Override
    public void onPermissionsDenied(final int requestCode) {
        // Clears the pending action so a later grant cannot run an earlier request.
        chkClick = 0;
    }

    public void def_SetColor() {
        try {
            // Falls back to white when no color has been saved.
            int set_color = Utils.getPref(getApplicationContext(), "set_color", Color.WHITE);
            img_SelColor.setBackgroundColor(set_color);
        } catch (Exception e) {
            Log.e(TAG, "" + e);
        }
    }

    private boolean isHaveSystemPermission() {
        // The overlay check applies only on API 23 and above; older versions always return true.
        // The method returns false at once without waiting for the settings screen, so the user
        // must repeat the action after granting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.app_name) + " " + getString(R.string.permission_info_title));
            builder.setNegativeButton("Not Now", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                // Opens the system overlay-permission page for this package.
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(
                            Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName()));
                    startActivity(intent);
                }
            });
            builder.show();
            return false;
        }
        return true;
    }

    public void init() {
        // def_name runs first so display_name has a value before getPreference reads it.
        try {
            def_name();
            getPreference();
            def_SetColor();
        } catch (Exception e) {
            Log.e(TAG, "" + e);
        }
    }

    public void getPreference() {
        try {
            isLock = Utils.getPref(getActivity(), "lock_status", "");
            // Any stored value other than "ONN", including a missing one, shows the lock as off.
            if (isLock.equalsIgnoreCase("ONN")) {
                sw_lock.setChecked(true);
                tv_lock_status.setText("Current Status : ON");
            } else {
                sw_lock.setChecked(false);
                tv_lock_status.setText("Current Status : OFF");
                // This runs on every resume while the lock is off, and also right after the
                // disable dialog stores OFF.
                AppConst.erasePassword(SettingActivity.this);
            }

            String name = Utils.getPref(getActivity(), "display_name", "");
            // A name of up to 17 characters is shown whole. A 20-character name shows its first 15
            // characters plus "...".
            if (!(name.length() == 0)) {
                if (name.length() <= 17)
                    txt_Name.setText(name);
                else
                    txt_Name.setText(name.substring(0, 15) + "...");
            } else
                txt_Name.setText("Slide to unlock");
        } catch (Exception e) {
            Log.e(TAG, "" + e);
        }
    }

    /**
     * A no-argument wrapper around Context.startService for LockScreenService, called after the
     * lock status is saved as "ONN".
     */
    public void startService() {
        Intent i = new Intent(this, LockScreenService.class);
        startService(i);
    }

    /**
     * The counterpart used by the disable dialog once OFF is stored.
     */
    public void stopService() {
        Intent i = new Intent(this, LockScreenService.class);
        stopService(i);
    }

    @Override
    public void onClick(View v) {
        try {
            // The wallpaper screen opens directly. The two style screens wait for the permission
            // round trip, using the codes 3 and 2 that onPermissionsGranted switches on.
            switch (v.getId()) {
                case R.id.ll_setWall:
                    Intent in = new Intent(SettingActivity.this, SelectAppWallpaperActivity.class);
                    startActivity(in);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                case R.id.ll_setLockStyle:
                    chkClick = 3;
                    startPhoneStateCheck();
                    break;
                case R.id.ll_setPasswordStyle:
                    chkClick = 2;
                    startPhoneStateCheck();
                    break;
                case R.id.ll_SetName:
                    dlg_Display_Name();
                    break;
                case R.id.ll_SetColor:
                    colorpicker();
                    break;
            }
        } catch (Exception e) {
            Log.e(TAG, "" + e);
        }
    }


    /**
     * Returns this activity, which the callbacks use as their Context.
     */
    public Activity getActivity() {
        return this;
    }

    public void colorpicker() {
        // The picker opens on the saved color, or white if none is saved. OK stores the new color
        // and repaints the swatch; Cancel leaves the saved color as it was.
        int initialColor = Utils.getPref(getApplicationContext(), "set_color", Color.WHITE);
        AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, initialColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            @Override
            public void onOk(AmbilWarnaDialog dialog, int color) {
                Utils.setPref(getApplicationContext(), "set_color", color);
                def_SetColor();
            }

            @Override
            public void onCancel(AmbilWarnaDialog dialog) {
            }
        });
        dialog.show();
    }

    public void dlg_Display_Name() {

        try {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dlg_user_name);

            final EditText edt_Name = dialog.findViewById(R.id.edt_displayName);
            final Button btn_OK = dialog.findViewById(R.id.dialogbtnok);
            final Button btn_Cancel = dialog.findViewById(R.id.dialogbtncan);

            String name = Utils.getPref(getActivity(), "display_name", "");
            // Prefills the field with the saved name, or with the default text when none is saved.
            if (!(name.length() == 0))
                edt_Name.setText(name);
            else
                edt_Name.setText("Slide to unlock");

            btn_OK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String v_Name = edt_Name.getText().toString();
                    // Empty input is stored as "Slide to unlock", so this dialog never saves an
                    // empty display_name.
                    if (!(v_Name.length() == 0)) {
                        Utils.setPref(getActivity(), "display_name", v_Name);
                        getPreference();
                        Toast.makeText(getActivity(), "Name Successfully Set", Toast.LENGTH_SHORT).show();
                    } else {
                        Utils.setPref(getActivity(), "display_name", "Slide to unlock");
                        getPreference();
                    }
                    dialog.dismiss();
                }
            });

            btn_Cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        } catch (Exception e) {
            Log.e(TAG, "" + e);
        }
    }

    /**
     * Seeds display_name with the default text on first use, so later reads of the key are not
     * empty.
     */
    private void def_name() {
        try {
            String def_name = Utils.getPref(getApplicationContext(), "display_name", "");
            if (def_name.length() == 0)
                Utils.setPref(getApplicationContext(), "display_name", "Slide to unlock");
        } catch (Exception e) {
            Log.e(TAG, "" + e);
        }
    }

    @Override
    public void onBackPressed() {
        // Back always opens the exit dialog instead of closing the screen; only its Yes button
        // finishes the activity.
        showCustomDialog();
    }

    public void showCustomDialog() {
        m_dialog = new Dialog(SettingActivity.this, R.style.Dialog_No_Border);
        m_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(this);
        final View alertLayout = inflater.inflate(R.layout.dialog_exit, null);

        TextView btnYes = alertLayout.findViewById(R.id.cadbtnYes);
        TextView btnNo = alertLayout.findViewById(R.id.cadbtnNo);

        ListView listExitApp = alertLayout.findViewById(R.id.listExitApp);

        // The list fills only after a successful fetch. The data_exit text is split on newlines,
        // and each line becomes one adapter entry.
        if (jsonExitArray != null) {
            try {
                String data = jsonExitArray.getJSONObject(0).getString("data_exit");
                if (!data.equals("")) {
                    String[] strLines = data.split("\n");
                    adapterExitAd obj_adapaterDExit = new adapterExitAd(SettingActivity.this, strLines);
                    listExitApp.setAdapter(obj_adapaterDExit);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        View.OnClickListener myListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    // Yes closes the screen. No dismisses the dialog and opens this app's Play
                    // Store listing through ACTION_VIEW.
                    case R.id.cadbtnYes:
                        m_dialog.dismiss();
                        finish();
                        break;
                    case R.id.cadbtnNo:
                        m_dialog.dismiss();
                        String url = "https://play.google.com/store/apps/details?id=" + getPackageName();
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                        break;
                }
            }
        };

        btnYes.setOnClickListener(myListener);
        btnNo.setOnClickListener(myListener);
        m_dialog.setContentView(alertLayout);
        m_dialog.show();
    }

    private void setDisableLockDialog(String strName, String strMsg) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The dialog cannot be cancelled, so the user must choose a button, and both buttons
            // bring the switch back in line with the stored status.
            builder.setCancelable(false);
            builder.setTitle(strName);
            builder.setMessage(strMsg);
            builder.setPositiveButton("DISABLE", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    tv_lock_status.setText("Current Status :OFF");
                    // Storing OFF first makes getPreference take its off branch, which unchecks
                    // the switch and erases the password. The service is then stopped.
                    Utils.setPref(getActivity(), "lock_status", "OFF");
                    getPreference();
                    stopService();
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // The status is still "ONN", so getPreference checks the switch again after
                    // the user unchecked it.
                    getPreference();
                    dialog.dismiss();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
            // getButton is called after show, once the dialog's buttons exist.
            Button nbutton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
            if (nbutton != null) {
                nbutton.setTextColor(getResources().getColor(R.color.colorRed));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Rereads all preferences whenever the screen returns to the front, for example after a
     * sub-screen has changed them.
     */
    protected void onResume() {
        super.onResume();
        init();
    }

    // Fetches the promoted app lists shown on the home grid and in the exit dialog
    private void makeJsonObjectRequestA() {

        // A GET with no body. The response must hold an "ad_list" array. If that key is missing, a
        // JSONException is caught and jsonExitArray stays null. If only "data_main" is missing,
        // the exit list can still use the array.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,

                "https://adserver.example/list/get_ads.php", null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            jsonExitArray = response.getJSONArray("ad_list");
                            try {
                                String s = jsonExitArray.getJSONObject(0).getString("data_main");
                                if (!s.equals("")) {
                                    String[] arr = s.split("\n");
                                    adapterExitAd obj_adapaterMainAd = new adapterExitAd(SettingActivity.this, arr);
                                    lstHome.setAdapter(obj_adapaterMainAd);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            // Network errors are ignored, which leaves the grid and the exit list empty.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        // The request runs through the AppController singleton's queue, and its callbacks update
        // this activity's views.
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }


}
