package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseArray;

public final class TypefaceCache {

    /* cache to store typefaces */
    private static final SparseArray<Typeface> cache = new SparseArray<Typeface>(20);

    /**
     * Returns the {@link Typeface} for the given number, loading it from the assets on first use.
     *
     * @param context Context
     * @param typefaceNo Typeface value
     * @return Typeface
     */
    public static Typeface getTypeface(final Context context, final int typefaceNo) {
        Typeface typeface = cache.get(typefaceNo);
        if (typeface == null) {
            // Only the numbers 0, 1 and 2 are known. Any other number throws, and nothing is
            // cached for it.
            switch (typefaceNo) {
                case 0:
                    typeface = Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf");
                    break;
                case 1:
                    typeface = Typeface.createFromAsset(context.getAssets(), "helvetica.ttf");
                    break;
                case 2:
                    typeface = Typeface.createFromAsset(context.getAssets(), "helvetica_bold.ttf");
                    break;
                default:
                    throw new IllegalArgumentException("Unknown `typeface` attribute value " + typefaceNo);
            }
            // The context of the first call loads the font, and later calls return the cached
            // instance whatever context they pass.
            cache.put(typefaceNo, typeface);
        }
        return typeface;
    }

}
