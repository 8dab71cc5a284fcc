/*
 * Shows the hits of a search, passed in the intent under KEY_REST_RESULT as a list of maps. It
 * shows a count, then two-line rows with the accession number above the result data. Tapping a row
 * opens ResultActivity with that hit's accession number, and the Return button finishes.
 */
package bririmex.searchentry;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

/**
 * Activity to list the hits of a search.
 *
 */
public class ResultListActivity extends ListActivity {
	public static String KEY_REST_RESULT = "rest_result";
	private ArrayList<Map<String, String>> results = null;

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.result_list);

		// The extra must be present: a missing one gives null, and the size call below then
		// throws.
		results = (ArrayList<Map<String, String>>) getIntent().getSerializableExtra(KEY_REST_RESULT);
		TextView textCount = (TextView) findViewById(R.id.TextViewCount);
		textCount.setText(String.valueOf(results.size()));
		setListAdapter(new SimpleAdapter(this, results, android.R.layout.simple_list_item_2,
				new String[] { Rest.KEY_ACCESSION_NO, Rest.KEY_RESULT_DATA },
				new int[] { android.R.id.text1, android.R.id.text2 }));
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		Intent intent = new Intent(this, ResultActivity.class);
		// position indexes results directly, since the adapter shows the same list in the same
		// order.
		intent.putExtra(ResultActivity.KEY_ACCESSION_NO, results.get(position).get(Rest.KEY_ACCESSION_NO));
		startActivity(intent);
	}

	public void onClickButton(View view) {
		switch (view.getId()) {
		case R.id.ButtonReturn:
			finish();
			break;
		}
	}
}
