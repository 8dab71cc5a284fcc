/*
 * Holds what the network helpers share: the context used for string resources, an error text that
 * callers read after a request, and a run flag.
 */
package bririmex.searchentry;

import android.content.Context;

public abstract class ProgressManager {
	static final String STR_NEW_LINE = "\r\n";
	/**
	 * The flag is volatile so the worker thread sees a cancel set from the UI thread.
	 */
	private volatile boolean runableFlag = true;
	private Context context = null;
	private String errorText = "";
		
	ProgressManager(Context prameterContext){		
		setContext(prameterContext);
	}
	
	public void setContext(Context prameterContext){
		context = prameterContext;
	}
	
	public Context getContext(){
		return context;
	}
	
	public void setRunableFlag(boolean rflg){
		runableFlag = rflg;
	}
	
	public boolean isRunable(){
		return runableFlag;
	}
	
	public String getErrorMessage(){
		return errorText;
	}
	
	public void setErrorMessage(String text){
		errorText = text;
	}

	public abstract String getEntry(String accessionNo);
}
