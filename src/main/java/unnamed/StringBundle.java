/*
 * Plain holder of four public string fields with no behaviour.
 */
package unnamed;

public final class StringBundle {
    public String first;
    public String second;
    public String third;
    public String fourth;
}
