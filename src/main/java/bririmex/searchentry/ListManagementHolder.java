/*
 * Caches the views of one row of the search list, together with the listeners that copy the row's
 * input into the shared SearchItemBean list. A view may be reused for another row, so setRowNumber
 * must be called each time the row is bound. It must come after setTextNumber, setEditText and
 * setSpinnerLogical, or it throws on a null field.
 */
package bririmex.searchentry;

import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * Views of one search row and the number of the row they show now.
 *
 */
public class ListManagementHolder {
	private TextView textNumber = null;
	private EditText editText = null;
	private Spinner spinnerLogical = null;
	private ListTextWatcher watcher = null;
	private ListSpinnerListener logicalListener = null;
	private int rowNumber = -1;

	public void setTextNumber(TextView textNumber) {
		this.textNumber = textNumber;
	}

	public void setEditText(EditText editText, ListTextWatcher watcher) {
		this.editText = editText;
		this.watcher = watcher;
		editText.addTextChangedListener(watcher);
	}

	public EditText getEditText() {
		return editText;
	}

	public void setSpinnerLogical(Spinner spinnerLogical, ListSpinnerListener logicalListener) {
		this.spinnerLogical = spinnerLogical;
		this.logicalListener = logicalListener;
		spinnerLogical.setOnItemSelectedListener(logicalListener);
	}

	public Spinner getSpinnerLogical() {
		return spinnerLogical;
	}

	public int getRowNumber() {
		return rowNumber;
	}

	/**
	 * A recycled view shows another row: its number, and what is typed or picked in it, follow.
	 */
	public void setRowNumber(int rowNumber) {
		this.rowNumber = rowNumber;
		// The label is 1-based: row 0 shows "1", and row 9 shows "10".
		textNumber.setText(String.valueOf(rowNumber + 1));
		watcher.setPosition(rowNumber);
		logicalListener.setPosition(rowNumber);
	}
}
