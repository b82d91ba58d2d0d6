/*
 * Process-wide singleton holding the smiley texts from a string-array resource, a map from each
 * text to its drawable id, and one regex matching any of the texts. init must run before
 * getInstance, which returns null until then; the first context wins and later init calls do
 * nothing. Texts and drawables are paired by position, so the resource array and smileyIds must
 * list them in the same order.
 */
package unnamed;

import android.content.Context;

import com.lorrevex.aisteps.R;

import java.util.HashMap;
import java.util.regex.Pattern;

public final class SmileyManager {

    private static SmileyManager instance = null;

    public final Context context;
    private final String[] smileyTexts;

    public final Pattern smileyPattern;
    public final HashMap<String, Integer> smileyMap;

    private SmileyManager(final Context context) {
        this.context = context;
        // Texts load first because both the map and the pattern are built from them.
        this.smileyTexts = this.context.getResources().getStringArray(R.array.default_smiley_texts);
        this.smileyMap = this.buildSmileyMap();
        this.smileyPattern = this.buildSmileyPattern();
    }

    public static SmileyManager getInstance() {
        return instance;
    }

    public static void init(final Context context) {
        if (instance == null) {
            instance = new SmileyManager(context);
        }
    }

    private HashMap<String, Integer> buildSmileyMap() {
        // A length mismatch fails construction; this check also keeps an empty text array from
        // reaching buildSmileyPattern.
        if (smileyIds.length != this.smileyTexts.length) {
            throw new IllegalStateException("Smiley resource ID/text mismatch");
        }

        HashMap<String, Integer> map = new HashMap<String, Integer>(this.smileyTexts.length);
        for (int index = 0; index < this.smileyTexts.length; index++) {
            // If two texts are equal, the later index overwrites the earlier one's drawable.
            map.put(this.smileyTexts[index], smileyIds[index]);
        }
        return map;
    }

    private Pattern buildSmileyPattern() {
        StringBuilder patternString = new StringBuilder(this.smileyTexts.length * 3);
        patternString.append('(');
        for (String s : this.smileyTexts) {
            // quote makes regex characters in a smiley match literally; because alternation tries
            // texts left to right, a text that starts with another text placed earlier in the
            // array never matches.
            patternString.append(Pattern.quote(s));
            patternString.append('|');
        }
        // replace the trailing '|' with the closing bracket
        patternString.replace(patternString.length() - 1, patternString.length(), ")");

        // For texts :) and :( the compiled pattern is (\Q:)\E|\Q:(\E), with one capture group
        // around the alternation.
        return Pattern.compile(patternString.toString());
    }

    /**
     * One drawable id per index 0 to 20, taken from SmileyResources in order; its 21 entries must
     * match the number of texts.
     */
    public static final int[] smileyIds = new int[]{
            SmileyResources.getDrawableId(SmileyResources.smileyIndex0),
            SmileyResources.getDrawableId(SmileyResources.smileyIndex1),
            SmileyResources.getDrawableId(SmileyResources.smileyIndex2),
            SmileyResources.getDrawableId(SmileyResources.smileyIndex3),
            SmileyResources.getDrawableId(SmileyResources.smileyIndex4),
            SmileyResources.getDrawableId(SmileyResources.smileyIndex5),
            SmileyResources.getDrawableId(SmileyResources.smileyIndex6),
            SmileyResources.getDrawableId(SmileyResources.smileyIndex7),
            SmileyResources.getDrawableId(SmileyResources.smileyIndex8),
            SmileyResources.getDrawableId(SmileyResources.smileyIndex9),
            SmileyResources.getDrawableId(SmileyResources.smileyIndex10),
            SmileyResources.getDrawableId(SmileyResources.smileyIndex11),
            SmileyResources.getDrawableId(SmileyResources.smileyIndex12),
            SmileyResources.getDrawableId(SmileyResources.smileyIndex13),
            SmileyResources.getDrawableId(SmileyResources.smileyIndex14),
            SmileyResources.getDrawableId(SmileyResources.smileyIndex15),
            SmileyResources.getDrawableId(SmileyResources.smileyIndex16),
            SmileyResources.getDrawableId(SmileyResources.smileyIndex17),
            SmileyResources.getDrawableId(SmileyResources.smileyIndex18),
            SmileyResources.getDrawableId(SmileyResources.smileyIndex19),
            SmileyResources.getDrawableId(SmileyResources.smileyIndex20),
    };
}
