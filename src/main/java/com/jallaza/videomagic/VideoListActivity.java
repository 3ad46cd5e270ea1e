/*
 * Lists each file in the magic video folder as a row showing its path and a micro video thumbnail,
 * with a banner ad below the list. onCreate collects absolute paths into videoPath, and the inner
 * adapter reads that same list by position. Tapping a row opens the file in a viewer chosen by its
 * extension's MIME type. Tapping the share icon sends the file through a chooser. An empty or
 * unreadable folder shows a toast and finishes the activity.
 */
package com.jallaza.videomagic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;

public class VideoListActivity extends Activity {
	
	ListView lvVideo;
	/**
	 * Absolute paths of the listed files. The adapter is built on this same list, and each row
	 * looks up its path here by position.
	 */
	ArrayList<String> videoPath;
	Context context;
	MyThumbnailAdapter adapter;
	ProgressDialog progressDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_listview_activity);
		videoPath=new ArrayList<String>();
				
		File file = new File(Common.MAGIC_VIDEO_PATH);
		File[] list = file.listFiles ();
		if (list != null&&list.length>0){
				// Paths are added in the order listFiles returns them, which carries no guaranteed
				// sort.
				for (int i=0; i< file.listFiles().length; i++) {
					videoPath.add(list[i].getAbsolutePath());
				}								
		}		
		else
		{
			// listFiles returns null when the folder is missing or unreadable, so both that case
			// and an empty folder reach this branch.
			Toast.makeText(getApplicationContext(), "No Magic Created", Toast.LENGTH_SHORT).show();
			// finish only schedules closing, so the rest of onCreate still runs, with an empty
			// list.
			finish();
		}	
		
		lvVideo=(ListView)findViewById(R.id.lvVideo);		
		context=this;
		adapter=new MyThumbnailAdapter(this,R.layout.mymagic_video, videoPath);	
		lvVideo.setAdapter(adapter);
		
		
		AdView adview = (AdView) findViewById(R.id.adView_mymagic);
		AdRequest adRequest = new AdRequest.Builder().build();
		adview.loadAd(adRequest);
	}	
	
	
	public class MyThumbnailAdapter extends ArrayAdapter<String> {
		
		
		public MyThumbnailAdapter(Context context, int textViewResourceId,ArrayList<String> videoPath) {
			super(context, textViewResourceId, videoPath);
		
			}
		/**
		 * Reuses convertView when one is given. Path, thumbnail and both click tags are rebound on
		 * every call, because a recycled row still holds the previous position's values.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			// Make sure we have a view to work with
			View row = convertView;
			if (row == null) {
				row = getLayoutInflater().inflate(R.layout.mymagic_video, parent, false);
			}
	
			ImageView imgShare=(ImageView)row.findViewById(R.id.imgShare);
			
			TextView textfilePath=(TextView)row.findViewById(R.id.FilePath);		
			textfilePath.setText(videoPath.get(position));
			
			ImageView imageThumbnail=(ImageView)row.findViewById(R.id.Thumbnail);
			// The thumbnail is decoded synchronously for every bound row. createVideoThumbnail
			// returns null for a file it cannot read, which leaves the image empty.
			Bitmap bmThumbnail=ThumbnailUtils.createVideoThumbnail(videoPath.get(position), MediaStore.Video.Thumbnails.MICRO_KIND);
			imageThumbnail.setImageBitmap(bmThumbnail);
			
			// The position is stored as the tag so the listener reads this row's current index at
			// click time.
			row.setTag(position);
			row.setOnClickListener(new View.OnClickListener() {
				
					@Override
					public void onClick(View v) {
						// Any failure, such as no app handling the intent, is printed and the tap
						// is ignored.
						try{
						int pos=(Integer)v.getTag();
						Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW); 
						File file=new File(videoPath.get(pos));
						// The extension comes from the file URI, e.g. /x/a.mp4 gives mp4, which
						// maps to video/mp4. An unknown extension gives a null type.
						String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
					    String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);				
					 									
						myIntent.setDataAndType(Uri.fromFile(file),mimetype);
						startActivity(myIntent);
						}
						catch(Exception exception)
						{
							exception.printStackTrace();
						}

					}
			});
			
			imgShare.setTag(position);
			imgShare.setOnClickListener(new View.OnClickListener() {
				
					@Override
					public void onClick(View v) {
						int vidPos=(Integer)v.getTag();
						Intent sharingIntent = new Intent(Intent.ACTION_SEND);						
						Uri videoUri = Uri.fromFile(new File(videoPath.get(vidPos)));				
						// The type is fixed at video/mp4 whatever the file's extension.
						sharingIntent.setType("video/mp4");
						sharingIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
						startActivity(Intent.createChooser(sharingIntent, "Share Video"));
					}
			});
			
			
			return row;
		}
		}
	
}
