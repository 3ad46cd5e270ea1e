/*
 * Robolectric tests of the list of made videos. openList puts two empty files in MAGIC_VIDEO_PATH
 * before opening the screen; the tests then build rows straight from the adapter and click them or
 * their share icon. The folder is emptied before each test, so a test that makes no file sees an
 * empty list.
 */
package com.jallaza.videomagic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoListActivityTest {
	/**
	 * Empty files are enough, since only their paths are listed and passed on.
	 */
	private final File first = new File(Common.MAGIC_VIDEO_PATH, "Reverse_1.mp4");
	private final File second = new File(Common.MAGIC_VIDEO_PATH, "Reverse_2.mp4");
	private VideoListActivity activity;

	@Before
	public void setUp() throws Exception {
		TestSupport.prepareStorage();
	}

	private ListView openList() throws Exception {
		first.createNewFile();
		second.createNewFile();
		activity = Robolectric.buildActivity(VideoListActivity.class).setup().get();
		return activity.findViewById(R.id.lvVideo);
	}

	/**
	 * Builds the row at position directly from the adapter, with no layout pass and no recycled
	 * view.
	 */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void eachMadeVideoIsARowWithItsPath() throws Exception {
		ListView list = openList();
		assertEquals(2, list.getAdapter().getCount());
		// A set, because the order of the rows is not relied on.
		Set<String> shown = new HashSet<>();
		for (int i = 0; i < 2; i++) {
			shown.add(((TextView) row(list, i).findViewById(R.id.FilePath)).getText().toString());
		}
		assertEquals(new HashSet<>(Arrays.asList(first.getAbsolutePath(), second.getAbsolutePath())), shown);
	}

	@Test
	public void anEmptyFolderToastsAndCloses() {
		// No files were made, so the folder is empty.
		activity = Robolectric.buildActivity(VideoListActivity.class).setup().get();
		assertEquals("No Magic Created", ShadowToast.getTextOfLatestToast());
		// An empty list makes the screen toast and close on opening.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aRowPlaysItsVideoAndItsShareIconSendsIt() throws Exception {
		ListView list = openList();
		// The second row, whichever file it shows; its own path is read back from it.
		View row = row(list, 1);
		String path = ((TextView) row.findViewById(R.id.FilePath)).getText().toString();

		// A click on the row itself plays the video.
		row.performClick();
		Intent player = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, player.getAction());
		assertEquals(Uri.fromFile(new File(path)), player.getData());
		assertEquals("video/mp4", player.getType());

		row.findViewById(R.id.imgShare).performClick();
		// Sharing goes through a chooser; the send intent itself is its EXTRA_INTENT.
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("video/mp4", send.getType());
		// The shared stream is the same file Uri as the one played.
		assertEquals(Uri.fromFile(new File(path)), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}
}
