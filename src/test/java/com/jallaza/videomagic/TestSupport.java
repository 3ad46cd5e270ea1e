package com.jallaza.videomagic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.util.function.BooleanSupplier;

/** Steps the tests share: the storage folders, media made with ffmpeg, waiting on the main looper. */
final class TestSupport {

	/**
	 * External storage is a new folder in each test, but Common's paths are fixed in the first:
	 * later tests make its folders again and empty what an earlier test left there.
	 */
	static void prepareStorage() {
		new File(Common.ROOT_FOLDER_PATH).getParentFile().mkdirs();
		for (String folder : new String[] { Common.MAGIC_VIDEO_PATH, Common.FRAMES_PATH, Common.TEMP_FRAME_FOLDER_PATH }) {
			FileManager.deleteFolder(folder, false);
		}
		FileManager.createRootDirectory();
	}

	/** Runs a command of ffmpeg's package and gives what it printed. */
	static String run(String... command) throws Exception {
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes()).trim();
		assertEquals(output, 0, process.waitFor());
		return output;
	}

	/** A 2 s test pattern clip at 320x240, 25 fps. */
	static String makeClip() throws Exception {
		String clip = Common.ROOT_FOLDER_PATH + "clip.mp4";
		run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=duration=2:size=320x240:rate=25",
				"-pix_fmt", "yuv420p", clip);
		return clip;
	}

	static String makeAudio() throws Exception {
		String audio = Common.ROOT_FOLDER_PATH + "music.wav";
		run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "sine=duration=1", audio);
		return audio;
	}

	/** Runs the main looper until done holds, for at most about 30 s. */
	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
		shadowOf(Looper.getMainLooper()).idle();
	}
}
