package unnamed;

import com.lorrevex.aisteps.rest.entity.category.PagingEntity;

import roboguice.fragment.RoboFragment;

/**
 * Represents a drop-in for RoboFragments with paging functionality (param. it has a PagingEntity)
 */
public abstract class PagingFragment extends RoboFragment implements PagingEntityHolder {

	/**
	 * Public and assigned from outside; getPagingEntity returns null until it is set.
	 */
	public PagingEntity pagingEntity;

	/**
	 * Gets the current paged entity
	 *
	 * @return An entity attached to this fragment
	 */
	@Override
	public final PagingEntity getPagingEntity() {
		return pagingEntity;
	}
}
