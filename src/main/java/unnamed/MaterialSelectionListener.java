/*
 * Drives a list's multi-select action mode for materials. Each check or uncheck updates a counter
 * and a set of the checked items, and the delete action removes that set from the adapter and asks
 * the server to delete them in one request. The set and counter are reset only when a new action
 * mode starts, so they persist until the next selection begins.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.google.inject.Inject;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.rest.MaterialWebService;
import com.lorrevex.aisteps.rest.entity.BaseStatusResponse;
import com.lorrevex.aisteps.rest.entity.Material;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import roboguice.RoboGuice;

/**
 * Multi-choice mode listener that deletes the selected materials.
 */
public class MaterialSelectionListener implements AbsListView.MultiChoiceModeListener {
	public static String logTag = MaterialSelectionListener.class.getSimpleName();

	private Context context;
	private AbsListView listView;
	ArrayAdapter<Material> adapter;

	/**
	 * Kept separately from selectedMaterials and shown in the subtitle.
	 */
	private int checkedCount = 0;

	@Inject
	private MaterialWebService materialService;

    @Inject
    RequestQueue requestQueue;

	/**
	 * Materials currently checked in the list.
	 */
	private Set<Material> selectedMaterials = new HashSet<Material>();

	public MaterialSelectionListener(Context context, AbsListView listView, ArrayAdapter<Material> adapter) {
		this.context = context;
		this.listView = listView;
		this.adapter = adapter;

		// Fills the @Inject fields; materialService and requestQueue are null until this call.
		RoboGuice.injectMembers(context, this);
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_delete:
			// With nothing checked, the action only closes the mode.
			if (selectedMaterials != null && selectedMaterials.size() > 0) {
				if (adapter != null) {
					// Items leave the adapter at once. The error listener only logs, so they stay
					// removed locally even if the server call fails.
					for (Material material : selectedMaterials) {
						adapter.remove(material);
					}
				}

				List<String> ids = new ArrayList<String>();
				for (Material material : selectedMaterials) {
					ids.add(material.getId());
				}
				Uri.Builder builder = Uri.parse("https://media.example/rest/delete_material.php").buildUpon();
				builder.appendQueryParameter("format", "json");
				// All ids go in one parameter separated by commas, so the whole selection is one
				// request.
				builder.appendQueryParameter("material_pk", CommonUtils.join(ids, ","));
				String url = builder.build().toString();
				JacksonRequest<BaseStatusResponse> request = new JacksonRequest<>(url, BaseStatusResponse.class,
						new Response.Listener<BaseStatusResponse>() {
							@Override
							public void onResponse(BaseStatusResponse response) {
								// Clearing the cache keeps later requests from being answered with
								// responses stored before the delete.
								requestQueue.getCache().clear();
								AppLog.info(logTag, "deleteMaterials onResponse");
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								AppLog.error(logTag, "error", error);
							}
						});
				materialService.requestQueue.add(request);
			}
			// onDestroyActionMode does nothing, so the set keeps its contents after this until
			// onCreateActionMode clears it.
			mode.finish();
			return true;

		default:
			return false;
		}
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {

		// The counter and selectedMaterials reset for each new selection.
		checkedCount = 0;
		selectedMaterials.clear();

		// Indicate we're in multi-selection mode
		mode.setTitle(context.getString(R.string.select_items));

		MenuInflater inflater = mode.getMenuInflater();
		inflater.inflate(R.menu.context_images, menu);
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {

	}

	@Override
	public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
		if (checked) {
			++checkedCount;
			// getItemAtPosition must return a Material, or this cast throws ClassCastException.
			selectedMaterials.add((Material) listView.getItemAtPosition(position));
		} else {
			--checkedCount;
			selectedMaterials.remove(listView.getItemAtPosition(position));
		}
		// For example, checking three rows and unchecking one shows 2 followed by the selected
		// string.
		mode.setSubtitle(checkedCount + " " + context.getString(R.string.selected));
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// False tells the framework the menu was not changed.
		return false;
	}

}
