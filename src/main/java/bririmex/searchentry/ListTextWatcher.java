/*
 * Abstract text watcher that, after each edit, hands the whole new text and the SearchItemBean at
 * its current position to a subclass.
 */
package bririmex.searchentry;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.ArrayList;

/**
 * Puts what is typed into the bean of the row at position.
 *
 */
public abstract class ListTextWatcher implements TextWatcher {
	private int position;
	private ArrayList<SearchItemBean> searchItems;

	public ListTextWatcher(int position, ArrayList<SearchItemBean> searchItems) {
		this.position = position;
		this.searchItems = searchItems;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public abstract void setInputData(SearchItemBean item, String str);

	public void afterTextChanged(Editable s) {
		// This also runs on setText, so a reused row's position must be updated before its text is
		// set, or the old row's bean gets the text.
		setInputData(searchItems.get(position), s.toString());
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
