package Extensions;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Dialogs for the games services' activity results.
 */
public class BaseGameUtils {
	
	/**
	 * Shows the string resource errorDescription in a dialog on the given activity, with an OK
	 * button that closes it.
	 */
	public static void showActivityResultError(Activity activity, int requestCode, int actResp, int errorDescription)
	{
		// A null listener still dismisses the dialog on OK; errorDescription must be a string
		// resource id.
		new AlertDialog.Builder(activity)
			.setMessage(activity.getString(errorDescription))
			.setPositiveButton(android.R.string.ok, null)
			.create()
			.show();
	}
}
