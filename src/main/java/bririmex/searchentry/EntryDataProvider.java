/*
 * Only the shared suffix lives here, and FileListActivity lists files by it.
 */
package bririmex.searchentry;

/**
 * Names of the entry files kept among the app's files.
 *
 */
public class EntryDataProvider {
	public static final String EXT_STRING = ".txt";
}
