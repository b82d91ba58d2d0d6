/*
 * Callback invoked when the first or second member of a pair changes.
 */
package unnamed;

public interface PairChangeListener {

	void onFirstChanged(int guiPos, int repPos);

	void onSecondChanged(int guiPos, int repPos);
}
