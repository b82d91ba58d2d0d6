package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Apstract implementacio. A kovetkezoket tolja meg: <ul> <li> beallitja a hibakodot az EditText-nek <li>
 * toastba az uzenetet </ul>
 */
public abstract class FieldErrorHandler implements FormValidationCallback {

	/**
	 * context may be null, and then errors for views that are not EditText are not shown at all.
	 */
	private Context context;

	public FieldErrorHandler(final Context context) {
		this.context = context;
	}

	@Override
	public void clearErrors() {
	}

	@Override
	public final void showError(final View v, final ValidationError<?> ve) {
		final String message = ve.message;
		if (v instanceof EditText) {
			v.requestFocus();
			((EditText) v).setError(message);
		} else {
			if (context != null) {
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
