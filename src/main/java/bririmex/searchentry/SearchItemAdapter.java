/*
 * Binds the list of search rows to views, each with a row number, a phrase field and an operator
 * spinner, and writes edits straight back into the row's SearchItemBean. A row's views and
 * listeners are built once and kept in a holder in the view's tag. A recycled view is refilled
 * from the bean only when it last showed a different position.
 */
package bririmex.searchentry;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * ArrayAdapter subclass to display search keywords.
 *
 */
public class SearchItemAdapter extends ArrayAdapter<SearchItemBean> {

	LayoutInflater inflater = null;
	Context context = null;
	ArrayList<SearchItemBean> searchItems = null;
	int focusedRow = 0;

	public SearchItemAdapter(Context context, ArrayList<SearchItemBean> searchItems) {
		super(context, 0, searchItems);

		this.context = context;
		this.searchItems = searchItems;
		inflater = LayoutInflater.from(context);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ListManagementHolder holder = null;

		boolean resetFlag = false;
		if (convertView == null) {
			resetFlag = true;
			convertView = inflater.inflate(R.layout.row, null);
			holder = new ListManagementHolder();

			// Set row number.
			TextView textNumber = (TextView) convertView.findViewById(R.id.TextNumber);
			holder.setTextNumber(textNumber);

			// These subclasses supply only how an edited value is stored in the bean: the phrase
			// text, or the spinner index that later serves as an operator index.
			ListTextWatcher watcher = new ListTextWatcher(position, searchItems) {
				public void setInputData(SearchItemBean item, String str) {
					item.setSearchPhrase(str);
				}
			};
			
			ListSpinnerListener logicalListener = new ListSpinnerListener(position, searchItems) {
				public void setInputData(SearchItemBean item, int pos) {
					item.setLogical(pos);
				}
			};

			EditText searchPhraseEditText = (EditText) convertView.findViewById(R.id.TextSearchPhrase);
			holder.setEditText(searchPhraseEditText, watcher);

			Spinner logicalSpinner = (Spinner) convertView.findViewById(R.id.SpinnerLogical);
			holder.setSpinnerLogical(logicalSpinner, logicalListener);

			// Move the focus to the row's edit text when the row is touched.
			convertView.setOnTouchListener(new View.OnTouchListener() {
				// Returning false leaves the touch to normal handling, so the row or field still
				// reacts after focus moves.
				public boolean onTouch(View view, MotionEvent event) {
					((ListManagementHolder) view.getTag()).getEditText().requestFocus();
					return false;
				}
			});

			holder.getEditText().setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View view, MotionEvent event) {
					view.requestFocus();
					return false;
				}
			});

			convertView.setTag(holder);
		} else {
			holder = (ListManagementHolder) convertView.getTag();
			int rNumber = holder.getRowNumber();
			// A recycled view for another position drops its focus so the cursor does not stay
			// with the old row's phrase.
			if (position != rNumber) {
				resetFlag = true;
				convertView.clearFocus();
			}
		}
		
		// Refill is skipped when the view already shows this position, so a view redrawn for the
		// same row keeps its current text and selection.
		if (resetFlag) {
			SearchItemBean searchItem = searchItems.get(position);
			holder.setRowNumber(position);
			holder.getEditText().setText(searchItem.getSearchPhrase());
			holder.getSpinnerLogical().setSelection(searchItem.getLogical());
			
			convertView.setTag(holder);
		}
		Spinner spinnerLogical = holder.getSpinnerLogical();
		// The last row has no following phrase to join, so its operator spinner is hidden. This
		// follows the row count even when the row itself is not refilled.
		if (position == getCount() - 1) {
			spinnerLogical.setVisibility(View.INVISIBLE);
		} else {
			spinnerLogical.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
}
