package unnamed;

import com.lorrevex.aisteps.R;

/**
 * Strings of the Digits screens (the Digits R.string).
 */
public final class StringResources {

    public static final int dgts__sign_in = R.string.dgts__sign_in;
    public static final int dgts__signing_in = R.string.dgts__signing_in;

    private StringResources() {
    }
}
