package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;

/**
 * Apstract implementacio. A kovetkezoket tolja meg: <ul> <li> beallitja a hibakodot az EditText-nek <li>
 * toastba az uzenetet </ul>
 */
public abstract class FieldErrorHandler implements Validator.ValidationListener {

	/**
	 * context may be null, and then errors for views that are not EditText are not shown at all.
	 */
	private Context context;

	public FieldErrorHandler(final Context context) {
		this.context = context;
	}

	@Override
	public void onValidationSucceeded() {
	}

	@Override
	public final void onValidationFailed(final View v, final Rule<?> ve) {
		final String message = ve.getFailureMessage();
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
