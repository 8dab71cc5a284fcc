/*
 * A single Robolectric test that gives ResultListActivity two hits, each a map keyed by Rest's
 * accession and result keys. It checks the count label and the two lines of each row. It then
 * checks that tapping a row opens ResultActivity with that row's accession number, and that Return
 * finishes.
 */
package bririmex.searchentry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResultListActivityTest {

	/**
	 * Builds one result map in the shape ResultListActivity reads: KEY_ACCESSION_NO fills the
	 * first line of a row and KEY_RESULT_DATA the second.
	 */
	private static Map<String, String> hit(String accessionNo, String description) {
		Map<String, String> hit = new HashMap<String, String>();
		hit.put(Rest.KEY_ACCESSION_NO, accessionNo);
		hit.put(Rest.KEY_RESULT_DATA, description);
		return hit;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void hitsAreCountedListedAndOpened() {
		ArrayList<Map<String, String>> hits = new ArrayList<Map<String, String>>();
		hits.add(hit("ZZ000001", "Clover mRNA"));
		hits.add(hit("ZZ000003", "Yeast gene"));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultListActivity.class)
				.putExtra(ResultListActivity.KEY_REST_RESULT, hits);
		ResultListActivity activity = Robolectric.buildActivity(ResultListActivity.class, intent).setup().get();

		// The count label is found through the content view, and it shows the list size, here 2,
		// as text.
		assertEquals("2", text(activity.findViewById(android.R.id.content), R.id.TextViewCount));
		ListView list = activity.getListView();
		assertEquals("ZZ000001", text(list.getChildAt(0), android.R.id.text1));
		assertEquals("Yeast gene", text(list.getChildAt(1), android.R.id.text2));

		// Position 1 must open the second hit, ZZ000003, not the first.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent entry = shadowOf(activity).getNextStartedActivity();
		assertEquals(ResultActivity.class.getName(), entry.getComponent().getClassName());
		assertEquals("ZZ000003", entry.getStringExtra(ResultActivity.KEY_ACCESSION_NO));

		activity.findViewById(R.id.ButtonReturn).performClick();
		assertTrue(activity.isFinishing());
	}
}
