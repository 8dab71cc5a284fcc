/*
 * Reads, writes and deletes text files in the app's private storage as UTF-8. Failures are
 * recorded in ProgressManager's error message rather than thrown, so callers check getErrorMessage
 * after each call to tell success from failure. getEntry sets the runable flag on entry and checks
 * isRunable between reads of up to 4096 chars, so clearing that flag elsewhere stops it early.
 */
package bririmex.searchentry;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * Reads, writes and deletes entry files among the app's files.
 *
 */
public class FileManager extends ProgressManager {
	private static String CHARSET = "UTF-8";

	FileManager(Context prameterContext) {
		super(prameterContext);
	}

	/**
	 * Returns the file's whole text. A cancel returns an empty string without setting an error.
	 */
	@Override
	public String getEntry(String fileName) {
		String returnStr = "";
		InputStreamReader reader = null;
		setRunableFlag(true);
		// The message is cleared first, so an empty message after the call means success.
		setErrorMessage("");
		try {
			reader = new InputStreamReader(getContext().openFileInput(fileName), CHARSET);
			char[] buffer = new char[4096];
			int len = reader.read(buffer);
			while (len >= 0) {
				if (isRunable() == false) {
					return "";
				}
				returnStr += new String(buffer, 0, len);
				len = reader.read(buffer);
			}
		} catch (FileNotFoundException ef) {
			setErrorMessage(getContext().getString(R.string.msgFileNotFound));
		} catch (IOException ei) {
			setErrorMessage(getContext().getString(R.string.msgFileReadError));
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException ei) {
					// A close failure sets the read error only when no error was set earlier, so
					// the first failure's message is kept.
					if (getErrorMessage() == "") {
						setErrorMessage(getContext().getString(R.string.msgFileReadError));
					}
				}
			}
		}
		return returnStr;
	}

	public void saveResultToFile(String fileName, String text) {
		setErrorMessage("");
		try {
			// MODE_PRIVATE replaces any existing file of the same name with the new text.
			OutputStreamWriter writer = new OutputStreamWriter(
					getContext().openFileOutput(fileName, Context.MODE_PRIVATE), CHARSET);
			try {
				writer.write(text);
			} finally {
				writer.close();
			}
		} catch (IOException ei) {
			setErrorMessage(getContext().getString(R.string.msgFileWriteError));
		}
	}

	public void deleteTextFile(String fileName) {
		getContext().deleteFile(fileName);
	}
}
