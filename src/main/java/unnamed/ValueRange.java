/*
 * Contract for a type that reports integer minimum and maximum bounds.
 */
package unnamed;

public interface ValueRange {

    public int getMinValue();
    public int getMaxValue();
}
