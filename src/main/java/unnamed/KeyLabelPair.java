/*
 * Holds a key and a display label taken from the first two array elements; equality compares keys
 * ignoring case, and toString shows the label.
 */
package unnamed;

public final class KeyLabelPair {
    public String key;
    private String label;

    public KeyLabelPair(String[] category) {
        this.key = category[0];
        this.label = category[1];
    }

    @Override
    public boolean equals(Object o) {
        KeyLabelPair category = (KeyLabelPair) o;
        return key.equalsIgnoreCase(category.key);
    }

    @Override
    public String toString() {
        return label;
    }
}
