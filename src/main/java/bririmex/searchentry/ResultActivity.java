/*
 * Shows one sequence entry as editable text, fetched on a worker thread from either a local file
 * or the server. onCreate picks the source and starts run(), which calls getEntry and posts to the
 * handler. Back on the main thread, the handler closes the progress dialog and shows either the
 * text or an error dialog that ends the activity. When the screen is recreated mid-fetch, the old
 * instance is handed over and its handler forwards the result to the new one. The user can cancel
 * the fetch, save the text to a file, or delete a loaded file.
 */
package bririmex.searchentry;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Activity to display a text result.
 * 
 */
public class ResultActivity extends Activity implements Runnable {
	public static String KEY_ACCESSION_NO = "accession_no";
	public static String KEY_FILE_NAME = "file_name";
	public static String KEY_STATE = "activity_state";
	public static String KEY_INPUT_TEXT = "input_text";
	
	/**
	 * Source states; a state above INIT, kept across recreation, stops onCreate from starting
	 * another fetch.
	 */
	private static int INIT = 0;
	private static int FROM_SERVER = 1;
	private static int FROM_LOCAL = 2;
	
	// Entry to search for.
	private int targetToTakeFrom = INIT;
	private String accessionNo = "";
	private String filename = "";
	
	/**
	 * returnedText is written by the worker thread and read by the handler; errorText stays empty
	 * until a cancel, a manager error or an empty result sets it.
	 */
	private String returnedText = "";
	private String errorText = "";
	private ProgressDialog progress = null;
	Thread thread = null;
	private CommonDialog commonDialog = new CommonDialog();
	private ProgressManager entryManager = null;
	// The instance that took over a fetch of this one when the screen was recreated.
	private ResultActivity successor = null;
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.rest_result);
        
        Bundle extras = getIntent().getExtras();
		accessionNo = extras.getString(ResultActivity.KEY_ACCESSION_NO);
		filename = extras.getString(ResultActivity.KEY_FILE_NAME);

		// Saved state wins over the intent extras, and the saved text is put back so a recreated
		// screen keeps its content without fetching again.
		if (savedInstanceState != null) {
			int savedTarget = savedInstanceState.getInt(ResultActivity.KEY_STATE);
			if (savedTarget > INIT) {
				targetToTakeFrom = savedTarget;
			}
			accessionNo = savedInstanceState.getString(ResultActivity.KEY_ACCESSION_NO);
			filename = savedInstanceState.getString(ResultActivity.KEY_FILE_NAME);
			EditText textContent = (EditText) findViewById(R.id.returned_text);
			textContent.setText(savedInstanceState.getString(ResultActivity.KEY_INPUT_TEXT));
		}
		// A fetch still under way goes on for this instance: its answer is handed on here.
		ResultActivity previous = (ResultActivity) getLastNonConfigurationInstance();
		if (previous != null) {
			previous.successor = this;
			entryManager = previous.entryManager;
			errorText = previous.errorText;
			// No error yet means the fetch can still be cancelled, so the cancelable dialog is
			// rebuilt; otherwise the wait-for-cancel dialog is.
			if (errorText == "") {
				showProgress();
			} else {
				showCancelProgress();
			}
		}
		
		if (targetToTakeFrom == INIT) {
			errorText = "";
		
			// A file name in the extras means a saved entry; otherwise a file name is derived from
			// the accession number so that a later save has a name.
			if (filename != null) {
				// Get an entry from a file.
	        	targetToTakeFrom = FROM_LOCAL;
				entryManager = new FileManager(this);
			} else {
				// Get an entry from the server.
	        	targetToTakeFrom = FROM_SERVER;
				filename = accessionNo + EntryDataProvider.EXT_STRING;
				entryManager = new Rest(this);
			}
			showProgress();
			thread = new Thread(this);
			thread.start();
		}
		
		resetDisplay();
    }

	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		// Dismissed while paused, but the field stays set so onResume can show it again and the
		// retain check still sees a running fetch.
		if (progress != null) {
			progress.dismiss();
		}
		super.onPause();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		resetDisplay();
		
		if (progress != null) {
			progress.show();
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onRetainNonConfigurationInstance()
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		// The progress dialog stays until the handler runs, so it marks a fetch still under way.
		return progress == null ? null : this;
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(ResultActivity.KEY_FILE_NAME, filename);
		outState.putString(ResultActivity.KEY_ACCESSION_NO, accessionNo);
		outState.putInt(ResultActivity.KEY_STATE, targetToTakeFrom);
		EditText textContent = (EditText) findViewById(R.id.returned_text);
		outState.putString(ResultActivity.KEY_INPUT_TEXT, textContent.getText().toString());
	}

	/**
	 * Deleting only applies to an entry that exists as a file, so the button shows just for the
	 * local source.
	 */
	private void resetDisplay() {
		Button btnDelete = (Button) findViewById(R.id.DeleteButton);
		if (targetToTakeFrom == FROM_LOCAL) {
			btnDelete.setVisibility(View.VISIBLE);
		} else {
			btnDelete.setVisibility(View.INVISIBLE);
		}
	}
	
	private void showProgress() {
		progress = new ProgressDialog(this);
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setTitle(R.string.ttlWait);
		progress.setMessage(getString(R.string.msgWait));
		progress.setCancelable(false);
		progress.setButton(getString(R.string.lbCancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				stopConnection();
			}
		});
		progress.show();
	}

	/**
	 * Shown after a confirmed cancel: it has no button and stays until the handler closes it once
	 * the worker thread returns.
	 */
	private void showCancelProgress() {
		if (progress != null) {
			progress.dismiss();
		}
		progress = new ProgressDialog(this);
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setTitle(R.string.ttlWait);
		progress.setMessage(getString(R.string.msgWaitCancel));
		progress.setCancelable(false);
		progress.show();
	}

	/**
	 * Pressing a button of the progress dialog closes it, so No shows it again. Yes clears the
	 * manager's run flag and records the cancel message; if the handler has already run and
	 * cleared progress, that message is shown at once.
	 */
	private void stopConnection() {
		if (progress != null) {
			commonDialog.showYesNoDialog(ResultActivity.this, getString(R.string.msgCancelConf),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int witch) {
							entryManager.setRunableFlag(false);
							errorText = getString(R.string.msgUserCancel);
							if (progress != null) {
								showCancelProgress();
							} else {
								showComErrorMessage();
							}
						}
					},
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int witch) {
							if (progress != null) {
								progress.show();
							}
						}
					}
					);
		}
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		// Runs on the worker thread: a local entry is read by file name and a server entry by
		// accession number; the empty message only wakes the handler.
		if (targetToTakeFrom == FROM_LOCAL) {
			returnedText = entryManager.getEntry(filename);
		} else {
			returnedText = entryManager.getEntry(accessionNo);
		}
		handler.sendEmptyMessage(0);
	}

	/**
	 * Created with the activity on the main thread, so messages sent from run() are handled there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// An old instance forwards its result to the one that replaced it and touches none of
			// its own views.
			if (successor != null) {
				successor.returnedText = returnedText;
				successor.handler.handleMessage(msg);
				return;
			}
			if (progress != null) {
				progress.dismiss();
				progress = null;
			}
			EditText textContent = (EditText) findViewById(R.id.returned_text);
			// A cancel message takes priority over the manager's error; with neither and empty
			// text, the no-result message is used, and any error leads to a dialog that closes the
			// activity.
			if (errorText == "") {
				errorText = entryManager.getErrorMessage();
			}
			if (returnedText == "" && errorText == "") {
				errorText = getString(R.string.msgNoResult);
			}
			if (errorText == "") {
				textContent.setText(returnedText);
				textContent.clearFocus();
			} else {
				showComErrorMessage();
			}
		}
	};

	public void onClickButton(View view) {
        switch(view.getId()) {
		case R.id.ReturnButton:
        	closeResultActivity();
        	break;
        case R.id.DeleteButton:
        	commonDialog.showYesNoDialog(ResultActivity.this, getString(R.string.msgFileDelete),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int witch) {
							deleteTextFile();
						}
					});
        	break;
        case R.id.SaveButton:
        	commonDialog.showYesNoDialog(ResultActivity.this, getString(R.string.msgSave),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int witch) {
							saveResultToFile();
						}
					});
        default:
        }
	}

	/**
	 * After a successful save the entry counts as local, so the delete button appears and the
	 * state saved on recreation says FROM_LOCAL.
	 */
	public void saveResultToFile() {
		FileManager fileManager = new FileManager(this);

		EditText textContent = (EditText) findViewById(R.id.returned_text);
		fileManager.saveResultToFile(filename, textContent.getText().toString());
		if (fileManager.getErrorMessage() != "") {
			showFileErrorMessage(fileManager.getErrorMessage());
		} else {
			Toast.makeText(this, R.string.toastSave, Toast.LENGTH_LONG).show();
			targetToTakeFrom = FROM_LOCAL;
			resetDisplay();
		}
	}
	
	/**
	 * Deletes the file under filename, the same name used when saving.
	 */
	private void deleteTextFile() {
		FileManager fileManager = new FileManager(this);
		fileManager.deleteTextFile(filename);
		Toast.makeText(this, R.string.toastDelete, Toast.LENGTH_LONG).show();
	}
	
	private void showComErrorMessage() {
		commonDialog.showErrorMessage(ResultActivity.this, errorText,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int witch) {
						closeResultActivity();
					}
				});
	}

	private void showFileErrorMessage(String errorMessage) {
		commonDialog.showErrorMessage(this, errorMessage);
	}
	
	private void closeResultActivity() {
		finish();
	}
}
