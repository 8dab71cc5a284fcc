/*
 * Robolectric tests that drive MainActivity's search form through its list rows and buttons, and
 * check what it starts or reports. The helpers type into a row's phrase box, pick a spinner item,
 * and click Search while asserting the dialog's message. sendSearch fills three rows and returns
 * the intent started after Yes. The full-run test feeds that intent to ProgressActivity against
 * the local server from TestSupport.
 */
package bririmex.searchentry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private MainActivity activity;

	@Before
	public void setUp() {
		activity = Robolectric.setupActivity(MainActivity.class);
	}

	/**
	 * getChildAt counts only the children laid out on screen, so this reaches a row only while the
	 * list is scrolled to its top.
	 */
	private void type(int row, String phrase) {
		((EditText) activity.getListView().getChildAt(row).findViewById(R.id.TextSearchPhrase)).setText(phrase);
	}

	private void pick(Spinner spinner, int position) {
		spinner.setSelection(position);
		// The selection callback is posted rather than run at once, so the looper is idled before
		// the bean holds the pick.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void clickSearch(int message) {
		activity.findViewById(R.id.ButtonSearch).performClick();
		assertEquals(activity.getString(message), TestSupport.dialogMessage());
	}

	/** Types "clover AND glutamine OR yeast" in descriptions, then Search and Yes. */
	private Intent sendSearch() {
		type(0, "clover");
		type(1, "glutamine");
		pick((Spinner) activity.getListView().getChildAt(1).findViewById(R.id.SpinnerLogical), 1);
		type(2, "yeast");
		pick((Spinner) activity.findViewById(R.id.SpinnerCategory), 1);
		clickSearch(R.string.msgSend);
		TestSupport.press(AlertDialog.BUTTON_POSITIVE);
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void searchSendsTheQueryBuiltFromTheTypedRows() {
		Intent intent = sendSearch();
		assertEquals(ProgressActivity.class.getName(), intent.getComponent().getClassName());
		// The expected string is the percent-encoded query: %26 is &, %7C is | and %22 is a quote.
		// The operator picked on row 1 joins it to row 2, so | comes before yeast, while row 0
		// keeps the default &.
		assertEquals("embl-description%3A%22clover%22%26%22glutamine%22%7C%22yeast%22",
				intent.getStringExtra(ProgressActivity.KEY_REST_PARMETER));
	}

	@Test
	public void invalidPhrasesGiveTheirErrors() {
		type(0, "clover gene");
		// Each call replaces row 0's text, and clickSearch reads only the latest dialog, so
		// earlier dialogs left open don't matter.
		clickSearch(R.string.msgProperString);
		type(0, "c");
		clickSearch(R.string.msgProperLength);
		type(0, " ");
		clickSearch(R.string.msgNoInputPhrase);
	}

	@SuppressWarnings("unchecked")
	@Test
	public void searchRunListsTheHitsOfTheStandIn() throws Exception {
		HttpServer stub = TestSupport.startStub();
		try {
			// waitForAnswer lets the worker's reply arrive before the started activity is read.
			ProgressActivity progress = Robolectric.buildActivity(ProgressActivity.class, sendSearch()).setup().get();
			TestSupport.waitForAnswer();
			Intent list = shadowOf(progress).getNextStartedActivity();
			assertEquals(ResultListActivity.class.getName(), list.getComponent().getClassName());
			ArrayList<Map<String, String>> hits =
					(ArrayList<Map<String, String>>) list.getSerializableExtra(ResultListActivity.KEY_REST_RESULT);
			assertEquals(2, hits.size());
			assertEquals("ZZ000001", hits.get(0).get(Rest.KEY_ACCESSION_NO));
			assertEquals("Made-up clover mRNA for glutamine synthetase, partial cds.",
					hits.get(0).get(Rest.KEY_RESULT_DATA).trim());
			assertEquals("ZZ000003", hits.get(1).get(Rest.KEY_ACCESSION_NO));
			// ProgressActivity finishes itself once it has passed the hits on.
			assertTrue(progress.isFinishing());
		} finally {
			stub.stop(0);
		}
	}

	@Test
	public void recycledRowTypesIntoTheRowItShowsNow() {
		ListView list = activity.getListView();
		// Binding position 9 into row 0's view imitates recycling, so the number label and both
		// listeners must move to row 9.
		View row = list.getAdapter().getView(9, list.getChildAt(0), list);
		assertEquals("10", ((TextView) row.findViewById(R.id.TextNumber)).getText().toString());
		// Row 9 is the last row here, and the last row hides its operator because no row follows
		// it.
		assertEquals(View.INVISIBLE, row.findViewById(R.id.SpinnerLogical).getVisibility());
		((EditText) row.findViewById(R.id.TextSearchPhrase)).setText("yeast");
		assertEquals("yeast", ((SearchItemBean) list.getAdapter().getItem(9)).getSearchPhrase());
		// Row 0's bean stays empty, which shows that the reused view's watcher no longer writes to
		// its old row.
		assertEquals("", ((SearchItemBean) list.getAdapter().getItem(0)).getSearchPhrase());
		// A row added after it: the former last row shows its operator.
		((SearchItemAdapter) list.getAdapter()).add(new SearchItemBean());
		row = list.getAdapter().getView(9, row, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.SpinnerLogical).getVisibility());
	}

	@Test
	public void endClosesTheApp() {
		activity.findViewById(R.id.ButtonEnd).performClick();
		assertTrue(activity.isFinishing());
	}
}
