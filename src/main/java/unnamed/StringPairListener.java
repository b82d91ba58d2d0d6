/*
 * Callback that receives two strings together through onPair.
 */
package unnamed;

public interface StringPairListener {
    void onPair(String first, String second);
}
