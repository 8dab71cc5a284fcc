/*
 * Lets the user pick a saved entry file and open it in ResultActivity. onResume lists the app's
 * files that end in EntryDataProvider.EXT_STRING. Tapping one copies its name into the select_text
 * box, which the user may also edit. The Select button sends the trimmed name as KEY_FILE_NAME,
 * and Return just finishes.
 */
package bririmex.searchentry;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Activity to list the saved entry files and open one.
 *
 */
public class FileListActivity extends ListActivity {
	private CommonDialog commonDialog = new CommonDialog();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_list);
	}

	/**
	 * The list is filled again on each return, so a file deleted or saved meanwhile shows.
	 */
	@Override
	public void onResume() {
		super.onResume();
		ArrayList<String> fileNames = new ArrayList<String>();
		for (String name : fileList()) {
			// Other files the app keeps are left out, and the suffix test is case-sensitive.
			if (name.endsWith(EntryDataProvider.EXT_STRING)) {
				fileNames.add(name);
			}
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, fileNames));
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		EditText selectText = (EditText) findViewById(R.id.select_text);
		// This only fills the box; nothing opens until Select is pressed.
		selectText.setText((String) list.getItemAtPosition(position));
	}

	public void onClickButton(View view) {
		switch (view.getId()) {
		case R.id.SelectButton:
			EditText selectText = (EditText) findViewById(R.id.select_text);
			String fileName = selectText.getText().toString().trim();
			// A name made only of spaces trims to empty, so it gets the error dialog instead of an
			// attempt to open it.
			if (fileName.length() <= 0) {
				commonDialog.showErrorMessage(this, getString(R.string.msgNoFileSelected));
				break;
			}
			Intent intent = new Intent(this, ResultActivity.class);
			intent.putExtra(ResultActivity.KEY_FILE_NAME, fileName);
			startActivity(intent);
			break;
		case R.id.ReturnButton:
			finish();
			break;
		}
	}
}
