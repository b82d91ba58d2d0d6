package unnamed;

import com.lorrevex.aisteps.rest.entity.category.BaseSliderData;

import roboguice.fragment.RoboListFragment;

/**
 * Represents a type of a universal list fragment that might have a slider above the list
 */
public abstract class SliderListFragment extends RoboListFragment {

	/**
	 * A generic slider entity
	 */
	public BaseSliderData sliderData;

	/**
	 * Determines if this fragment has a slider
	 * @return true if the fragment has a slider, false otherwise
	 */
	public abstract boolean hasSlider();
}
