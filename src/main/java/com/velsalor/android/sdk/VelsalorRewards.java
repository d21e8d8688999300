/*
 * Activity that builds the reward offer entirely in code from intent extras and lets the user
 * claim it by e-mail or decline it. onCreate builds a vertical column inside a ScrollView, reports
 * rewardShownSuccess, clears VelsalorManager.rewardAvailable and slides the view in.
 * RedeemClickListener and CloseClickListener call dismiss, which slides the view out and lets
 * DismissTask finish the activity. onDestroy then reports rewardClosed only if neither listener
 * has already set rewardAvailable back to true.
 */
package com.velsalor.android.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.garnomex.velsalor.DebugLog;
import com.garnomex.velsalor.Velsalor;
import com.garnomex.velsalor.VelsalorManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;

public class VelsalorRewards extends Activity {
	private LinearLayout contentLayout;

	private LinearLayout rewardLayout;

	private LinearLayout imageLayout;
	private LinearLayout emailLayout;
	/**
	 * Ratio of the usable width to a 600-unit design width, used to size the image, logo and text.
	 */
	private float scaleFactor;
	private TextView termsView;
	private ImageView dealImage;
	private static final int GREY_COLOR = 0xFFCCCCCC;
	private static final int BUTTON_COLOR = 0xFF0066FF;
	private Button redeemButton;
	private float screenHeight;
	/**
	 * The shorter screen side in pixels, so the layout fits in either orientation.
	 */
	private float minSide;
	private ScrollView scrollView;
	/**
	 * One twelfth of minSide, subtracted from the content width.
	 */
	private float margin;
	/**
	 * Package-visible so RedeemClickListener can read the typed address.
	 */
	EditText emailInput;
	
	private static final String PRIVACY_URL = "http://sdk.example/#/privacyPolicy";

	/**
	 * Worked example: on a 720x1280 screen minSide is 720 and margin is 60, so scaleFactor is
	 * (720-60)/600 = 1.1 and the content box is 660 wide and 396 high.
	 */
	private void initRoot(){
		scrollView = new ScrollView(getApplicationContext());
		scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		contentLayout = new LinearLayout(this);
		Display display = getWindowManager().getDefaultDisplay();
		minSide = display.getWidth();
		screenHeight = display.getHeight();
		DebugLog.log("HH", "W/H " + minSide + "/" + screenHeight);
		if(screenHeight < minSide){
			minSide = screenHeight;
		}
		contentLayout.setMinimumWidth((int) minSide);
		margin = minSide/12.0f;
		scaleFactor = (minSide-margin)/600.0f;
		DebugLog.log("HH", "scalefactor " +scaleFactor);
		contentLayout.setLayoutParams(new ViewGroup.LayoutParams((int)(minSide-margin),(int)(360*scaleFactor)));
		
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setBackgroundColor(Color.DKGRAY);
		scrollView.setBackgroundColor(Color.DKGRAY);
		scrollView.addView(contentLayout);
	}
	
	/**
	 * An IMAGE_URI of "local" means the file named by DEAL_IMAGE is read from the bundled
	 * hh_images assets; any other value loads it from hh_images under the app's files directory.
	 * The image is sized to the same box as the content, 360*scaleFactor high.
	 */
	private void addDealImage(){
		imageLayout = new LinearLayout(this);
		imageLayout.setLayoutParams(new ViewGroup.LayoutParams((int)(minSide-margin),(int)(360*scaleFactor)));
		
		dealImage = new ImageView(this);
		dealImage.setLayoutParams(new ViewGroup.LayoutParams((int)(minSide-margin),(int)(360*scaleFactor)));
		
		if(getIntent().getStringExtra("IMAGE_URI").equals("local")){
			DebugLog.log("DatabaseHandler", getIntent().getStringExtra("DEAL_IMAGE"));
			InputStream inputStream = null;
			try {
				inputStream = getAssets().open("hh_images/" + getIntent().getStringExtra("DEAL_IMAGE"));
			} catch (IOException e2) {
				e2.printStackTrace();
			}
			Drawable d = Drawable.createFromStream(inputStream, null);
			try {
				// The stream is closed right after decoding; a failure to close is ignored.
				if (inputStream != null) inputStream.close();
			} catch (IOException e) {
			}
			dealImage.setImageDrawable(d);
		}
		else{
		dealImage.setImageURI(Uri.parse(getFilesDir()  +"/hh_images/" + getIntent().getStringExtra("DEAL_IMAGE")));
		}
		imageLayout.setBackgroundColor(Color.DKGRAY);
		contentLayout.addView(dealImage);
	}
	
