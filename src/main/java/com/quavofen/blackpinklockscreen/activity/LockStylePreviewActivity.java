/*
 * Shows a live preview of the lock screen so the user can pick how strongly the wallpaper is
 * blurred. onCreate reads the saved radius and wallpaper, paints the background and wires the
 * slider, which writes the static BLUR_RADIUS and re-blurs the preview; only the confirm tap saves
 * that value. blurConvert takes its radius from BLUR_RADIUS rather than a parameter, so every
 * caller must set the field first. A background thread calls doWork once a second to refresh the
 * clock on the UI thread until onDestroy interrupts it, and a banner ad is added when the resource
 * flag allows.
 */
package com.quavofen.blackpinklockscreen.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.quavofen.blackpinklockscreen.R;
import com.quavofen.blackpinklockscreen.util.Utils;
import com.quavofen.blackpinklockscreen.util.wizAd;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class LockStylePreviewActivity extends AppCompatActivity {

	/**
	 * blurConvert shrinks each side to 30% before blurring, so a 1080x1920 wallpaper becomes
	 * 324x576 and the blur runs on under a tenth of the pixels.
	 */
	private static final float BITMAP_SCALE = 0.3f;
	public static final String TAG = "Tag" ;
	/**
	 * Shared by the slider, the preview and blurConvert. It holds the last slider value until the
	 * confirm tap saves it. The lock screen sets it to the saved radius before it calls blurConvert.
	 */
	static float BLUR_RADIUS = 10f;
	
	TextView txtCurrentTime, txtCurrentDate, txt_LockName;
	ImageView imgStyleYes;
	RelativeLayout relAdView;
	DiscreteSeekBar seekBlur;
	LinearLayout linBg;
	Bitmap bitWallpaper;
	Thread myThread;
	Runnable runnable;
	/**
	 * Reverses the Base64 storage used for the wallpaper preference. BitmapFactory returns null if
	 * the bytes are not a decodable image.
	 */
	public static Bitmap decodeBase64(String input) {
		byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
		return BitmapFactory
				.decodeByteArray(decodedByte, 0, decodedByte.length);
	}
	
	private AdView adView;
	/**
	 * Needs adView to be created, given its unit id and attached to relAdView first, as onCreate
	 * does before calling this.
	 */
	private void loadBanner() {
		AdRequest adRequest =
				new AdRequest.Builder().build();

		AdSize adSize = getAdSize();
		// Set the adaptive ad size on the ad view.
		adView.setAdSize(adSize);

		// Start loading the ad in the background.
		adView.loadAd(adRequest);
	}
	private AdSize getAdSize() {
		// Determine the screen width (less decorations) to use for the ad width.
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float widthPixels = outMetrics.widthPixels;
		float density = outMetrics.density;

		// The adaptive banner API takes a width in dp, so pixels are divided by density: 1080 px
		// at density 3.0 gives 360 dp.
		int adWidth = (int) (widthPixels / density);

		// Get adaptive ad size and return for setting on the ad view.
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview_lock_style);
		try
		{
			// Ad setup has its own try so that an ad failure does not skip the rest of the
			// screen's setup in the outer block.
			if(getResources().getBoolean(R.bool.isAdVisible))
			{
				try {
					relAdView = findViewById(R.id.relAdView);
					adView = new AdView(this);
					adView.setAdUnitId(getString(R.string.BANNER_AD_PUB_ID));
					relAdView.addView(adView);
					loadBanner();

				}catch (Exception e){
					e.printStackTrace();
				}
			}

			imgStyleYes = findViewById(R.id.imgLockStyleYes);
			seekBlur = findViewById(R.id.seekBarStyleBlur);
			linBg = findViewById(R.id.linSlideBg);

			// The default of 0 shows the wallpaper unblurred until a radius has been saved.
			BLUR_RADIUS = Utils.getPref(getApplicationContext(),
					"lock_wallpaper_blur_radious", 0f);

			// A wallpaper saved as Base64 under "set_bit_wallpaper_all" wins; otherwise the
			// bundled wb_1 drawable is the preview background.
			if(Utils.getPref(getApplicationContext(), "set_bit_wallpaper_all", null) != null)
			{
				bitWallpaper = decodeBase64(Utils.getPref(getApplicationContext(), "set_bit_wallpaper_all", null));
			}else{
				bitWallpaper = BitmapFactory
						.decodeResource(getResources(), R.drawable.wb_1);
			}

			// Zero skips blurConvert, since the blur intrinsic only accepts radii above 0 (up to
			// 25).
			if (BLUR_RADIUS == 0) {
				BitmapDrawable bitmapDrawable = new BitmapDrawable(
						getResources(), bitWallpaper);
				linBg.setBackground(bitmapDrawable);
			} else {
				BitmapDrawable bitmapDrawable = new BitmapDrawable(
						getResources(), blurConvert(this, bitWallpaper));
				linBg.setBackground(bitmapDrawable);
			}

			imgStyleYes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					// Only this tap stores the radius; leaving by Back keeps the stored value,
					// though the static field still holds the slider's last position.
					Utils.setPref(getApplicationContext(),
							"lock_wallpaper_blur_radious", BLUR_RADIUS);

					Toast.makeText(getApplicationContext(),
							"Applied successfully!", Toast.LENGTH_SHORT).show();

					onBackPressed();
				}
			});

			// The saved float radius is truncated to the slider's integer steps.
			seekBlur.setProgress((int) BLUR_RADIUS);
			seekBlur.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
				@Override
				public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
					try {
						// blurConvert reads this field, so it must be set before the call; each
						// blur starts from the original bitWallpaper, so moving the slider never
						// stacks blurs.
						BLUR_RADIUS = value;

						if (BLUR_RADIUS == 0) {
							BitmapDrawable bitmapDrawable = new BitmapDrawable(
									getResources(), bitWallpaper);
							linBg.setBackground(bitmapDrawable);
						} else {
							Bitmap bit = blurConvert(getApplicationContext(),
									bitWallpaper);

							// blurConvert returns null when it fails, and the last good background
							// then stays in place.
							if (bit != null)
							{
								BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(),bit);
								linBg.setBackground(bitmapDrawable);
							}
						}
					} catch (Exception e) {
						Log.e(TAG, ""+e);
					}

				}

				@Override
				public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

				}

				@Override
				public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

				}
			});
			//set time and date
			txtCurrentTime = findViewById(R.id.tv_Time);
			txtCurrentDate = findViewById(R.id.tv_date);
			txt_LockName = findViewById(R.id.txt_LockName);

			// to start thread

			myThread = null;
			// Started only after the clock text views are looked up, because doWork writes to
			// them.
			runnable = new CountDownRunner();
			myThread = new Thread(runnable);
			myThread.start();

			// An empty name is replaced by "Slide to unlock", which is also saved so later reads
			// find a value.
			String name = Utils.getPref(this, "display_name", "");
			if (name.length() != 0) {
				txt_LockName.setText(name);
			} else {
				Utils.setPref(this, "display_name", "Slide to unlock");
				txt_LockName.setText("Slide to unlock");
			}

		} catch (Exception e)
		{

		}
	}
	
	/**
	 * Shrinks the bitmap by BITMAP_SCALE, runs the RenderScript blur at BLUR_RADIUS into a second
	 * bitmap of the same size and returns that smaller result. Any exception returns null. Below
	 * API 17 no blur runs and the result is just the shrunk copy.
	 */
	public static Bitmap blurConvert(Context context, Bitmap bitmap) {
		try
		{
			int width = Math.round(bitmap.getWidth() * BITMAP_SCALE);
			int height = Math.round(bitmap.getHeight() * BITMAP_SCALE);

			Bitmap inputBitmap = Bitmap.createScaledBitmap(bitmap, width,
					height, false);
			// Gives the blur a separate output bitmap with the input's dimensions to write into.
			Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap);

			RenderScript rs = RenderScript.create(context);
			ScriptIntrinsicBlur blurScript = null;
			// ScriptIntrinsicBlur exists only from API 17, so both the creation and the use of the
			// script are guarded by the same check.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				blurScript = ScriptIntrinsicBlur.create(rs,
						Element.U8_4(rs));
			}
			Allocation intArray = Allocation.createFromBitmap(rs, inputBitmap);
			Allocation outIntArray = Allocation.createFromBitmap(rs,
					outputBitmap);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				blurScript.setRadius(BLUR_RADIUS);
				blurScript.setInput(intArray);
				blurScript.forEach(outIntArray);
			}
			outIntArray.copyTo(outputBitmap);
			// Each call creates its own context, so it is destroyed once the result is copied out.
			rs.destroy();

			return outputBitmap;
		}catch (Exception e)
		{
			return null;
		}
	}


	/**
	 * Views may only be changed on the UI thread, so the clock thread posts this work there.
	 * "hh:mm" is a 12-hour clock without AM/PM, so 14:05 shows as "02:05"; the date shows weekday,
	 * month name and day. The colour is read again on each tick, so a new "set_color" shows up
	 * within a second.
	 */
	public void doWork() {
		runOnUiThread(new Runnable() {
			public void run() {
				try {

					// get the current date time with Calendar()
					Calendar c = Calendar.getInstance();

					SimpleDateFormat dfTime = new SimpleDateFormat("hh:mm");
					String formattedTime = dfTime.format(c.getTime());
					SimpleDateFormat dfDate = new SimpleDateFormat("EEEE, MMMM d");
					String formattedDate = dfDate.format(c.getTime());
					txtCurrentTime.setText(formattedTime);
					txtCurrentDate.setText(formattedDate);

					txtCurrentTime.setTextColor(Utils.getPref(LockStylePreviewActivity.this, "set_color", Color.WHITE));
					txtCurrentDate.setTextColor(Utils.getPref(LockStylePreviewActivity.this, "set_color", Color.WHITE));


				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Ticks once a second until its thread is interrupted.
	 */
	private class CountDownRunner implements Runnable {

		public void run() {

			while (!Thread.currentThread().isInterrupted()) {

				try {
					doWork();
					Thread.sleep(1000); // Pause of 1 Second
				} catch (InterruptedException e) {
					// Catching InterruptedException clears the interrupt flag, so it is set again
					// here to make the while condition end the loop.
					Thread.currentThread().interrupt();
				} catch (Exception e) {
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Ends the clock thread, which would otherwise tick on for the closed screen.
		if (myThread != null) {
			myThread.interrupt();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Shows an interstitial before closing; the confirm tap also leaves through here, so it
		// gets the ad and the transition too.
		wizAd.displayInterstitialR1(this);
		super.onBackPressed();
		// Replaces the default exit animation with a slide to the right.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
