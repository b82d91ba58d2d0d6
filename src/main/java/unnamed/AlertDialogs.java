/*
 * Builds and shows modal alert dialogs that can't be cancelled, each with a single OK button; the
 * back key can't close them, so OK is the only way out.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;

import com.lorrevex.aisteps.R;

public final class AlertDialogs {
	public static void showErrorDialog(Context context, int title) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(context.getString(R.string.error))
				.setTitle(title)
				.setCancelable(false).setPositiveButton(context.getString(R.string.ok), new ErrorDialogOkListener());
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Unlike the error variant, the string resource given as the title becomes the message body,
	 * and no title is set.
	 */
	public static void showMessageDialog(Context context, int title) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(context.getString(title))
				.setCancelable(false).setPositiveButton(context.getString(R.string.ok), new MessageDialogOkListener());
		AlertDialog alert = builder.create();
		alert.show();
	}
}
