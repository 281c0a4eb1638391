package common;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class Logger {

	/**
	 * This is a compile-time false, so logDebug and logError never reach the file write.
	 */
	public static final boolean DEBUG = false;

	public static final String LOG_FILE_NAME = "SDKLog.txt";

	public static final String LINE_SEPARATOR = System.getProperty("line.separator");

	/**
	 * Milliseconds follow the seconds, and the numeric zone offset comes last.
	 */
	public static final String DATE_FORMAT = "yyyy/MM/dd HH:mm:ss:SSS Z";

	/**
	 * Appends a debug line to the log file when debugging is enabled.
	 * 
	 * @param className
	 *            Name of caller class.
	 * @param messageText
	 *            Message content.
	 */
	public static void logDebug(String className, String messageText) {
		String tag = className + "(" + getThreadId() + ")";
		if (DEBUG) {
			String debugMessage = getTimestamp() + ", Debug, " + className + "(" + getThreadId() + "):" + messageText + LINE_SEPARATOR;
			writeToFile(LOG_FILE_NAME, debugMessage);
		}
	}

	/**
	 * Appends an error line to the log file when debugging is enabled.
	 * 
	 * @param className
	 *            Name of caller class.
	 * @param messageText
	 *            Message content.
	 */
	public static void logError(String className, String messageText) {
		String tag = className + "(" + getThreadId() + ")";
		if (DEBUG) {
			String debugMessage = getTimestamp() + ", Error, " + className + "(" + getThreadId() + "):" + messageText + LINE_SEPARATOR;
			writeToFile(LOG_FILE_NAME, debugMessage);
		}
	}

	// get thread ID
	public static long getThreadId() {
		return Thread.currentThread().getId();
	}

	// get timestamp
	public static String getTimestamp() {
		String result = null;
		Date currentDate = new Date(System.currentTimeMillis());
		// A new formatter is made per call because SimpleDateFormat is not thread-safe and logging
		// can happen on any thread.
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
		result = sdf.format(currentDate);
		return result;
	}

	/**
	 * Appends the text to a file in the root of external storage.
	 * 
	 * @param fileName
	 *            fileName
	 * @param dataToWrite
	 *            dataToWrite
	 */
	public static void writeToFile(String fileName, String dataToWrite) {
		try {
			// Writes only when external storage is mounted and its root is writable. Otherwise the
			// line is silently dropped.
			String extStorage = Environment.MEDIA_MOUNTED;
			if (Environment.getExternalStorageState().equals(extStorage)) {
				File sdCardRoot = Environment.getExternalStorageDirectory();
				if (sdCardRoot != null && sdCardRoot.canWrite()) {
					File file = new File(sdCardRoot, fileName);
					// true opens the file in append mode, so each call adds to the existing log.
					FileWriter fileWriter = new FileWriter(file, true);
					BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
					try {
						bufferedWriter.write(dataToWrite);
					} finally {
						bufferedWriter.close();
					}
				}
			}
		} catch (IOException e) {
			// write failures are ignored
		}

	}

}
