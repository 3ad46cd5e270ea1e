// Replacement for the ffmpeg library's media clip: the path of a video file.
package org.ffmpeg.android;

public class Clip {
	public String path;
}
