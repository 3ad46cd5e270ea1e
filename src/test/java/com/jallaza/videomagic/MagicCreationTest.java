/*
 * Robolectric tests of the making screen. In each test, make writes numbered JPEG frames with the
 * real ffmpeg, opens the screen with the string extras the cutting screen sends, and waits until
 * the frames folder is gone and any dialog has closed. The tests then read the single finished
 * video back with ffprobe, or click its buttons and check the intents that the shadow recorded.
 * Storage is reset before each test, so every test starts with no made video.
 */
package com.jallaza.videomagic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MagicCreationTest {
	/**
	 * The folder disappearing is the sign that the screen has used up the frames.
	 */
	private final File frames = new File(Common.FRAMES_PATH);
	private MagicCreation activity;
	/**
	 * Path of the only video in MAGIC_VIDEO_PATH after make; null when there are none or several,
	 * so the asserts that follow fail.
	 */
	private String video;

	@Before
	public void setUp() throws Exception {
		TestSupport.prepareStorage();
	}

	/** Opens the screen as the cutting screen does and waits until ffmpeg has ended. */
	private void make(int frameCount, String music) throws Exception {
		// A count of 0 writes no frames, for the closing case. With %d, ffmpeg numbers files from
		// 1, so 12 gives 1.jpg to 12.jpg.
		if (frameCount > 0) {
			TestSupport.run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=25", "-frames:v",
					"" + frameCount, Common.FRAMES_PATH + "%d.jpg");
		}
		// Every extra is a string; addMusic is "yes" or "no", and musicUri stays null without
		// music.
		Intent intent = new Intent().putExtra("Uri", "clip.mp4").putExtra("startValue", "1")
				.putExtra("addMusic", music == null ? "no" : "yes").putExtra("musicUri", music);
		activity = Robolectric.buildActivity(MagicCreation.class, intent).setup().get();
		// Taken right after setup, so it is the screen's own dialog, or null if it showed none.
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Both conditions together: the frames are used up and the dialog is closed.
		TestSupport.idleUntil(() -> !frames.exists() && (dialog == null || !dialog.isShowing()));
		File[] made = new File(Common.MAGIC_VIDEO_PATH).listFiles();
		video = made.length == 1 ? made[0].getPath() : null;
	}

	/** codec,type,frames of each stream of the video, as ffprobe reads it. */
	private String streams() throws Exception {
		// csv=p=0 prints one line per stream without a prefix, e.g. "h264,video,12".
		return TestSupport.run("ffprobe", "-v", "error", "-show_entries", "stream=codec_name,codec_type,nb_frames",
				"-of", "csv=p=0", video);
	}

	@Test
	public void encodeTurnsTheFramesIntoAnH264VideoAndEmptiesFrames() throws Exception {
		make(12, null);
		assertTrue(video, video.matches(".*/Videos/Reverse_\\d+\\.mp4"));
		// Twelve frames in give one H.264 stream of twelve frames, and nothing else.
		assertEquals("h264,video,12", streams());
		// On success the screen stays open for its buttons.
		assertFalse(activity.isFinishing());
	}

	@Test
	public void encodeWithMusicAddsAnAudioStream() throws Exception {
		make(12, TestSupport.makeAudio());
		// The second line is an audio stream of any codec and frame count.
		assertTrue(streams(), streams().matches("h264,video,12\\s+\\w+,audio,\\d+"));
	}

	@Test
	public void withoutFramesTheScreenCloses() throws Exception {
		// Removing the folder leaves the screen no frames at all.
		frames.delete();
		make(0, null);
		assertTrue(activity.isFinishing());
		// Without frames, no video is written.
		assertEquals(0, new File(Common.MAGIC_VIDEO_PATH).list().length);
	}

	@Test
	public void playOpensTheNewVideo() throws Exception {
		make(5, null);
		activity.findViewById(R.id.btnPlay).performClick();
		Intent player = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, player.getAction());
		assertEquals(Uri.fromFile(new File(video)), player.getData());
		assertEquals("video/mp4", player.getType());
	}

	@Test
	public void shareSendsTheNewVideo() throws Exception {
		make(5, null);
		activity.findViewById(R.id.btnRecentShare).performClick();
		// Sharing goes through a chooser; the send intent itself is its EXTRA_INTENT.
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("video/mp4", send.getType());
		assertEquals(Uri.fromFile(new File(video)), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void myListOpensTheList() throws Exception {
		make(5, null);
		activity.findViewById(R.id.btnMylist).performClick();
		assertEquals(VideoListActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void shareAppSendsTheStoreLink() throws Exception {
		make(5, null);
		activity.findViewById(R.id.btnShareApp).performClick();
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// Only checks that the shared text contains the store page of this package.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)
				.contains("https://play.google.com/store/apps/details?id=com.jallaza.videomagic"));
	}
}
