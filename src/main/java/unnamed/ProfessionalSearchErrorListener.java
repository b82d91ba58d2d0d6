/*
 * Logs a failed professional search request under the tag "TAG"; the list and its footer are left
 * unchanged.
 */
package unnamed;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;

final class ProfessionalSearchErrorListener implements Response.ErrorListener {

	final ProfessionalSearchFragment fragment;

	ProfessionalSearchErrorListener(ProfessionalSearchFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onErrorResponse(VolleyError error) {
		AppLog.error("TAG", "error", error);
	}
}
