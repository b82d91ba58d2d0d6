package unnamed;

import com.lorrevex.aisteps.R;

/**
 * Layouts of the Digits screens (the Digits R.layout).
 */
public final class LayoutResources {

    public static final int dgts__activity_confirmation = R.layout.dgts__activity_confirmation;
    public static final int dgts__activity_phone_number = R.layout.dgts__activity_phone_number;

    private LayoutResources() {
    }
}
