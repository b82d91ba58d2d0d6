package unnamed;

import android.content.Context;

/**
 * Declares only a context accessor and tags. Subclasses supply the context.
 */
public abstract class BaseContextHolder {

    public abstract Context getContext();

    public static final String TAG = BaseContextHolder.class.getName();

    private static final String PRIVATE_TAG = BaseContextHolder.class.getName();
}
