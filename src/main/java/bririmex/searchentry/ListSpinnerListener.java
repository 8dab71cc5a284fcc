/*
 * Abstract spinner listener that hands the picked position, with the SearchItemBean at its current
 * position, to a subclass that decides which bean field to set.
 */
package bririmex.searchentry;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

/**
 * Puts the picked item's position into the bean of the row at position.
 *
 */
public abstract class ListSpinnerListener implements AdapterView.OnItemSelectedListener {
	private int position;
	private ArrayList<SearchItemBean> searchItems;

	public ListSpinnerListener(int position, ArrayList<SearchItemBean> searchItems) {
		this.position = position;
		this.searchItems = searchItems;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public abstract void setInputData(SearchItemBean item, int pos);

	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		// The position set last is used, so a reused row writes to the row it shows now; an index
		// beyond the list throws.
		setInputData(searchItems.get(position), pos);
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}
}
