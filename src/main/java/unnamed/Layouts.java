package unnamed;

import com.lorrevex.aisteps.R;

/**
 * Row layout of the Digits country list (the Digits R.layout).
 */
public final class Layouts {

    public static final int dgts__country_row = R.layout.dgts__country_row;

    private Layouts() {
    }
}
