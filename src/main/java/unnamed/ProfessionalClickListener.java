/*
 * Opens the professional detail activity for one list row; only the id is passed, under
 * "EXTRA_USER_ID", so the detail screen gets the id rather than the whole object.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.lorrevex.aisteps.rest.entity.professional.Professional;
import com.lorrevex.aisteps.ui.contacts.ProfessionalDetailsActivity;

final class ProfessionalClickListener implements View.OnClickListener {

	final ProfessionalListAdapter adapter;
	final Professional professional;

	ProfessionalClickListener(ProfessionalListAdapter adapter, Professional professional) {
		this.adapter = adapter;
		this.professional = professional;
	}

	@Override
	public final void onClick(View v) {
		Intent startIntent = new Intent(adapter.context, ProfessionalDetailsActivity.class);
		startIntent.putExtra("EXTRA_USER_ID", professional.getId());
		adapter.context.startActivity(startIntent);
	}
}
