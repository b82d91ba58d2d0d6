/*
 * Abstract holder that supplies a Context through getContext and keeps shared string constants,
 * including the extra key for a registration failure cause.
 */
package unnamed;

import android.content.Context;

public abstract class BaseContextHolder {

    public abstract Context getContext();

    public static final String TAG = BaseContextHolder.class.getName();

    /** Why a registration failed (ACTION_REGISTRATION_FAILED). */
    public static final String EXTRA_FAIL_CAUSE = "EXTRA_FAIL_CAUSE";

    private static final String PRIVATE_TAG = BaseContextHolder.class.getName();
}
