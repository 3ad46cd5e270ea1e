/*
 * Robolectric tests of the launcher screen. Before each test, storage is reset and the screen is
 * opened through the launch intent that the manifest yields, so the tests also prove that
 * MainActivity is the launcher. Each test clicks one button and checks what it started: a dialog
 * found with ShadowDialog, an intent from the shadow's started list, or, for the camera and the
 * gallery, a result fed back through receiveResult. The recorded intent then opens the cutting
 * screen.
 */
package com.jallaza.videomagic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private MainActivity activity;

	/** Starts the app as a launcher does: the manifest's MAIN/LAUNCHER activity. */
	@Before
	public void launch() throws Exception {
		TestSupport.prepareStorage();
		// getLaunchIntentForPackage resolves the activity declared for MAIN and LAUNCHER.
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.jallaza.videomagic");
		Class<? extends Activity> main = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
		// The cast fails unless the launcher is MainActivity.
		activity = (MainActivity) Robolectric.buildActivity(main, launcher).setup().get();
	}

	@Test
	public void startMakesTheFoldersEmptiesFramesAndTempAndShowsTheButtons() throws Exception {
		// One leftover file in each of the three folders.
		new File(Common.FRAMES_PATH, "1.jpg").createNewFile();
		new File(Common.TEMP_FRAME_FOLDER_PATH, "1.jpg").createNewFile();
		new File(Common.MAGIC_VIDEO_PATH, "Reverse_1.mp4").createNewFile();
		// Running the application's onCreate again, as at process start, must empty frames and
		// temp but keep the made video.
		RuntimeEnvironment.getApplication().onCreate(); // the process starts
		assertEquals(0, new File(Common.FRAMES_PATH).list().length);
		assertEquals(0, new File(Common.TEMP_FRAME_FOLDER_PATH).list().length);
		assertEquals(1, new File(Common.MAGIC_VIDEO_PATH).list().length);
		View panel = activity.findViewById(R.id.categoryLayout);
		assertEquals(View.VISIBLE, panel.getVisibility());
		for (int id : new int[] { R.id.imgVdRcd, R.id.imgGallery, R.id.imgExample, R.id.imgHelp, R.id.imgMyMagic,
				R.id.imgLike, R.id.imgMore }) {
			// isShown also needs every ancestor visible, so it covers the panel too.
			assertTrue(activity.findViewById(id).isShown());
		}
	}

	@Test
	public void examplePlaysTheBundledClipInADialog() throws Exception {
		activity.findViewById(R.id.imgExample).performClick();
		VideoView video = ShadowDialog.getLatestDialog().findViewById(R.id.surface_view);
		// The clip is named by an android.resource Uri with the raw resource's id.
		assertEquals("android.resource://com.jallaza.videomagic/" + R.raw.magicexample,
				shadowOf(video).getVideoURIString());
		// START means that playback was begun.
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
	}

	@Test
	public void helpShowsTheInstructions() throws Exception {
		activity.findViewById(R.id.imgHelp).performClick();
		TextView details = ShadowDialog.getLatestDialog().findViewById(R.id.tvDetails);
		assertEquals(Common.INSTRUCTIONS, details.getText().toString());
	}

	@Test
	public void recordOpensTheCuttingScreenWithTheRecordedFile() throws Exception {
		activity.findViewById(R.id.imgVdRcd).performClick();
		IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.intent.getAction());
		// The screen tells the camera result apart by the request code 302.
		assertEquals(302, capture.requestCode);

		shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("file:///sdcard/DCIM/clip.mp4")));
		Intent cutting = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoPlayActivity.class.getName(), cutting.getComponent().getClassName());
		// The cutting screen gets the bare path, without the file scheme.
		assertEquals("/sdcard/DCIM/clip.mp4", cutting.getStringExtra("Uri"));
	}

	@Test
	public void galleryOpensTheCuttingScreenWithThePickedMediaPath() throws Exception {
		activity.findViewById(R.id.imgGallery).performClick();
		IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals("video/*", pick.intent.getType());
		assertEquals(1, pick.requestCode);
		// Cleared so that the check after the cancel cannot see the pick intent.
		shadowOf(activity).clearNextStartedActivities();

		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		// A cancelled pick starts nothing.
		assertNull(shadowOf(activity).getNextStartedActivity());

		ContentValues row = new ContentValues();
		row.put(MediaStore.MediaColumns.DISPLAY_NAME, "picked.mp4");
		row.put(MediaStore.MediaColumns.RELATIVE_PATH, "Movies/");
		Uri picked = RuntimeEnvironment.getApplication().getContentResolver()
				.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		Intent cutting = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoPlayActivity.class.getName(), cutting.getComponent().getClassName());
		// The media store files the row under a path of its own, such as .../Movies/picked-<number>.mp4.
		String path = cutting.getStringExtra("Uri");
		assertTrue(path, path.matches("/.*/Movies/picked.*\\.mp4"));
	}

	@Test
	public void myMagicOpensTheList() throws Exception {
		activity.findViewById(R.id.imgMyMagic).performClick();
		assertEquals(VideoListActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void likeAndMoreOpenTheStoreAndDoNothingWithoutOne() throws Exception {
		activity.findViewById(R.id.imgLike).performClick();
		assertEquals("market://details?id=com.jallaza.videomagic",
				shadowOf(activity).getNextStartedActivity().getDataString());
		activity.findViewById(R.id.imgMore).performClick();
		// Both store links are market: Uris; More searches by the developer name.
		assertEquals("market://search?q=pub:" + MagicVideoApplication.developername,
				shadowOf(activity).getNextStartedActivity().getDataString());

		// From here, an intent that no activity resolves fails as on a device without a store.
		// Both buttons must then start nothing rather than crash.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		activity.findViewById(R.id.imgLike).performClick();
		activity.findViewById(R.id.imgMore).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
