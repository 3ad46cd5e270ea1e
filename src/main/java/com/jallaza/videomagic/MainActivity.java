/*
 * Home screen that lets the user record a new video or pick one from the gallery. The user can
 * also watch a bundled example clip, read the instructions, open the saved list or go to the app
 * store. Recording and picking both end in onActivityResult, which turns the returned URI into a
 * file path and starts VideoPlayActivity with it under the "Uri" extra. An interstitial is
 * requested as soon as the screen opens, and it is shown when it loads unless the shared ad-open
 * counter has passed its limit.
 */
package com.jallaza.videomagic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import java.io.File;

public class MainActivity extends Activity
{
	public static final int MEDIA_TYPE_VIDEO = 2;
	public String[] allFiles;
	/**
	 * Request codes that tell the two sources apart when their results come back to
	 * onActivityResult.
	 */
	private static int RESULT_PICK_FROM_GALLERY = 1;
	private static final int RECORD_VIDEO = 302;
	ImageView imgMyMagic, imgLike,imgHelp,imgExample, imgVdRec,imgGallery, imgMore;
	Context context;
	LinearLayout categoryLayout;
	private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/1111111111";
	private PublisherInterstitialAd interstitialAd;
	 ViewGroup mainLayout;
	 File viddir;
	 File imagedir;
	  
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		imgVdRec = (ImageView) findViewById(R.id.imgVdRcd);
		imgGallery = (ImageView) findViewById(R.id.imgGallery);
		mainLayout = (ViewGroup) findViewById(R.id.mainLayout);
		categoryLayout = (LinearLayout) findViewById(R.id.categoryLayout);
		imgExample = (ImageView) findViewById(R.id.imgExample);
		imgHelp = (ImageView) findViewById(R.id.imgHelp);
		imgMyMagic = (ImageView) findViewById(R.id.imgMyMagic);
		imgLike = (ImageView) findViewById(R.id.imgLike);
		imgMore = (ImageView) findViewById(R.id.imgMore);
		// Keeps the display awake while this screen is showing.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		context = MainActivity.this;
		Animation slideUp = AnimationUtils.loadAnimation(this,
				R.anim.slide_in_up);
		// The slide-up animation runs only if the category bar starts hidden, so it plays once as
		// the bar appears.
		if (categoryLayout.getVisibility() == View.GONE) {
			categoryLayout.setVisibility(View.VISIBLE);
			categoryLayout.startAnimation(slideUp);
		}
		// The ad is requested at launch. loadInterstitial shows it at once only if it is already
		// loaded, and otherwise the listener shows it when loading finishes.
		interstitialAd = new PublisherInterstitialAd(MainActivity.this);
    	interstitialAd.setAdUnitId(AD_UNIT_ID);
    	interstitialAd.setAdListener(new InterstitialAdListener());
    	
    	loadInterstitial();
		imgExample.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				
				final Dialog dialog = new Dialog(context);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.video_example_activity);
				
				dialog.show();
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
				lp.copyFrom(dialog.getWindow().getAttributes());
				
				dialog.getWindow().setAttributes(lp);
				
				VideoView videoview = (VideoView) dialog.findViewById(R.id.surface_view);
				// An android.resource URI built from the package name and raw resource id plays
				// the bundled example clip without copying it to storage.
				Uri video = Uri.parse("android.resource://"+getPackageName()+"/"+R.raw.magicexample );
				videoview.setVideoURI(video);
				videoview.start();
				
			}
		});
		imgHelp.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				final Dialog dialogs = new Dialog(context);
				dialogs.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialogs.setContentView(R.layout.instruction);
				TextView tvDetails = (TextView)dialogs.findViewById(R.id.tvDetails);
				// The dialog's text view is filled with the step list from Common.
				tvDetails.setText(Common.INSTRUCTIONS);
				dialogs.show();
			}
		});

		imgVdRec.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The camera app returns the recording to onActivityResult with RECORD_VIDEO.
				Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
				startActivityForResult(intent, RECORD_VIDEO);
			}
		});
		imgGallery.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent i = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				i.setType("video/*");
				startActivityForResult(i, RESULT_PICK_FROM_GALLERY);
			}
		});
		imgMyMagic.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(context, VideoListActivity.class);
				startActivity(intent);
			}
		});
		imgLike.setOnClickListener(new View.OnClickListener() 
		{
	 	    @Override 	 	    
	 	    public void onClick(View arg0) 
	 	    {
	 	        try		{
	 	            Intent intent = new Intent(Intent.ACTION_VIEW);
	 	            intent.setData(Uri.parse("market://details?id="+getApplicationContext().getPackageName()));
	 	            startActivity(intent);
	 	        }		catch(Exception e)		{
	 	        }
	 	    }
	 	});
		
		imgMore.setOnClickListener(new View.OnClickListener()
 
            /*
             *	Override the onClick event
             */
 
            {
                @Override
                public void onClick(View arg0)
                {
                    try
                    {
                    	Intent intent = new Intent(Intent.ACTION_VIEW);
			// Searches the store for apps by the publisher name held in
			// MagicVideoApplication.developername.
			intent.setData(Uri.parse("market://search?q=pub:" + MagicVideoApplication.developername));
			startActivity(intent);
                    }
                    catch(Exception e)
                    {
                    }
                }
            });
	}

	
	 @Override
	  public void onActivityResult(int requestCode, int resultCode, Intent data) 
	  {
		  // Cancelled or failed results are ignored. Recording and gallery picking then follow the
		  // same path, and a result with no data intent starts nothing.
		  if (resultCode == RESULT_OK) 
		  {
			  if (requestCode == RECORD_VIDEO || requestCode == RESULT_PICK_FROM_GALLERY)
			  {
				  if(data != null)
				  {
					  Uri selectedVideoUri = data.getData();
					  // The content URI is turned into a file path, and that path string is passed
					  // on under the "Uri" key.
					  String selectedVideoPath = ImageFilePath.getPath(getApplicationContext(),selectedVideoUri);
					    Intent intent = new Intent(context, VideoPlayActivity.class);
		              	intent.putExtra("Uri",selectedVideoPath);
		              	startActivity(intent);
				  }
			  }
	        
		  }
}
	 
// Call the ad here
	 public void loadInterstitial() {
		 // Load the ad and show it if it is already available.
	     
	     interstitialAd.loadAd(new PublisherAdRequest.Builder().build());
	     
	     showInterstitial();
	 	       
	 }

	 /**
	  * Unlike MagicCreation, this screen does not check canShowAd, and it allows the ad while the
	  * shared counter is 6 or less.
	  */
	 public void showInterstitial() {
	    // Show the ad if it's ready and the open limit is not reached.
	     if (interstitialAd.isLoaded() && MagicVideoApplication.adClickCounter <= 6) {
	        interstitialAd.show();
	        
	     } 
	 	   }
	 	 
	
	 private class InterstitialAdListener extends AdListener {
		@Override
	    public void onAdLoaded() {
		    // Shows the ad here when it was not yet loaded at the time loadInterstitial first
		    // tried.
		    showInterstitial();
		}
		    
		@Override
		public void onAdFailedToLoad(int errorCode) {
	    	
		}
		    
		@Override
		public void onAdOpened() {
	    	// Counts every time an ad is opened
	    	MagicVideoApplication.adClickCounter++;
	    }
		    
	    @Override
	    public void onAdClosed() {
	    }
		    
	    @Override
	    public void onAdLeftApplication() {
	    }
	}
	 
}
