/*
 * Sets a four-digit PIN that is entered twice, shown as four dots over a panel that displays
 * either a saved photo or a chosen shape. Keypad buttons feed digits through onClickEnter into a
 * hidden EditText, capped at four. A TextWatcher on that field fills the dots, and at four digits
 * it either keeps the first entry and asks for it again, or checks the second entry against it. A
 * match clears earlier passwords through AppConst, saves the PIN under "is_GridPhoto" and closes
 * the screen; a mismatch shakes the panel and clears the entry.
 */
package com.quavofen.blackpinklockscreen.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.quavofen.blackpinklockscreen.R;
import com.quavofen.blackpinklockscreen.util.AppConst;
import com.quavofen.blackpinklockscreen.util.Utils;
import com.quavofen.blackpinklockscreen.util.wizAd;

public class PasswordGridPhotoActivity extends AppCompatActivity {

	
	
	private static final String TAG = "LockScreenActivity_";

	/*
	 * with the PIN, normally a 4 digit number is used, here you can change also other values
	 */
	public static final int USER_PIN_MAX_CHAR = 4;
	
	RelativeLayout ll_App_Bg;
	EditText mUserAccessCode;
	LinearLayout linPasscodeView;
	/**
	 * 1 while the first entry is typed, 2 while it is confirmed; a mismatch leaves it at 2, so
	 * only the confirmation is typed again.
	 */
	private int chkSetPass = 1;
	/**
	 * Set at the end of the first entry and read only when chkSetPass is 2, so it always holds a
	 * value when it is compared.
	 */
	private String def_PIN;
	
	TextView login_access_code;

    ImageView imgRound_1,imgRound_2,imgRound_3, imgRound_4;

