// Replacement for the ffmpeg library's controller: it runs the ffmpeg program on the PATH (Debian's
// package ffmpeg) for real, on the calling thread.
package org.ffmpeg.android;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.List;

public class FfmpegController {

	/** The File that callers pass is not used: commands name their own paths. */
	public FfmpegController(Context context, File fileTemp) {
	}

	public String getBinaryPath() {
		return "ffmpeg";
	}

	/**
	 * Runs the command with its error output merged into its output, hands every line to
	 * shellOut, waits for it to end and then calls processComplete with its exit code.
	 */
	public void execFFMPEG(List<String> cmd, ShellUtils.ShellCallback sc) throws Exception {
		Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
		String line;
		while ((line = reader.readLine()) != null) {
			sc.shellOut(line);
		}
		sc.processComplete(process.waitFor());
	}
}
