/*
 * Copies the output of a logcat child process line by line into a file stream given by its
 * creator, on its own thread. run starts logcat over the main, radio and events buffers with
 * time-stamped lines and loops until the output ends or interrupt sets the stop flag. The finally
 * block then ends the process and flushes and closes both streams, so the thread owns the given
 * stream.
 */
package jp.co.lanretix.checker_android.ui.logcat;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import jp.co.lanretix.checker_android.debug.DebugLog;

public class LogThread extends Thread {
	private FileOutputStream mFileOutStream;
	/**
	 * volatile so a flag set by interrupt on another thread is seen by the read loop.
	 */
	private volatile boolean isStop = false;
	private static final String TAG = "logcatSample";

	LogThread(FileOutputStream fileStream) {
		super("LogThread");
		this.mFileOutStream = fileStream;

	}

	@Override
	public void interrupt() {
		DebugLog.LOGD(TAG, "start - interrupt()");
		super.interrupt();
		this.isStop = true;
		DebugLog.LOGD(TAG, "end1 - interrupt()");
	}

	@Override
	public void run() {
		DebugLog.LOGD(TAG, "start - run()");
		String line = null;
		BufferedReader br = null;
		BufferedOutputStream bos = new BufferedOutputStream(mFileOutStream);
		Process mLogcatProc = null;
		try {
			final String[] command = { "logcat", "-v","time","-b","main", "-b", "radio","-b","events" };

			mLogcatProc = Runtime.getRuntime().exec(command);
			br = new BufferedReader(new InputStreamReader(mLogcatProc.getInputStream()), 1024);

			// The flag is checked only before each read, so the loop exits after the blocked
			// readLine returns.
			while (isStop == false && (line = br.readLine()) != null) {
				bos.write((line + "\n").getBytes());
			}

		} catch (IOException e) {
			DebugLog.LOGW(TAG, "IOException1", e);

		} finally {
			if (mLogcatProc != null) {
				// Ends the logcat child process and closes its streams.
				mLogcatProc.destroy();
			}
			try {
				bos.flush();
				if (br != null) {
					br.close();
				}
				bos.close();
			} catch (IOException e) {
				DebugLog.LOGW(TAG, "IOException2", e);
			}

		}
		DebugLog.LOGD(TAG, "end1 - run()");

	}

}