	public static Bitmap decodeBase64(String input) {
		byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
		return BitmapFactory
				.decodeByteArray(decodedByte, 0, decodedByte.length);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_gridphoto_lock);
		try
		{
			ll_App_Bg = findViewById(R.id.relPinBg);
			ll_App_Bg.setBackgroundResource(R.drawable.wb_1);
			mUserAccessCode = findViewById(R.id.edt_pass_grid);
			
			// The hidden field only buffers the digits; the keypad writes to it and the watcher
			// reacts to it.
			mUserAccessCode.setVisibility(View.GONE);

			login_access_code = findViewById(R.id.activity_login_access_code);
			imgRound_1 = findViewById(R.id.pin_code_round1);
            imgRound_2 = findViewById(R.id.pin_code_round2);
            imgRound_3 = findViewById(R.id.pin_code_round3);
            imgRound_4 = findViewById(R.id.pin_code_round4);
			linPasscodeView = findViewById(R.id.linPasscodeView);
			
			// Keeps the panel three units wide by four tall: 300 px wide gives 399.9, cut to 399
			// px. It runs on every layout pass.
			linPasscodeView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				 
				@Override
				public void onGlobalLayout() {
					ViewGroup.LayoutParams layoutParams = linPasscodeView.getLayoutParams();
					double w = linPasscodeView.getMeasuredWidth();
					double h = w*1.333;
					layoutParams.height = (int)h;
				}
			});

			// Dots are cleared before the watcher is attached, so emptying the field here does not
			// reach the PIN logic.
			setPhotoShape();

			onRefreshDot();
			
			setEditTextListener();

		}catch (Exception e)
		{

		}
	}
	
	/**
	 * Each append fires the watcher; digits past the fourth are ignored.
	 */
	public void onClickEnter(View txt) 
	{
		switch (txt.getId()) {
		
		case R.id.enter_value_1:
			if (mUserAccessCode.getText().length() < USER_PIN_MAX_CHAR) {
				mUserAccessCode.append("1");
			}
			break;

		case R.id.enter_value_2:
			if (mUserAccessCode.getText().length() < USER_PIN_MAX_CHAR) {
				mUserAccessCode.append("2");
			}
			break;

		case R.id.enter_value_3:
			if (mUserAccessCode.getText().length() < USER_PIN_MAX_CHAR) {
				mUserAccessCode.append("3");
			}
			break;

		case R.id.enter_value_4:
			if (mUserAccessCode.getText().length() < USER_PIN_MAX_CHAR) {
				mUserAccessCode.append("4");
			}
			break;

		case R.id.enter_value_5:
			if (mUserAccessCode.getText().length() < USER_PIN_MAX_CHAR) {
				mUserAccessCode.append("5");
			}
			break;

		case R.id.enter_value_6:
			if (mUserAccessCode.getText().length() < USER_PIN_MAX_CHAR) {
				mUserAccessCode.append("6");
			}
			break;

		case R.id.enter_value_7:
			if (mUserAccessCode.getText().length() < USER_PIN_MAX_CHAR) {
				mUserAccessCode.append("7");
			}
			break;

		case R.id.enter_value_8:
			if (mUserAccessCode.getText().length() < USER_PIN_MAX_CHAR) {
				mUserAccessCode.append("8");
			}
			break;

		case R.id.enter_value_9:
			if (mUserAccessCode.getText().length() < USER_PIN_MAX_CHAR) {
				mUserAccessCode.append("9");
			}
			break;

		case R.id.enter_value_0:
			if (mUserAccessCode.getText().length() < USER_PIN_MAX_CHAR) {
				mUserAccessCode.append("0");
			}
			break;


		// Erase clears the whole entry, not only the last digit.
		case R.id.enter_value_erase:
			onRefreshDot();
			break;

		}
	}
	public void setPhotoShape()
	{
		// A photo saved as Base64 under "set_code_" takes priority; otherwise the shape resource
		// saved under "set_code_shape" is used, or the square shape by default.
		if(Utils.getPref(this, "set_code_", null) != null)
		{
			BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), decodeBase64(Utils.getPref(this, "set_code_", null)));
			linPasscodeView.setBackground(bitmapDrawable);
		}else
		{
			linPasscodeView.setBackgroundResource(Utils.getPref(this, "set_code_shape", R.drawable.shape_photo_grid_square));
		}
	}
	private void setEditTextListener() {

		mUserAccessCode.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable text) {
				try
				{
					// The dot is filled before the length check, so the fourth dot shows before
					// the entry is handled.
					changeRoundPinBG(text.length());
					if (text.length() == USER_PIN_MAX_CHAR) {

						if (chkSetPass == 2) {

							if (def_PIN.equals(mUserAccessCode.getText().toString())) {

								// Earlier passwords are cleared before this PIN is saved.
								AppConst.erasePassword(PasswordGridPhotoActivity.this);
								Utils.setPref(getApplicationContext(),
										"is_GridPhoto", mUserAccessCode.getText().toString());
								Toast.makeText(getApplicationContext(),
										"Password set successfully", Toast.LENGTH_SHORT).show();

								chkSetPass = 1;
								onBackPressed();

							} else {
								animWrongPASS();
								// Clearing the text fires this watcher again with length 0, which
								// fills no dot and fails the length check, so it stops there.
								onRefreshDot();
							}

						} else {
							// First full entry: keep it and ask the user to type it again.
							login_access_code.setText("Re-Enter Passcode");
							def_PIN = mUserAccessCode.getText().toString();
							onRefreshDot();

							chkSetPass++;
						}
					}
				}catch (Exception e)
				{
					Log.e(TAG, ""+e);
				}

			}
		});
	}

	
	/**
	 * Fills only the dot at position val; earlier dots are already full because digits arrive one
	 * at a time. Values of 0 or above 4 change nothing.
	 */
	public void changeRoundPinBG(int val)
	{
		if (val == 1) {
			imgRound_1.setBackgroundResource(R.drawable.pin_code_round_full);
		} else if (val == 2) {
			imgRound_2.setBackgroundResource(R.drawable.pin_code_round_full);
		} else if (val == 3) {
			imgRound_3.setBackgroundResource(R.drawable.pin_code_round_full);
		}else if(val == 4){
			imgRound_4.setBackgroundResource(R.drawable.pin_code_round_full);
		}

	}
	
	public void animWrongPASS()
	{
		Animation animShake = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.shake);
		linPasscodeView.startAnimation(animShake);
	}
	
	public void onRefreshDot()
	{
		imgRound_1.setBackgroundResource(R.drawable.pin_code_round_empty);
		imgRound_2.setBackgroundResource(R.drawable.pin_code_round_empty);
		imgRound_3.setBackgroundResource(R.drawable.pin_code_round_empty);
		imgRound_4.setBackgroundResource(R.drawable.pin_code_round_empty);
		// Emptying the field fires the watcher once it is attached, which resets the entry length
		// to 0.
		mUserAccessCode.setText("");
	}
	
	@Override
	public void onBackPressed() {
		// Shows an interstitial and slides right on every exit, including after a successful save.
		wizAd.displayInterstitialR1(this);
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
