/*
 * Runs one search on a background thread while a spinner dialog is shown, then opens the result
 * list or shows an error and closes. onCreate starts the thread, and its run method stores the
 * results and posts a message to the handler. When the screen is recreated, the new instance finds
 * the old one through the retained object and registers as its successor, so the old handler
 * forwards the outcome to it. A cancel clears the run flag shared with Rest, which the reading
 * loop checks, and records a cancel message for the handler to show.
 */
package bririmex.searchentry;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Map;

public class ProgressActivity extends Activity implements Runnable
{
	public static String KEY_REST_PARMETER = "rest_parameter";
	public static String KEY_STATE = "activity_state";
	/**
	 * These are the values of targetToTakeFrom saved under KEY_STATE: INIT means no search has
	 * started yet, and FROM_SERVER means one was started.
	 */
	private static int INIT = 0;
	private static int FROM_SERVER = 1;
	private int targetToTakeFrom = INIT;
	private ProgressDialog progress = null;
	private CommonDialog commonDialog = new CommonDialog();
	private ArrayList<Map<String,String>> resultStrings = null;
	private String restParameter = "";
	private String errorText = "";
	private Rest restManager = null;
	// The instance that took over the search of this one when the screen was recreated.
	private ProgressActivity successor = null;

	/**
	 * The handler is built with the activity on the main thread, so the dialog and activity calls
	 * inside it run on the UI thread.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// A replaced instance only passes its results on and lets its successor decide, since
			// its own dialogs belonged to the screen that was torn down.
			if(successor != null){
				successor.resultStrings = resultStrings;
				successor.handler.handleMessage(msg);
				return;
			}
			if(progress != null){
				progress.dismiss();
				progress = null;
			}
			// A cancel message set by the user takes precedence, and otherwise the error recorded
			// by Rest, if any, is used.
			if(errorText == ""){
				errorText = restManager.getErrorMessage();
			}
			if(errorText == ""){
				callResultList();
			}else{
				showComErrorMessage();
			}
		}
	};

	
	@Override
	public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate( savedInstanceState );
        setContentView(R.layout.progress);
    	// targetToTakeFrom is saved in onSaveInstanceState. A nonzero restored value means the
    	// request was already started, so a recreated activity returns here without starting a
    	// second thread. A search still under way goes on for it: its answer is handed on here.
    	if(savedInstanceState != null){
    		int savedTarget = savedInstanceState.getInt(KEY_STATE);
			if(savedTarget > INIT){
				targetToTakeFrom =  savedTarget;
			}
    	}
    	if(targetToTakeFrom == INIT){
    		targetToTakeFrom = FROM_SERVER;
    	}else{
			ProgressActivity previous = (ProgressActivity)getLastNonConfigurationInstance();
			if(previous != null){
				previous.successor = this;
				restManager = previous.restManager;
				errorText = previous.errorText;
				// The new screen shows the spinner again, or the cancel-wait dialog if a cancel
				// was already confirmed.
				if(errorText == ""){
					showProgress();
				}else{
					showCancelProgress();
				}
			}
			return;
		}

		//Inputdata
		Bundle extras = getIntent().getExtras();
		restParameter = (String)extras.get(KEY_REST_PARMETER);
		showProgress();

		//Communicate with the server in a background thread
		restManager = new Rest(this);
		Thread thread = new Thread(this);
		thread.start();
    }
	
	/**
	 * Worker thread body: searchBySRS blocks until the reply is read, fails or is cancelled, and
	 * then an empty message hands control back to the handler.
	 */
	public void run()
	{
		resultStrings = restManager.searchBySRS(restParameter);
		handler.sendEmptyMessage(0);
	}
	
	public void callResultList()
	{
		Intent intent = new Intent(this,ResultListActivity.class);
		// The result list travels as an extra, and this activity finishes so that going back skips
		// the spinner screen.
		intent.putExtra(ResultListActivity.KEY_REST_RESULT, resultStrings);
		startActivity(intent);				
		finish();
	}
	
	private void showProgress()
	{
		progress = new ProgressDialog(this);
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setTitle(R.string.ttlWait);
		progress.setMessage(getString(R.string.msgWait));
		// The back key cannot close the dialog, so cancelling goes only through its button, which
		// asks for confirmation.
		progress.setCancelable(false);
		progress.setButton(
						getString(R.string.lbCancel),
						new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									stopConnection();
								}
							});
		progress.show();
	}
	
	/**
	 * Replaces the spinner with a buttonless one, so a cancel cannot be requested twice while the
	 * worker winds down.
	 */
	private void showCancelProgress()
	{
		if(progress != null){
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
	 * Pressing a dialog button closes the dialog, so one listener shows it again, while the other
	 * clears the run flag and sets the cancel message.
	 */
	private void stopConnection()
	{
		if(progress != null){
			commonDialog.showYesNoDialog(
					this,
					getString(R.string.msgCancelConf),
					new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog,int which)
						{
							restManager.setRunableFlag(false);
							errorText=getString(R.string.msgUserCancel);
							// A null progress here means the handler already ran, so no message
							// will follow and the error is shown at once.
							if(progress != null){
								showCancelProgress();
							}else{
								showComErrorMessage();
							}
		        		}},
					new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog,int which)
						{
							if(progress != null){
								progress.show();
							}
		        		}});
		}
	}
	
	/**
	 * The progress dialog stays until the handler runs, so it marks a search still under way.
	 */
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		return progress == null ? null : this;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
    {	  
		super.onSaveInstanceState(outState);	
       	// The saved value lets a recreated instance tell a restart apart from a first launch.
       	outState.putInt(KEY_STATE, targetToTakeFrom);
    }
	
    @Override 
    protected void onPause()
    {
		// The dialog is hidden but the field is kept, so onResume can show it again and
		// onRetainNonConfigurationInstance still sees a search under way.
		if(progress != null){
			progress.dismiss();
		}
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(progress != null){
        	progress.show();
        }
    }
    
	private void showComErrorMessage()
	{
		commonDialog.showErrorMessage(
			this,
			errorText,
			new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog,int which)
				{
					finishProgress();
				}});
	}
	
	public void finishProgress()
	{
		finish();
	}
}
