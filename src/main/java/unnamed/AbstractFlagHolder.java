/*
 * Base MessageCallback that carries a public Boolean flag, which may be null.
 */
package unnamed;

public abstract class AbstractFlagHolder implements MessageCallback {
    public Boolean flag;
}
