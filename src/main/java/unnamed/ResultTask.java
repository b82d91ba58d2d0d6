/*
 * Empty typed subclass of GenericAsyncTask.
 */
package unnamed;

public abstract class ResultTask<T> extends GenericAsyncTask<T> {
}
