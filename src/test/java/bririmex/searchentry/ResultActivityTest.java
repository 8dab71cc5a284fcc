/*
 * Robolectric tests of ResultActivity, which shows one entry, fetched by accession number or read
 * from a saved file, and can save or delete it. Each test runs against a fresh local server from
 * TestSupport. open builds the activity and waits until its wait dialog has closed. confirm clicks
 * a button, checks the confirmation message and answers Yes. The last tests reach a saved file
 * through MainActivity and FileListActivity.
 */
package bririmex.searchentry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {
	private HttpServer stub;

	@Before
	public void setUp() throws Exception {
		// startStub also points the proxy properties at the new server.
		stub = TestSupport.startStub();
	}

	@After
	public void tearDown() {
		stub.stop(0);
	}

	private static ActivityController<ResultActivity> open(String key, String value) throws InterruptedException {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class).putExtra(key, value);
		return open(intent);
	}

	private static ActivityController<ResultActivity> open(Intent intent) throws InterruptedException {
		ActivityController<ResultActivity> controller = Robolectric.buildActivity(ResultActivity.class, intent).setup();
		// Because of this wait, every test sees the activity after its first fetch or read has
		// been answered.
		TestSupport.waitForAnswer();
		return controller;
	}

	private static EditText returnedText(Activity activity) {
		return (EditText) activity.findViewById(R.id.returned_text);
	}

	private static int deleteVisibility(Activity activity) {
		return activity.findViewById(R.id.DeleteButton).getVisibility();
	}

	private static void confirm(Activity activity, int button, int message) {
		activity.findViewById(button).performClick();
		assertEquals(activity.getString(message), TestSupport.dialogMessage());
		TestSupport.press(AlertDialog.BUTTON_POSITIVE);
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void entryFromTheServerShowsAndSaves() throws Exception {
		ResultActivity activity = open(ResultActivity.KEY_ACCESSION_NO, "ZZ000003").get();
		String text = returnedText(activity).getText().toString();
		assertTrue(text.startsWith("ID   ZZ000003;"));
		// The shown text uses \r\n line ends although the server sends \n, as the recreate test
		// below also shows.
		assertTrue(text.contains("\r\nDE   Made-up yeast gene for glutamine synthetase.\r\n"));
		// Delete stays hidden until the entry exists as a file, and saving makes it visible.
		assertEquals(View.INVISIBLE, deleteVisibility(activity));

		confirm(activity, R.id.SaveButton, R.string.msgSave);
		// The file is named after the accession number plus EXT_STRING, and it holds exactly the
		// shown text.
		assertEquals(text, read(new File(activity.getFilesDir(), "ZZ000003" + EntryDataProvider.EXT_STRING)));
		assertEquals(activity.getString(R.string.toastSave), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, deleteVisibility(activity));
	}

	@Test
	public void unknownAccessionGivesNoResult() throws Exception {
		ResultActivity activity = open(ResultActivity.KEY_ACCESSION_NO, "ZZ999999").get();
		// The server answers an unknown accession with an empty body, which the activity reports
		// as msgNoResult.
		assertEquals(activity.getString(R.string.msgNoResult), TestSupport.dialogMessage());
		TestSupport.press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void recreatedEntryKeepsItsTextAndFetchesOnce() throws Exception {
		ActivityController<ResultActivity> controller = open(ResultActivity.KEY_ACCESSION_NO, "ZZ000001");
		String text = returnedText(controller.get()).getText().toString();
		Dialog wait = ShadowDialog.getLatestDialog();
		// Recreation must neither clear the text nor fetch again, because a second fetch would
		// show a new wait dialog and change the latest dialog.
		controller.recreate();
		assertEquals(text, returnedText(controller.get()).getText().toString());
		assertSame(wait, ShadowDialog.getLatestDialog());
		// Recreation also keeps Delete hidden for an entry that has not been saved yet.
		assertEquals(View.INVISIBLE, deleteVisibility(controller.get()));
	}

	@Test
	public void entryRecreatedWhileFetchingGetsTheAnswerOfItsOneFetch() throws Exception {
		try (ServerSocket proxy = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			TestSupport.useProxyPort(proxy.getLocalPort());
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class)
					.putExtra(ResultActivity.KEY_ACCESSION_NO, "ZZ000003");
			ActivityController<ResultActivity> controller = Robolectric.buildActivity(ResultActivity.class, intent).setup();
			// The activity is recreated before any answer, so the single answer must reach the new
			// instance's text box.
			controller.recreate();
			TestSupport.answerOnce(proxy, "ID   ZZ000003;\n");
			TestSupport.waitForAnswer();
			assertEquals("ID   ZZ000003;\r\n", returnedText(controller.get()).getText().toString());
		}
	}

	@Test
	public void savedEntryIsListedOpenedRewrittenAndDeleted() throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		File file = new File(main.getFilesDir(), "ZZ000002" + EntryDataProvider.EXT_STRING);
		// The file is written before Read is clicked, so it is listed, and it is child 0 as the
		// only entry file.
		Files.write(file.toPath(), "ID   ZZ000002;\n//\n".getBytes(StandardCharsets.UTF_8));
		main.findViewById(R.id.ButtonRead).performClick();
		FileListActivity list = Robolectric.buildActivity(FileListActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		list.getListView().performItemClick(list.getListView().getChildAt(0), 0, 0);
		assertEquals(file.getName(), ((EditText) list.findViewById(R.id.select_text)).getText().toString());
		list.findViewById(R.id.SelectButton).performClick();

		ResultActivity entry = open(shadowOf(list).getNextStartedActivity()).get();
		// A file is shown as it is stored, keeping its \n line ends, unlike a fetched entry.
		assertEquals("ID   ZZ000002;\n//\n", returnedText(entry).getText().toString());
		// An entry opened from a file can be deleted at once.
		assertEquals(View.VISIBLE, deleteVisibility(entry));
		returnedText(entry).setText("ID   ZZ000002; edited\n");
		confirm(entry, R.id.SaveButton, R.string.msgSave);
		// Saving rewrites the same file with the edited text.
		assertEquals("ID   ZZ000002; edited\n", read(file));
		confirm(entry, R.id.DeleteButton, R.string.msgFileDelete);
		assertFalse(file.exists());
		assertEquals(entry.getString(R.string.toastDelete), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noSelectionAndMissingFileGiveTheirErrors() throws Exception {
		FileListActivity list = Robolectric.setupActivity(FileListActivity.class);
		// Nothing has been tapped, so select_text is still empty.
		list.findViewById(R.id.SelectButton).performClick();
		assertEquals(list.getString(R.string.msgNoFileSelected), TestSupport.dialogMessage());

		ResultActivity entry = open(ResultActivity.KEY_FILE_NAME, "missing" + EntryDataProvider.EXT_STRING).get();
		// Opening a name that is not among the app's files gives FileManager's file-not-found
		// message.
		assertEquals(entry.getString(R.string.msgFileNotFound), TestSupport.dialogMessage());
	}
}