	/**
	 * A horizontal row holding the Terms & Privacy link and a 6sp text view of two line breaks
	 * that sets the row's height.
	 */
	private void addTermsLink(){
		 LinearLayout termsLayout  = new LinearLayout(this);
		 termsLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		 termsLayout.setOrientation(LinearLayout.HORIZONTAL);
		 termsView = new TextView(this);
		 termsView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT));
		 
		 termsLayout.setBackgroundColor(Color.DKGRAY);
		
		 termsView.setClickable(true);
		 termsView.setGravity(Gravity.CENTER);
		 // The movement method is what makes the anchor in the HTML text respond to taps and open
		 // the privacy page.
		 termsView.setMovementMethod(LinkMovementMethod.getInstance());
		 termsView.setText(Html.fromHtml("<a href='" + PRIVACY_URL + "'> Terms & Privacy </a>"));
		 termsView.setBackgroundColor(Color.DKGRAY);
		 termsView.setLinkTextColor(Color.WHITE);
		 termsView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		
		 TextView tv = new TextView(this);
		 tv.setText("\n\n");
		 tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 6);
		
		  termsLayout.addView(termsView);
		  termsLayout.addView(tv);
		  contentLayout.addView(termsLayout);
	}
	
	private void addRewardBanner(){
		rewardLayout = new LinearLayout(this);
		rewardLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		rewardLayout.setOrientation(LinearLayout.HORIZONTAL);
		rewardLayout.setBackgroundColor(GREY_COLOR);
		ImageView velsalorLogo = new ImageView(this);
		
		// Scales below 1 are raised to a fixed 0.8. With scaleFactor 1.1 the logo is 132x38 px
		// (120*1.1 and 34.8*1.1 truncated); with 0.9 it is 96x27.
		float velsalorLogoScale = (scaleFactor<1)?0.80f:scaleFactor;
		DebugLog.log("HH", "velsalorLogoScale : " +velsalorLogoScale);
		velsalorLogo.setLayoutParams(new ViewGroup.LayoutParams((int)(120.0*(velsalorLogoScale)),(int)(velsalorLogoScale*34.8)));
		
		// A logo saved in the files directory takes precedence over the bundled asset copy.
		File f = new File(getFilesDir()  +"/hh_images/velsalorLogo.png");
		if(f.exists()){
			velsalorLogo.setImageURI(Uri.parse(getFilesDir()  +"/hh_images/velsalorLogo.png"));
		} else {
			InputStream inputStream = null;
			try {
				inputStream = getAssets().open("hh_images/velsalorLogo.png");
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			Drawable d = Drawable.createFromStream(inputStream, null);
			try {
				if (inputStream != null) inputStream.close();
			} catch (IOException e) {
			}
			velsalorLogo.setImageDrawable(d);
		}
			
		
		rewardLayout.addView(velsalorLogo);
		TextView rewardBanner = new TextView(this);
		rewardBanner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,(int)(velsalorLogoScale*34.8)));
		rewardBanner.setGravity(Gravity.CENTER);
		// Text is 14sp on screens whose scaleFactor exceeds 1, otherwise 12sp.
		rewardBanner.setTextSize(TypedValue.COMPLEX_UNIT_SP,(scaleFactor>1.0)?14:12);
		String reason =getIntent().getStringExtra("REWARD_REASON");
		// REWARD_REASON is used only if it is 1 to 24 characters long; an empty or longer reason
		// is replaced, so the banner then reads "Here is a reward for doing great!".
		if(reason.length() == 0 || reason.length() > 24){
			reason = DEFAULT_REASON;
		}
		rewardBanner.setText(REWARD_PREFIX + reason);
		rewardBanner.setTypeface(null, Typeface.BOLD);
		rewardBanner.setTextColor(Color.DKGRAY);
		rewardLayout.addView(rewardBanner);
		rewardLayout.setGravity(Gravity.CENTER_VERTICAL);
		//adding linebreak
		TextView lineBreak = new TextView(this);
		lineBreak.setText("\n");
		lineBreak.setBackgroundColor(GREY_COLOR);
		lineBreak.setTextSize(TypedValue.COMPLEX_UNIT_SP,4);
		contentLayout.addView(lineBreak);
		contentLayout.addView(rewardLayout);
		
		 lineBreak = new TextView(this);
		 lineBreak.setText("\n");
		 lineBreak.setBackgroundColor(GREY_COLOR);
		 lineBreak.setTextSize(TypedValue.COMPLEX_UNIT_SP,4);
		 contentLayout.addView(lineBreak);
	}
	


	private void addEmailForm(){
		 emailLayout = new LinearLayout(this);
		 emailLayout.setPadding(20, 0, 20, 0);
    	 // Inside this row the input and the button share the width by weights 0.8 and 0.2.
    	 emailLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
    	 emailLayout.setOrientation(LinearLayout.HORIZONTAL);
    	 emailInput = new EditText(this);
    	 emailInput.setHint("enter your e-mail ");
    	 
    	 emailInput.setLayoutParams(new LinearLayout.LayoutParams(10,ViewGroup.LayoutParams.WRAP_CONTENT, 0.8f));
    	 emailInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    	 // Prefills the address from EMAIL_ID and places the cursor after it.
    	 emailInput.setText(getIntent().getStringExtra("EMAIL_ID"));
    	 emailInput.setSelection(emailInput.getText().length());
    	 emailInput.setHorizontallyScrolling(true);
    	 redeemButton = new Button(this);
    	 redeemButton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.2f));
    	 redeemButton.setTextColor(Color.WHITE);
    	 GradientDrawable  shape = new  GradientDrawable();
    	 // Radii come in pairs for the top-left, top-right, bottom-right and bottom-left corners,
    	 // so the input is rounded on its left and the button on its right, and the two together
    	 // form one pill.
    	 shape.setCornerRadii(new float[]{30, 30, 0, 0, 0, 0, 30, 30});
    	 shape.setColor(GREY_COLOR);
    	 GradientDrawable rshape = new GradientDrawable();
    	 rshape.setCornerRadii(new float[]{0,0, 30, 30, 30,30, 0, 0});
    	 // This second setColor replaces the grey, so the input's background ends up white.
    	 shape.setColor(Color.WHITE);
    	 rshape.setColor(BUTTON_COLOR);
    	 emailInput.setBackgroundDrawable(shape);
    	 redeemButton.setBackgroundDrawable(rshape);
    	 redeemButton.setText("Redeem");
    	 redeemButton.setTypeface(null, Typeface.BOLD);

    	 // The toast is created once and reused by the listener, which sets its text before each
    	 // show.
    	 final AlphaAnimation buttonClick = new AlphaAnimation(1.0f, 0.8f); // slight fade when the button is pressed
    	 final Toast t = Toast.makeText(getBaseContext(),"Invalid e-mail", Toast.LENGTH_SHORT);
    	 redeemButton.setOnClickListener(new RedeemClickListener(this,buttonClick,t));
    	 redeemButton.setGravity(Gravity.CENTER);
    	 emailLayout.addView(emailInput);
    	 emailLayout.addView(redeemButton);
    	 emailLayout.setBackgroundColor(GREY_COLOR);
    	 // Grey spacer row below the form, sized by a 4sp line break.
    	 LinearLayout spacerLayout = new LinearLayout(this);
    	 spacerLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			spacerLayout.setOrientation(LinearLayout.HORIZONTAL);
			spacerLayout.setBackgroundColor(GREY_COLOR);
			TextView spacer = new TextView(this);
			spacer.setText("\n");
			spacer.setTextSize(TypedValue.COMPLEX_UNIT_SP,4);
			spacerLayout.addView(spacer);
    	 contentLayout.addView(emailLayout);
    	 contentLayout.addView(spacerLayout);

	}
	
	private void addDisclaimer(){
		 TextView disclaimerText = new TextView(this);
		 disclaimerText.setText(DISCLAIMER_TEXT);
		 disclaimerText.setBackgroundColor(Color.DKGRAY);
		 disclaimerText.setTextColor(Color.WHITE);
		 disclaimerText.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
		 disclaimerText.setGravity(Gravity.CENTER);
		 contentLayout.addView(disclaimerText);

	}
	
	/**
	 * The href is empty and no movement method is set, so taps reach CloseClickListener rather
	 * than opening a link.
	 */
	private void addDeclineLink(){
		 TextView declineText = new TextView(this);
		 declineText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		 declineText.setClickable(true);
		 declineText.setText(Html.fromHtml("<a href=''>I don't want this reward.</a>"));
		 declineText.setGravity(Gravity.RIGHT);
		 declineText.setBackgroundColor(Color.DKGRAY);
		 declineText.setLinkTextColor(Color.WHITE);
		 declineText.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
		 declineText.setOnClickListener(new CloseClickListener(this));
		 contentLayout.addView(declineText);
		 
		 
	}
	
	/**
	 * The window background is made transparent so that only the content appears to slide away.
	 * The slide moves 1000 px down over 600 ms, and DismissTask finishes the activity after 500
	 * ms, shortly before the animation would end.
	 */
	public void dismiss(){
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		TranslateAnimation slide = new TranslateAnimation(0, 0, 0, 1000);
   		slide.setDuration(600);
   		slide.setFillAfter(false);
   		scrollView.startAnimation(slide);
   		DebugLog.log("slideanimation", "slide animation end");
   		
   		// finish the activity once the slide-out has mostly played
   		Timer timer = new Timer();
   		timer.schedule(
   				new DismissTask(this, timer),
                500
  		);
	}
	
	/**
	 * Uses the application context with a long duration; RedeemClickListener calls it after
	 * dismiss has already started.
	 */
	public void showToast(String message) {
		Toast.makeText(getApplicationContext(), message,
				   Toast.LENGTH_LONG).show();
		}
	private static final String DEFAULT_REASON = "for doing great!";
	private static final CharSequence REWARD_PREFIX = "Here is a reward ";
	private static final CharSequence DISCLAIMER_TEXT = "Must be 13 or older. We never spam your inbox, only reward.";
	/** set content view to the activity layout */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
    	super.onCreate(savedInstanceState);
    	// The no-title feature must be requested before setContentView, which is why the content
    	// view is set only at the end of onCreate.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	getWindow().setSoftInputMode(
  			   WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    	// initRoot must run first, because every builder appends to contentLayout and reads its
    	// sizes. The order of the calls below is the top-to-bottom order on screen.
    	initRoot();
    	addDeclineLink();
    	addDealImage();
    	addTermsLink();
    	addRewardBanner();
    	addEmailForm();
    	addDisclaimer();
    	
    	if(Velsalor.listener != null){
    		Velsalor.listener.rewardShownSuccess();
    	}
    	// Clearing the flag marks this screen as open. The close and redeem listeners set it back
    	// to true, which lets onDestroy tell an explicit close apart from any other way the
    	// activity ends.
    	VelsalorManager.rewardAvailable = false;
    	
    	setContentView(scrollView);
    	// Slides the content in from 500 px above over 500 ms.
    	TranslateAnimation slide = new TranslateAnimation(0, 0, -500, 0);
   		slide.setDuration(500);
   		slide.setFillAfter(false);
   		scrollView.startAnimation(slide);
	}
	@Override
	protected void onDestroy(){
		super.onDestroy();
		DebugLog.log("VelsalorRewards", "OnDestroy Reached");
		// rewardClosed is reported here only when no listener has set rewardAvailable. The flag is
		// then reset so the next reward can be shown.
		if(Velsalor.listener != null && !VelsalorManager.rewardAvailable){
			Velsalor.listener.rewardClosed();
		}
		VelsalorManager.rewardAvailable = true;

	}

}
