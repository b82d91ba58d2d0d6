package unnamed;

import com.lorrevex.aisteps.rest.entity.category.PagingEntity;

import roboguice.fragment.RoboListFragment;

/**
 * Represents a drop-in for RoboListFragments with paging functionality (param. it has a PagingEntity)
 */
public abstract class PagingListFragment extends RoboListFragment implements PagingEntityHolder {

	/**
	 * Public and assigned from outside; getPagingEntity returns null until it is set.
	 */
	public PagingEntity pagingEntity;

	/**
	 * Gets the current paged entity
	 * @return An entity attached to this fragment
	 */
	@Override
	public final PagingEntity getPagingEntity() {
		return pagingEntity;
	}


	public boolean loading = false;


	/**
	 * Show the progress bar
	 */
	public void showProgress() {
		// getActivity is null while the fragment is detached, so the call is skipped then; the
		// indicator only shows if the activity requested that window feature.
		if (getActivity() != null) {
			getActivity().setProgressBarIndeterminateVisibility(true);
		}
	}

	/**
	 * Hide the progress bar
	 */
	public void hideProgress() {
		if (getActivity() != null) {
			getActivity().setProgressBarIndeterminateVisibility(false);
		}
	}
}
