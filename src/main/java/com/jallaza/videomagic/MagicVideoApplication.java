/*
 * On app start, empties and removes the frames and temp folders left from earlier runs, then
 * recreates the MyMagic folder tree so later screens can write into it.
 */
package com.jallaza.videomagic;

import android.app.Application;
import android.content.SharedPreferences;

public class MagicVideoApplication extends Application {
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	private int totalCount;
	public static String developername = "Example Studio";
	public static boolean canShowAd = true;
	public static int adClickCounter = 0;
	@Override
	public void onCreate() {
		super.onCreate();
		FileManager.deleteFolder(Common.FRAMES_PATH, true);
		FileManager.deleteFolder(Common.TEMP_FRAME_FOLDER_PATH, true);
		FileManager.createRootDirectory();
	}
}
