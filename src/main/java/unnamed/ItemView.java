/*
 * Base for list row views: it injects the name and avatar services, inflates a subclass-chosen
 * layout and then holds the bound item.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.inject.Inject;
import com.lorrevex.aisteps.rest.AvatarService;
import com.lorrevex.aisteps.rest.DisplayNameService;

import roboguice.RoboGuice;

public abstract class ItemView<T extends ListItem> {
	public View itemView;
	protected Context context;

	@Inject
	public DisplayNameService displayNameService;

	@Inject
	public AvatarService avatarService;

	public T item;

	public ItemListener listener;

	public ItemView(Context context, LayoutInflater layoutInflater, ViewGroup parentView, T item) {

		// Order matters: injection, then inflation from getLayoutId, then initViews, then setItem.
		// Subclass overrides run inside this super constructor, before the subclass's own field
		// initializers.
		RoboGuice.injectMembers(context, this);
		this.context = context;
		// With a non-null parentView, inflate attaches the layout and returns parentView itself,
		// so itemView is then the parent.
		itemView = layoutInflater.inflate(getLayoutId(), parentView);
		initViews();
		setItem(item);
	}

	public void setItem(final T item) {
		this.item = item;
	}

	public abstract int getLayoutId();

	public abstract void initViews();
}
