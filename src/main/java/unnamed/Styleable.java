package unnamed;

import com.lorrevex.aisteps.R;

/**
 * The attribute arrays (declare-styleable) that the custom widgets read by position.
 */
public final class Styleable {

    /** iconSize (0), format (1), showIcon (2), fontSize (3). */
    public static final int[] ChronometerWidget = R.styleable.ChronometerWidget;

    /** typeface (0). */
    public static final int[] RobotoButton = R.styleable.RobotoButton;

    private Styleable() {
    }
}
