/*
 * Extracts frames from the video passed as the "Uri" extra into a temporary folder by running
 * ffmpeg on a background thread. The user then picks a frame range with a range seek bar that
 * previews the frame at the moved end. Progress is parsed from ffmpeg's output lines and posted to
 * mHandler, which updates a non-cancellable progress dialog; on completion the seek bar is set to
 * 1..frame count on the UI thread. Next or Music trims frames outside the range and moves the rest
 * before starting MagicCreation, optionally with music picked from the audio gallery. Back deletes
 * the temporary folder.
 */
package com.jallaza.videomagic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import java.io.File;
import java.util.ArrayList;

import org.ffmpeg.android.Clip;
import org.ffmpeg.android.FfmpegController;
import org.ffmpeg.android.ShellUtils;

public class VideoPlayActivity extends Activity{

	/**
	 * Only its path is set, from the intent extra, before convert reads it.
	 */
	Clip clipVideo=new Clip();
	RangeSeekBar<Integer> rangeSeekBar;
	private ImageView img;	
	private ProgressDialog progressDialog;
	private PublisherInterstitialAd interstitialAd;
	private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
	private static int RESULT_GALLERY_MUSIC = 1; 
	
	TextView btnNext;
	TextView btnMusic;
	Context context;
    
	/**
	 * Stays -1 until extraction completes and sets it to the frame count. prepareFrames treats -1
	 * as the whole set, and lastMinValue defaults to the first frame, 1.
	 */
	int lastMaxValue=-1;
	int lastMinValue=1;	
	String videoUri;	
	/**
	 * Number of extracted frames, set together with lastMaxValue when extraction finishes and 0
	 * until then.
	 */
	int totalFrames=0;				

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_cutter_activity);
		
		context=this;				
		
		interstitialAd= new PublisherInterstitialAd(this);
		interstitialAd.setAdUnitId(AD_UNIT_ID);
		interstitialAd.setAdListener(new InterstitialAdListener());
		loadInterstitial();
		
		videoUri=getIntent().getStringExtra("Uri");
		
		rangeSeekBar=(RangeSeekBar)findViewById(R.id.manual);
		btnNext=(TextView)findViewById(R.id.btnNext);
		btnMusic=(TextView)findViewById(R.id.btnMusic);
		img=(ImageView)findViewById(R.id.video);
		// Frame 2 is shown as the initial preview only if that file already exists on disk at this
		// point; frames are named by number, e.g. 2.jpg.
		String imageUri=Common.TEMP_FRAME_FOLDER_PATH+"/2.jpg";
		File imageFile=new File(imageUri);
		if(imageFile.exists()){
			Bitmap myBitmap = BitmapFactory.decodeFile(imageUri);
		   img.setImageBitmap(myBitmap);
		  }
		
		clipVideo.path=videoUri;		
		rangeSeekBar.setNotifyWhileDragging(true);
		
		rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
			public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
                
                // handle changed range values
               if(maxValue.equals(minValue))            	   
                {                	
            	// When the thumbs meet, the range is recorded as five frames from the min without
            	// changing the preview, e.g. min 10 gives 10..15.
            	lastMaxValue=minValue+5;
                lastMinValue=minValue;
                }
                else
                {
                // Previews whichever end moved. A changed min shows the min frame; otherwise the
                // max frame is shown, e.g. dragging max to 40 loads 40.jpg.
                if(minValue!=lastMinValue)
                {
                	String imageUri=Common.TEMP_FRAME_FOLDER_PATH+"/"+minValue+".jpg";
                	File imageFile=new File(imageUri);
            		if(imageFile.exists()){
            			Bitmap myBitmap = BitmapFactory.decodeFile(imageUri);
            		   img.setImageBitmap(myBitmap);
            		  }
                    	
                }
                else
                {
                	String imageUri=Common.TEMP_FRAME_FOLDER_PATH+"/"+maxValue+".jpg";
                	File imageFile=new File(imageUri);
            		if(imageFile.exists()){
            			Bitmap myBitmap = BitmapFactory.decodeFile(imageUri);
            		   img.setImageBitmap(myBitmap);
            		  }
                }
               // Stored after the preview choice so the next callback compares against this drag's
               // values.
               lastMaxValue=maxValue;
               lastMinValue=minValue;  
                }
            }
        });

		// Blocks interstitials while extraction runs; processComplete sets it back to true.
		MagicVideoApplication.canShowAd=false;	
		// The range stays 0..0 until the frame count is known.
		rangeSeekBar.setRangeValues(0, 0);	
        progressDialog = new ProgressDialog(this);
        
		progressDialog.setMessage("Processing Video. Please wait...It may take time depend on size and quality of video");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);        
        progressDialog.setCancelable(false);

        // mHandler is a field initializer, so it already exists here. This message (what 0)
        // dismisses the dialog and toasts "cancelled". With setCancelable(false), it is sent only
        // by cancel() in imageConversion's catch.
        final Message msg = mHandler.obtainMessage(0);
        msg.getData().putString("status", "cancelled");
        progressDialog.setCancelMessage(msg);
  
        progressDialog.show();
        		
		Thread t1=new Thread()
		{
			@Override
			public void run()
			{							
					imageConversion();
			}
		};
		
		// Extraction blocks until ffmpeg exits, so it runs off the UI thread.
		t1.setPriority(Thread.MAX_PRIORITY);
		t1.start();
		
		btnNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Trimming and renaming run on the UI thread before the next screen starts. The
				// range start is passed as a string extra.
				prepareFrames();
				Intent intent=new Intent(context,MagicCreation.class);
				intent.putExtra("Uri", videoUri);
				intent.putExtra("startValue", ""+lastMinValue);
				intent.putExtra("addMusic", "no");				
				startActivity(intent);
				finish();
				
			}
		});
		btnMusic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Frames are prepared before the picker opens, so they are already moved even if
				// the pick is then cancelled.
				prepareFrames();
				Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(i, RESULT_GALLERY_MUSIC);
			}
		});
	}	
	private void prepareFrames() {
		// Deletion is skipped when the range already ends at the last frame or starts at
		// frame 1. deleteFiles' end is exclusive: lastMaxValue+1 to totalFrames+1 removes the
		// frames past the range.
		if(lastMaxValue!=totalFrames&&lastMaxValue!=-1)
		FileManager.deleteFiles(Common.TEMP_FRAME_FOLDER_PATH, lastMaxValue+1,totalFrames+1);
		// Drops frames 1..lastMinValue-1, since the end is exclusive, e.g. a min of 5 deletes
		// frames 1 to 4.
		if(lastMinValue>1)
		FileManager.deleteFiles(Common.TEMP_FRAME_FOLDER_PATH,1, lastMinValue);
		// A max of -1 means extraction never reported completion, so totalFrames is used instead.
		renameFrames(Common.TEMP_FRAME_FOLDER_PATH,lastMinValue,lastMaxValue!=-1?lastMaxValue:totalFrames);
	}
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on a confirmed pick that returned data; a cancelled pick leaves this screen
        // open.
        if (resultCode == RESULT_OK) {
            if (requestCode == RESULT_GALLERY_MUSIC && data != null) {
                Uri selectedMusicUri = data.getData();                
                // Resolves the content URI to a file path for MagicCreation's musicUri extra.
                String selectedMusicPath=ImageFilePath.getPath(getApplicationContext(), selectedMusicUri);
                Intent intent=new Intent(context,MagicCreation.class);
                intent.putExtra("Uri", videoUri);
                intent.putExtra("startValue", ""+lastMinValue);
                intent.putExtra("addMusic", "yes");               
                intent.putExtra("musicUri", selectedMusicPath);
                startActivity(intent);
                finish();
            }
        }
    }
	 public void onBackPressed() {
		 // Removes the extracted frames before leaving.
		 FileManager.deleteFolder(Common.TEMP_FRAME_FOLDER_PATH, true);
		finish();
	}
	 
	 @SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	        	
	            String status = msg.getData().getString("status");

	            switch(msg.what) {

	                case 1:
	                    progressDialog.setProgress(msg.getData().getInt("progress"));
	                    break;
	                case 4:
	                case 5:
	                    break;
	                case 0:                    
	                	progressDialog.dismiss();
	                	if(status!=null)
	    	                Toast.makeText(VideoPlayActivity.this, status, Toast.LENGTH_SHORT).show();
	                    break;

	                default:
	                    super.handleMessage(msg);
	            }
	        }
	    };	
	   
	  public void imageConversion() 
		{
		 try{
			convert(clipVideo,Common.TEMP_FRAME_FOLDER_PATH,new ShellUtils.ShellCallback() {
					int total=0;
					int current=0;
					@Override
					public void shellOut(String line) {
						String newStatus=null;
						int progress=0;
						// ffmpeg's header line carries the duration as HH:MM:SS after "Duration:
						// ", and the offset 10 skips that label and its space. For example,
						// 00:01:05.40 gives a total of 65 seconds.
						int idx=line.indexOf("Duration:");
						if(idx!=-1){
							int idx2=line.indexOf(",",idx);
							String time=line.substring(idx+10, idx2);
							int hour=Integer.parseInt(time.substring(0, 2));
							int mins=Integer.parseInt(time.substring(3, 5));
							int secs=Integer.parseInt(time.substring(6, 8));
							total=(hour*60*60)+(mins*60)+secs;
							newStatus=line;
							progress=0;					
							}
						else
						{
							// Progress lines carry time=HH:MM:SS. For example, time=00:00:13.00
							// with a total of 65 gives 13/65*100 = 20 percent.
							idx=line.indexOf("time=");
							if(idx!=-1){
								int idx2=line.indexOf(" ",idx);
								String time=line.substring(idx+5, idx2);
								newStatus=line;
								int hour=Integer.parseInt(time.substring(0, 2));
								int mins=Integer.parseInt(time.substring(3, 5));
								int secs=Integer.parseInt(time.substring(6, 8));
								current=(hour*60*60)+(mins*60)+secs;
								progress=(int) (((float)current/total)*100);
								System.out.println("Progress->"+progress);
								}
						}
						// Lines with neither marker are not forwarded to the handler.
						if(newStatus!=null){
						Message msg = mHandler.obtainMessage(1);
				        msg.getData().putInt("progress", progress);
				        msg.getData().putString("status", newStatus);
				        mHandler.sendMessage(msg);
						}
					}

					@Override
					public void processComplete(int exitValue) {
						System.out.println("Exit Val->"+exitValue);
						// This runs on the extraction thread; the dialog, seek bar and range belong to
						// the UI thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								progressDialog.dismiss();
								MagicVideoApplication.canShowAd=true;
								File imageFiles = new File(Common.TEMP_FRAME_FOLDER_PATH);
								// The frame count is the number of files in the folder, so every
								// file there counts as a frame.
								rangeSeekBar.setRangeValues(1,imageFiles.list().length);
								lastMaxValue=imageFiles.list().length;
								totalFrames=lastMaxValue;
							}
						});
					}
			});			
		}
			catch (Exception e1) 
			{
			e1.printStackTrace();
			// e.g. no video path: ffmpeg never ran, so the cancel message closes the dialog.
			progressDialog.cancel();
			}		
	 }
	
	/**
	 * Moves frames startNumber..endNumber inclusive, and i advances whether or not renameTo
	 * succeeds. For example, start 3 and end 7 map 7 to 1, 6 to 2, and so on down to 3 to 5.
	 */
	private static void renameFrames(String frameRootPath,int startNumber,int endNumber)
	{
		File destDir=new File(Common.FRAMES_PATH);
		if(!destDir.exists())
		{
			destDir.mkdir();
		}
		// frames are renumbered from 1 in reverse order
		int i=1;
		for(int j=endNumber;j>=startNumber;j--)
		{
			File source=new File(frameRootPath+"/"+j+".jpg");
			File dest=new File(Common.FRAMES_PATH+i+".jpg");
			source.renameTo(dest);
			i++;
		}
	}
	public void convert(Clip mp4path,String outFolderPath, ShellUtils.ShellCallback sc) throws Exception
	{
		ArrayList<String> cmd = new ArrayList<String>();
		// The controller supplies the ffmpeg binary path and runs the command.
		FfmpegController con=new FfmpegController(this.getApplicationContext(),new File(""));
		
		cmd.add(con.getBinaryPath());					
		cmd.add("-i");
	    // getCanonicalPath can throw IOException, and a null path NullPointerException; both reach
	    // the catch in imageConversion.
	    cmd.add(new File(mp4path.path).getCanonicalPath());					    
	    // Samples 20 frames per second of video with audio dropped (-an), written as numbered
	    // JPEGs, e.g. a 10 s clip gives about 200 frames.
	    cmd.add("-r");	    
	    cmd.add("20");// frame rate
	    cmd.add("-an");
	    cmd.add(outFolderPath+"%d.jpg");       
		
		        try {
				// execFFMPEG reports output lines and completion through sc. A failure here still
				// calls processComplete(-1), so the dialog closes and the range is set from
				// whatever files exist.
				con.execFFMPEG(cmd, sc);
			} catch (Exception e) {
				e.printStackTrace();
				sc.processComplete(-1);
			}
	}
	
	public void loadInterstitial() {

		interstitialAd.loadAd(new PublisherAdRequest.Builder().build());

		// Shows at once only if an ad is already loaded; otherwise onAdLoaded tries again.
		showInterstitial();
	}

	public void showInterstitial() {

		// Shown only while no extraction is running and at most 6 ads have been opened.
		if (interstitialAd.isLoaded()&&MagicVideoApplication.canShowAd&&MagicVideoApplication.adClickCounter<=6) {

			interstitialAd.show();
		}
	}
	private class InterstitialAdListener extends AdListener {
		@Override
		public void onAdLoaded() {

			showInterstitial();
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {

		}

		@Override
		public void onAdLeftApplication() {

		}

		@Override
		public void onAdOpened() {
			// Counts opens across the app; after 6 opens, showInterstitial no longer shows ads.
			MagicVideoApplication.adClickCounter++;
		}

		@Override
		public void onAdClosed() {

		}
	}
}
