// Replacement for the ffmpeg library's shell helper: the callback that hears a command's output.
package org.ffmpeg.android;

public class ShellUtils {
	public interface ShellCallback {
		/** Called with each line that the command prints. */
		void shellOut(String shellLine);

		/** Called once the command has ended, with its exit code. */
		void processComplete(int exitValue);
	}
}
