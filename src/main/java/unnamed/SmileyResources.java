/*
 * Lists the 21 smiley drawables in a fixed order and returns the id at a given position;
 * SmileyManager reads them through the smileyIndex fields to build its id array.
 */
package unnamed;

import com.lorrevex.aisteps.R;

final class SmileyResources {

    private static final int[] SMILEY_DRAWABLES = {
            R.drawable.emo_bug,
            R.drawable.emo_cake,
            R.drawable.emo_cash,
            R.drawable.emo_coffee,
            R.drawable.emo_flower,
            R.drawable.emo_handshake,
            R.drawable.emo_heart,
            R.drawable.emo_mail,
            R.drawable.emo_movie,
            R.drawable.emo_muscle,
            R.drawable.emo_music,
            R.drawable.emo_ninja,
            R.drawable.emo_no,
            R.drawable.emo_phone,
            R.drawable.emo_pizza,
            R.drawable.emo_rain,
            R.drawable.emo_star,
            R.drawable.emo_time,
            R.drawable.emo_tumbleweed,
            R.drawable.emo_wfh,
            R.drawable.emo_yes
    };

    /**
     * Each index field holds its own position, so smileyIndex3 selects the fourth drawable,
     * emo_coffee.
     */
    public static int smileyIndex0 = 0;
    public static int smileyIndex1 = 1;
    public static int smileyIndex2 = 2;
    public static int smileyIndex3 = 3;
    public static int smileyIndex4 = 4;
    public static int smileyIndex5 = 5;
    public static int smileyIndex6 = 6;
    public static int smileyIndex7 = 7;
    public static int smileyIndex8 = 8;
    public static int smileyIndex9 = 9;
    public static int smileyIndex10 = 10;
    public static int smileyIndex11 = 11;
    public static int smileyIndex12 = 12;
    public static int smileyIndex13 = 13;
    public static int smileyIndex14 = 14;
    public static int smileyIndex15 = 15;
    public static int smileyIndex16 = 16;
    public static int smileyIndex17 = 17;
    public static int smileyIndex18 = 18;
    public static int smileyIndex19 = 19;
    public static int smileyIndex20 = 20;


    /**
     * Valid indexes are 0 to 20; any other value throws ArrayIndexOutOfBoundsException. Reordering
     * the array changes which smiley text each drawable is paired with.
     */
    public static int getDrawableId(int index) {
        return SMILEY_DRAWABLES[index];
    }
}
