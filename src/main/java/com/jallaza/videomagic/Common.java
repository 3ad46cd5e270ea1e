/*
 * Constants for the folders under external storage where frames, temporary frames and finished
 * videos live, plus the help text and the prefix used to name each output video. FileManager
 * creates these folders and clears them, and MagicCreation reads frames from FRAMES_PATH and
 * writes its result into MAGIC_VIDEO_PATH.
 */
package com.jallaza.videomagic;

import android.os.Environment;

public class Common {


	/**
	 * Every path ends in a slash because callers append file names directly, as in FRAMES_PATH +
	 * "%d.jpg" or MAGIC_VIDEO_PATH + VIDEO_PREFIX.
	 */
	public static final String ROOT_FOLDER_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/MyMagic/";
	public static final String MAGIC_VIDEO_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/MyMagic/Videos/";
	public static final String FRAMES_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/MyMagic/Frames/";
	
	public static final String TEMP_FRAME_FOLDER_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/MyMagic/temp/";

	public static final String INSTRUCTIONS = "Step1 : Select Video or Record Video(1024*768 is best resolution)\n"
			+ "Step2 : Wait While Processing Video\n"
			+ "Step3 : Select Start and End Point\n"
			+ "Step4 : Click on Create Magic button\n"
			+ "Step5 : Wait While Creating Magic(Reversing)\n"
			+ "Step6 : Your magic is Ready!!!Play it,Share It!\n Examples: \n"
			+ "1) Drinking a juice and spitting it out as a result\n" 
			+ "2) Tear a sheet of paper\n" 
			+ "3) Item kinetic Attraction";
	
	/**
	 * MagicCreation builds each output name as this prefix, then the current millisecond time,
	 * then ".mp4".
	 */
	public static final String VIDEO_PREFIX = "Reverse_";
	public static final String AppPref = "magicvideo";

}
