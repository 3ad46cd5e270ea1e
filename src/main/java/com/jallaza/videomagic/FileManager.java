package com.jallaza.videomagic;

import java.io.File;

public class FileManager {

	/**
	 * Delete the files inside the path
	 * 
	 * @param filePath
	 *            - folder path
	 * @param deleteItself
	 *            - If its true then delete the files & folder otherwise delete
	 *            only the files inside it
	 */
	public static void deleteFolder(String filePath, boolean deleteItself) {
		File file = new File(filePath);
		if (file != null && file.exists() && file.isDirectory()) {
			String[] children = file.list();
			// Only direct children are removed. A non-empty subfolder fails to delete, and then
			// the folder itself fails too.
			if (children.length != 0) {
				for (int i = 0; i < children.length; i++) {
					new File(file, children[i]).delete();
				}
			}
			if (deleteItself) {
				file.delete();
			} 
		}
	}
	
	public static void deleteFiles(String path, int startNumber, int totalFiles)
	{
		// The range is start inclusive and end exclusive: (path, 3, 10) removes 3.jpg to 9.jpg.
		for (int i = startNumber; i < totalFiles; i++)
		{
			new File(path + "/" + i + ".jpg").delete();
		}
			
	}

	/*
	 * It create the root directory if it doesnot exists
	 */
	public static void createRootDirectory() {
		// mkdir makes one level only, so the root must exist before the subfolders. On a folder
		// that already exists it just returns false.
		File file = new File(Common.ROOT_FOLDER_PATH);
		if (!file.exists()) {
			file.mkdir();
		}
		file = new File(Common.FRAMES_PATH);
		file.mkdir();
		file = new File(Common.MAGIC_VIDEO_PATH);
		file.mkdir();
		file = new File(Common.TEMP_FRAME_FOLDER_PATH);
		file.mkdir();
	}

}
