package unnamed;

import com.lorrevex.aisteps.rest.entity.category.PagingEntity;

/**
 * Represents a holder for an entity that enables stream-like behavior (i.e. more entities of the same type you may retrieve from the backend)
 */
public interface PagingEntityHolder {


	/**
	 * Gets the current paged entity
	 * @return An entity assigned to this fragment
	 */
	public PagingEntity getPagingEntity();
}
