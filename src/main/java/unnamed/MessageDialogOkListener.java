/*
 * OK handler for the message dialog; the button's built-in dismissal closes the dialog.
 */
package unnamed;

import android.content.DialogInterface;

final class MessageDialogOkListener implements DialogInterface.OnClickListener {

	@Override
	public final void onClick(DialogInterface dialog, int id) {

	}
}
