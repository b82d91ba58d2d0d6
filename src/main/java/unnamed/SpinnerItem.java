package unnamed;

/**
 * ArrayAdapter displays each item through toString, so the label is the visible text and the key
 * stays hidden.
 */
public final class SpinnerItem implements Comparable {
    public String key;
    private String label;

    public SpinnerItem(final String key, final String label) {
        this.key = key;
        this.label = label;
    }

    public final String toString() {
        return this.label;
    }

    public final int compareTo(final Object other) {
        SpinnerItem i = (SpinnerItem) other;

        // if exactly one label is null, the null one sorts first
        if ((label == null) ^ (i.label == null)) {
            return ((label == null) ? -1 : 1);
        }

        // both null are equal, otherwise compare ignoring case
        return ((label == null) && (i.label == null)) ? 0 : label.compareToIgnoreCase(i.label);
    }
}
