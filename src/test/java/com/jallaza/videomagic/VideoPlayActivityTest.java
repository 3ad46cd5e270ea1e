/*
 * Robolectric tests of the cutting screen. setUp makes a 2 s clip at 25 fps with ffmpeg, opens the
 * screen with its path, and waits until totalFrames shows that the frames have been extracted into
 * the temp folder. drag feeds the range bar the events of a real finger. The tests check the
 * preview, the reversed renumbering into FRAMES_PATH, the intent that opens the making screen, the
 * music pick and the back button. lastMinValue, lastMaxValue and totalFrames are read straight
 * from the activity.
 */
package com.jallaza.videomagic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest {
	/**
	 * The extracted frames are numbered 1.jpg up to the frame count.
	 */
	private final File temp = new File(Common.TEMP_FRAME_FOLDER_PATH);
	private String clip;
	private VideoPlayActivity activity;
	private View bar;

	@Before
	public void setUp() throws Exception {
		TestSupport.prepareStorage();
		clip = TestSupport.makeClip();
		activity = Robolectric.buildActivity(VideoPlayActivity.class, new Intent().putExtra("Uri", clip)).setup().get();
		bar = activity.findViewById(R.id.manual);
		// totalFrames is set only after extraction ends, so the tests start with every frame on
		// disk.
		TestSupport.idleUntil(() -> activity.totalFrames > 0);
	}

	/** Presses at fromX, moves to toX and lets go, as a finger does. */
	private void drag(float fromX, float toX) {
		// Mid-height of the bar; the x values are in the bar's own coordinates.
		float y = bar.getHeight() / 2f;
		long time = SystemClock.uptimeMillis();
		// All four events share one down time and have rising event times, with one move halfway,
		// as a single gesture has.
		bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, toX, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(time, time + 30, MotionEvent.ACTION_UP, toX, y, 0));
	}

	private void assertPreviewShows(int frame) {
		ImageView preview = activity.findViewById(R.id.video);
		// Compares pixels: the frame file decoded afresh against the bitmap the preview shows.
		assertTrue(BitmapFactory.decodeFile(temp + "/" + frame + ".jpg")
				.sameAs(((BitmapDrawable) preview.getDrawable()).getBitmap()));
	}

	@Test
	public void openingExtractsTheFramesAndSpansTheRangeOverThem() {
		int frames = temp.list().length;
		// 2 s at about 20 frames a second is 40; the bounds allow 38 to 44.
		assertTrue("about 20 a second: " + frames, frames >= 38 && frames <= 44);
		// The numbering starts at 1 and ends at the count, with no gap at either end.
		assertTrue(new File(temp, "1.jpg").exists() && new File(temp, frames + ".jpg").exists());
		assertEquals(frames, activity.totalFrames);
		// At first the end thumb sits on the last frame, so the whole clip is selected.
		assertEquals(frames, activity.lastMaxValue);
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertFalse(dialog.isShowing());
		assertEquals(100, dialog.getProgress()); // the last time= line reaches the Duration
	}

	@Test
	public void draggingEitherThumbPreviewsItsFrame() {
		// Pressing at the left end grabs the start thumb, and the release leaves it near the
		// middle.
		drag(0, bar.getWidth() / 2f);
		int start = activity.lastMinValue;
		assertTrue(start > 1 && start < activity.totalFrames);
		assertPreviewShows(start);

		// Pressing at the right end grabs the end thumb, which then stops at three quarters.
		drag(bar.getWidth(), bar.getWidth() * 3 / 4f);
		int end = activity.lastMaxValue;
		assertEquals(start, activity.lastMinValue);
		assertTrue(end > start && end < activity.totalFrames);
		assertPreviewShows(end);

		// The press at the middle lands on the start thumb, which can only reach the end thumb.
		drag(bar.getWidth() / 2f, bar.getWidth()); // the start thumb stops at the end thumb
		assertEquals(end, activity.lastMinValue);
	}

	@Test
	public void nextRenumbersTheRangeInReverseIntoFramesAndOpensTheMaking() throws Exception {
		drag(0, bar.getWidth() / 4f);
		drag(bar.getWidth(), bar.getWidth() * 3 / 4f);
		int min = activity.lastMinValue, max = activity.lastMaxValue;
		// Read before Next, because Next empties the temp folder.
		byte[] first = Files.readAllBytes(new File(temp, min + ".jpg").toPath());
		byte[] last = Files.readAllBytes(new File(temp, max + ".jpg").toPath());

		activity.findViewById(R.id.btnNext).performClick();
		assertEquals(0, temp.list().length);
		int count = max - min + 1;
		assertEquals(count, new File(Common.FRAMES_PATH).list().length);
		// The range is reversed: e.g. min 10 and max 30 give 21 frames, with 30.jpg becoming 1.jpg
		// and 10.jpg becoming 21.jpg.
		assertArrayEquals(last, Files.readAllBytes(new File(Common.FRAMES_PATH, "1.jpg").toPath()));
		assertArrayEquals(first, Files.readAllBytes(new File(Common.FRAMES_PATH, count + ".jpg").toPath()));

		Intent making = shadowOf(activity).getNextStartedActivity();
		assertEquals(MagicCreation.class.getName(), making.getComponent().getClassName());
		assertEquals(clip, making.getStringExtra("Uri"));
		// The start frame goes along as a string.
		assertEquals("" + min, making.getStringExtra("startValue"));
		assertEquals("no", making.getStringExtra("addMusic"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void addMusicPreparesTheFramesAndOpensTheMakingWithThePickedAudio() throws Exception {
		drag(0, bar.getWidth() / 2f);
		// The end thumb stays on the last frame, so the count runs from the start frame to
		// totalFrames.
		int count = activity.totalFrames - activity.lastMinValue + 1;
		activity.findViewById(R.id.btnMusic).performClick();
		// The frames are renumbered before the audio pick opens.
		assertEquals(count, new File(Common.FRAMES_PATH).list().length);
		IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The pick lists audio from the media store.
		assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
		assertEquals(1, pick.requestCode);
		shadowOf(activity).clearNextStartedActivities();

		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		// A cancelled pick starts nothing.
		assertNull(shadowOf(activity).getNextStartedActivity());

		String audio = TestSupport.makeAudio();
		// A file Uri, so the path is taken straight from the Uri.
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(audio))));
		Intent making = shadowOf(activity).getNextStartedActivity();
		assertEquals(MagicCreation.class.getName(), making.getComponent().getClassName());
		assertEquals("yes", making.getStringExtra("addMusic"));
		// musicUri carries the bare path.
		assertEquals(audio, making.getStringExtra("musicUri"));
	}

	@Test
	public void withoutAVideoPathTheDialogCloses() throws Exception {
		// No Uri extra is given; the progress dialog must still close, and idleUntil asserts that
		// it does.
		Robolectric.buildActivity(VideoPlayActivity.class).setup();
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		TestSupport.idleUntil(() -> !dialog.isShowing());
	}

	@Test
	public void backDeletesTheFramesAndCloses() {
		activity.onBackPressed();
		// Back removes the temp folder itself, not only the frames in it.
		assertFalse(temp.exists());
		assertTrue(activity.isFinishing());
	}
}
