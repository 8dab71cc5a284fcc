/*
 * Builds the app's modal alert dialogs: an error notice with one OK button, and a confirmation
 * with Yes and No buttons, each titled from a string resource and shown at once on the given
 * context.
 */
package bririmex.searchentry;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Error and yes/no dialogs shared by the activities.
 *
 */
public class CommonDialog {

	public void showErrorMessage(Context context, String message) {
		// With a null listener, pressing OK only closes the dialog.
		showErrorMessage(context, message, null);
	}

	/**
	 * The listener, when given, runs when the dialog's button is pressed. Back cannot close the
	 * dialog, so that button is the only way out.
	 */
	public void showErrorMessage(Context context, String message,
			DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(context)
			.setTitle(R.string.ttlError)
			.setMessage(message)
			.setCancelable(false)
			.setPositiveButton(android.R.string.ok, listener)
			.show();
	}

	public void showYesNoDialog(Context context, String message,
			DialogInterface.OnClickListener yesListener) {
		// With no No listener, pressing No only closes the dialog.
		showYesNoDialog(context, message, yesListener, null);
	}

	public void showYesNoDialog(Context context, String message,
			DialogInterface.OnClickListener yesListener, DialogInterface.OnClickListener noListener) {
		// The dialog cannot be cancelled, so the user must answer either Yes or No.
		new AlertDialog.Builder(context)
			.setTitle(R.string.ttlConf)
			.setMessage(message)
			.setCancelable(false)
			.setPositiveButton(R.string.lbYes, yesListener)
			.setNegativeButton(R.string.lbNo, noListener)
			.show();
	}
}
