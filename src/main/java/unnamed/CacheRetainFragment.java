package unnamed;

import android.app.Fragment;
import android.os.Bundle;

/**
 * UI-less fragment kept across configuration changes (setRetainInstance), holding the contact
 * list's image cache so the cached photos survive, for example, a rotation.
 */
public final class CacheRetainFragment extends Fragment {

    /** The held cache; the owner casts it back. */
    public Object imageCache;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }
}
