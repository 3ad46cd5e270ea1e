/*
 * Turns the numbered JPEG frames in the frames folder into an MP4 in the videos folder by running
 * ffmpeg on a background thread. The thread parses ffmpeg's output lines into a percentage and
 * posts it to a Handler, which updates a horizontal progress dialog on the UI thread. When ffmpeg
 * finishes or fails, the callback dismisses the dialog, turns ads back on and deletes the frames.
 * The buttons then play, share or list the result. The static ad flags in MagicVideoApplication
 * are shared with MainActivity, so ad opens counted on either screen count toward both limits.
 */
package com.jallaza.videomagic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import java.io.File;
import java.util.ArrayList;

import org.ffmpeg.android.Clip;
import org.ffmpeg.android.FfmpegController;
import org.ffmpeg.android.ShellUtils;

public class MagicCreation extends Activity {
	/**
	 * clipVideo only records the incoming video path, while clipOutVideo holds the file that
	 * ffmpeg writes and that the play and share buttons open.
	 */
	Clip clipVideo = new Clip();
	final Clip clipOutVideo = new Clip();
	Button btnPlay, btnMylist, btnRecentShare, btnShareApp;
	Context context;
	String addMusic, musicUri, startValue;
	private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
	private PublisherInterstitialAd interstitialAd;
	private ProgressDialog progressDialog;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			String status = data.getString("status");
			switch (msg.what) {
			case 0: {
				// cancelled: close the dialog
				progressDialog.dismiss();
				if (status != null)
					Toast.makeText(MagicCreation.this, status, Toast.LENGTH_SHORT)
							.show();
			}
				break;
			case 1: {
				progressDialog.setProgress(msg.getData().getInt("progress"));
			}
				break;
			case 4:
			case 5: {

			}
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_complete_activity);
		context = this;
		 File framesFolder = new File(Common.FRAMES_PATH);
		String[] frames = framesFolder.list();
		// With no frames there is nothing to encode, so the screen closes before any views or ads
		// are set up.
		if(frames==null||!(frames.length>0)){
			finish();
			return;
		}
		btnPlay = (Button) findViewById(R.id.btnPlay);
		btnRecentShare = (Button) findViewById(R.id.btnRecentShare);
		btnMylist = (Button) findViewById(R.id.btnMylist);
		btnShareApp = (Button) findViewById(R.id.btnShareApp);
		
		AdView adview = (AdView)findViewById(R.id.adView_videocomplete);
		AdRequest adRequest = new AdRequest.Builder().build();
		adview.loadAd(adRequest);
		adview.setAdListener(new AdListener(){
			@Override
			public void onAdClosed() {
	        }

	        @Override
	        public void onAdFailedToLoad(int error) {
	           
	       }

	        @Override
	        public void onAdLeftApplication() {
	           
	        }

	        @Override
	        public void onAdOpened() {
	           
	       }

	        @Override
	        public void onAdLoaded() {
	           
	        }
		});

		Intent i = getIntent();
		String videoPath = i.getStringExtra("Uri");
		// This blocks the interstitial from showing while encoding runs. processComplete sets it
		// back to true.
		MagicVideoApplication.canShowAd = false;
		startValue = i.getStringExtra("startValue").toString();
		addMusic = i.getStringExtra("addMusic").toString();
		// musicUri is read only when addMusic is "yes", and imagesToVideo adds it as a second
		// ffmpeg input under the same test.
		if(addMusic !=null && addMusic.equalsIgnoreCase("yes")){
			musicUri = i.getStringExtra("musicUri").toString();
		}
		clipVideo.path = videoPath;
		// The millisecond timestamp gives every run a new file name, so earlier results are not
		// overwritten.
		clipOutVideo.path = Common.MAGIC_VIDEO_PATH + Common.VIDEO_PREFIX
				+ System.currentTimeMillis() + ".mp4";

		progressDialog = new ProgressDialog(context);
		progressDialog
				.setMessage("Processing. Please wait...\nThis may take time.");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(false);

