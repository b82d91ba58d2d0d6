package unnamed;

import com.lorrevex.aisteps.R;

/**
 * Error message strings of the Digits confirmation flow (the Digits R.string).
 */
public final class StringIds {

    public static final int dgts__try_again_confirmation = R.string.dgts__try_again_confirmation;

    private StringIds() {
    }
}
