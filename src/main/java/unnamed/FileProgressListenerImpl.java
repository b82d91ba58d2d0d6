/*
 * An abstract FileProgressListener that adds nothing; subclasses implement the three callbacks.
 */
package unnamed;

public abstract class FileProgressListenerImpl extends FileProgressListener {
}
