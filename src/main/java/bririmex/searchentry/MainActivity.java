/*
 * Shows the main search screen with a list of blank search rows, a category spinner and buttons to
 * search, open saved data or close. The rows list is built once in onCreate, and that same list
 * object goes to the adapter, to isValid and to the query builder. A search runs isValid, asks the
 * user to confirm, then joins a category query and a phrase query and hands the text to
 * ProgressActivity.
 */
package bririmex.searchentry;

import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;

import java.util.ArrayList;

public class MainActivity extends ListActivity 
{
	public static final int CONFIG_ACTIVITY_CODE = 1;	
	public static String KEY_LISTADAPTER = "activity_adapter";
	private static int MAX_ROWS = 10;
	private SearchItemAdapter adapter = null;
	private ArrayList<SearchItemBean> rows = new ArrayList<SearchItemBean>();
	private CommonDialog commonDialog = new CommonDialog();
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        adapter = new SearchItemAdapter(this,getSearchItems()); 
        getListView().setAdapter(adapter);
    }

    /**
     * Appends MAX_ROWS (10) new beans to the shared rows list and returns that same list, so a
     * second call would double the rows.
     */
    private ArrayList<SearchItemBean> getSearchItems()
	{
    	for(int i = 0; i < MAX_ROWS; i++)
    	{
    		rows.add(new SearchItemBean());
    	}
		return rows;
	}

	public void onClickButton(View v)
    {
    	switch(v.getId()){
        case R.id.ButtonSearch:
        	// An invalid entry shows its message and returns here, before the confirmation dialog
        	// is shown.
        	String errorString = isValid(rows);
        	if(errorString != ""){
        		commonDialog.showErrorMessage(this, errorString);
        		return;
        	}
        	commonDialog.showYesNoDialog(
        		this,
        		getString(R.string.msgSend),
        		new DialogInterface.OnClickListener(){
        			public void onClick(DialogInterface dialog,int which)	        			
        			{
        				searchEntry();
        			}
        		}
          	);    		
    		break;
        case R.id.ButtonRead:
    		readData();
    		break;
        case R.id.ButtonEnd:
    		finish();
    		break;
        }
    }

    
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data)
	{
	}

	private void searchEntry()
	{
		RestStrings itemStrings = new RestStrings();
		Spinner spinner = (Spinner)findViewById(R.id.SpinnerCategory);
		// The spinner's selected item id picks the category part of the query, and the phrase part
		// from the rows is appended after it.
		String query = itemStrings.setDBSelectitonQuery((int)spinner.getSelectedItemId());
		query += itemStrings.setXMLQuery(rows);
		Intent intent = new Intent(this,ProgressActivity.class);
		intent.putExtra(ProgressActivity.KEY_REST_PARMETER, query);
		startActivity(intent);
    }

	private void readData()
	{
		Intent intent = new Intent(this,FileListActivity.class);
		startActivity(intent);		
	}

	/**
	 * Each phrase is trimmed. Null or blank phrases are skipped, shorter non-blank ones give the
	 * length message, and long enough ones must match RestStrings.REG_INPUT or give the format
	 * message; the first failure ends the loop. For example, ten blank rows count zero and give
	 * the no-input message, while one valid phrase followed by a too-short one gives the length
	 * message.
	 */
	public String isValid(ArrayList<SearchItemBean> items) {
		String errorMessage = "";
		int len = 0;
		int cnt = 0;
		int itemCount = items.size();
		for(int i= 0; i < itemCount; i++){
			SearchItemBean item = items.get(i);
			if(item.getSearchPhrase() == null){
				continue;
			}
			String searchPhrase = item.getSearchPhrase().trim();
			len = searchPhrase.length();
			if(len >= RestStrings.MIN_LENGTH){
				if(searchPhrase.matches(RestStrings.REG_INPUT) == false){
					errorMessage = getString(R.string.msgProperString);
					break;
				}
				cnt++;
			}else{
				if(len > 0){
					errorMessage = getString(R.string.msgProperLength);
					break;
				}
			}
		}
		if(cnt <= 0){
			if(errorMessage == ""){
				errorMessage = getString(R.string.msgNoInputPhrase);
			}
		}
		return errorMessage;
	}

}
