/*
 * Abstract RoboGuice fragment that leaves its ValueRange bounds to subclasses.
 */
package unnamed;

import roboguice.fragment.RoboFragment;

public abstract class BaseValueFragment extends RoboFragment implements ValueRange {

}