		// The dialog cannot be dismissed with back. If it is cancelled, this message reaches the
		// handler as what 0 with status "cancelled".
		Message cancelMessage = mHandler.obtainMessage(0);
		cancelMessage.getData().putString("status", "cancelled");
		progressDialog.setCancelMessage(cancelMessage);
		progressDialog.show();
		// videoConversion starts a thread and returns at once, so the buttons below are wired up
		// while encoding is still running.
		videoConversion();
		btnPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The frames are removed before playing. processComplete also deletes them, so
				// this covers a tap that comes before encoding ends.
				FileManager.deleteFolder(Common.FRAMES_PATH, true);
				try {
					
					Intent myIntent = new Intent(Intent.ACTION_VIEW);
					File file = new File(clipOutVideo.path);
					// The MIME type comes from the file extension, so an .mp4 path resolves to
					// video/mp4 and a player app can be chosen.
					String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
					String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
				myIntent.setDataAndType(Uri.fromFile(file), mimetype);
					startActivity(myIntent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A new interstitial is built and requested on every play tap. It shows only if
				// showInterstitial's conditions hold.
				interstitialAd = new PublisherInterstitialAd(getApplicationContext());
				interstitialAd.setAdUnitId(AD_UNIT_ID);
				interstitialAd.setAdListener(new InterstitialAdListener());
				loadInterstitial();	
			}
		});
		btnRecentShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				Uri videoUri = Uri.fromFile(new File(clipOutVideo.path));
				sharingIntent.setType("video/mp4");
				sharingIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
				startActivity(Intent.createChooser(sharingIntent, "Share Video"));
			}
		});
		btnMylist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, VideoListActivity.class);
				startActivity(intent);
			}
		});
		btnShareApp.setOnClickListener(new View.OnClickListener() 
		{
	 	    @Override
	 	    public void onClick(View arg0) 
	 	    {
	 	        try		{
	 	            
	 	        	Intent i = new Intent(android.content.Intent.ACTION_SEND);
			i.setType("text/plain");
			i.putExtra(android.content.Intent.EXTRA_SUBJECT, "Reverse Video / Magic Video");
			String sAux = "\nLet me recommend you this application\n\n";
			sAux = sAux+ "https://play.google.com/store/apps/details?id="+getApplicationContext().getPackageName()+"\n\n";
			i.putExtra(android.content.Intent.EXTRA_TEXT, sAux);
			startActivity(Intent.createChooser(i, "choose one"));
	 	        }		catch(Exception e)		{
	 	        }
	 	    }
	 	});


	}

	public void videoConversion() {
		// Runs ffmpeg off the UI thread. The callback below turns each output line into progress
		// and reports completion.
		Thread t = new Thread() {
			@Override
			public void run() {
				try {
					imagesToVideo(Common.FRAMES_PATH, clipOutVideo.path,
							new ShellUtils.ShellCallback() {
								int total = 0;
								int current = 0;
								@Override
								public void shellOut(String line) {
									String newStatus = null;
									int progress = 0;
									// Total input duration
									int index = line.indexOf("Duration:");
									if (index != -1) {
										int index2 = line.indexOf(",", index);
										String time = line.substring(
												index + 9 + 1, index2);
										int hours = Integer.parseInt(time
												.substring(0, 2));
										int minutes = Integer.parseInt(time
												.substring(3, 5));
										int secs = Integer.parseInt(time
												.substring(6, 8));
										total = hours * 60 * 60 + minutes * 60
												+ secs;
										newStatus = line;
									} else {
										// Progress lines carry "time=" up to the next space. For
										// "time=00:00:32.50 " current is 32, and with total 65 the
										// progress is (32/65)*100, which is 49.
										index = line.indexOf("time=");
										if (index != -1) {
											int index2 = line.indexOf(" ", index);
											String time = line.substring(
													index + 5, index2);
											newStatus = line;
											int hours = Integer.parseInt(time
													.substring(0, 2));
											int minutes = Integer.parseInt(time
													.substring(3, 5));
											int secs = Integer.parseInt(time
													.substring(6, 8));
											current = hours * 60 * 60 + minutes
													* 60 + secs;
											progress = (int) (((float) current / total) * 100);
											System.out.println("Progress->"
													+ progress);
										}
									}
									// Only Duration or time= lines send a message. The Duration
									// line sends progress 0, which resets the bar.
									if (newStatus != null) {
										Message message = mHandler
												.obtainMessage(1);
										message.getData().putInt("progress",
												progress);
										message.getData().putString("status",
												newStatus);
										mHandler.sendMessage(message);
									}

								}

								@Override
								public void processComplete(int exitValue) {
									// Called when ffmpeg exits, or with -1 from imagesToVideo's
									// catch. Either way the dialog closes, ads are allowed again
									// and the frames folder is removed.
									progressDialog.dismiss();
									MagicVideoApplication.canShowAd = true;
									FileManager.deleteFolder(Common.FRAMES_PATH,
											true);
								}

								
							});
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		};
		t.setPriority(Thread.MAX_PRIORITY);
		t.start();

	}

	public void imagesToVideo(String imagePath, String outputVideoFile,
			ShellUtils.ShellCallback sc) throws Exception {
		
		ArrayList<String> cmd = new ArrayList<String>();
		FfmpegController con = new FfmpegController(getApplicationContext(),
				new File(""));
		// The command starts with the ffmpeg binary path, followed by the arguments in the order
		// ffmpeg expects: options, inputs, codec settings and then the output file.
		cmd.add(con.getBinaryPath());
	
		
		// -y lets ffmpeg overwrite the output without asking.
		cmd.add("-y");

		cmd.add("-framerate");
		// 1/0.040 is 25 frames per second, so each JPEG lasts 0.04 s. For example, 100 frames give
		// a 4 second video.
		cmd.add("1/0.040");
		cmd.add("-i");
		// Frames must be named 1.jpg, 2.jpg and so on inside FRAMES_PATH. The %d pattern reads
		// them in number order.
		cmd.add(imagePath + "%d.jpg");
		
		// The music file becomes a second input, and ffmpeg muxes its audio into the output.
		if (addMusic != null && addMusic.equalsIgnoreCase("yes")) {
			cmd.add("-i");
			cmd.add(musicUri);
		}
		
		
		// H.264 with the ultrafast preset favours encoding speed over file size. yuv420p is the
		// pixel format most players can decode.
		cmd.add("-c:v");
		cmd.add("libx264");
		cmd.add("-preset");
		cmd.add("ultrafast");
		cmd.add("-pix_fmt");
		cmd.add("yuv420p");

		cmd.add(outputVideoFile);
		try {
			con.execFFMPEG(cmd, sc);
		} catch (Exception e) {
			e.printStackTrace();
			// If the command cannot be run, the callback still gets completion with -1, so the
			// progress dialog does not stay open.
			sc.processComplete(-1);
		}
	}
	
	public void loadInterstitial() {
		// Load the ad and show it if it is already available.
		interstitialAd.loadAd(new PublisherAdRequest.Builder().build());

		showInterstitial();

	}

	/**
	 * The ad shows only when it has loaded, no encoding is running and fewer than six opens have
	 * been counted. That is the counter at 5 or less, and the counter is shared with MainActivity.
	 */
	public void showInterstitial() {
		// Show the ad if it's ready and ads are currently allowed.
		if (interstitialAd.isLoaded() && MagicVideoApplication.canShowAd && MagicVideoApplication.adClickCounter <= 5) {
			interstitialAd.show();
			
		} 
	}
	private class InterstitialAdListener extends AdListener {
		@Override
		public void onAdLoaded() {
			// If the ad was not ready when loadInterstitial ran, it is shown here once loading
			// finishes.
			showInterstitial();
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			
		}

		@Override
		public void onAdOpened() {
			
			// This static counter is what showInterstitial on both screens checks against its
			// limit.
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
