package unnamed;

/**
 * Source of the main screen's tabs: the tab type (its icon resource) for each page.
 */
public interface TabPageSource {

    int getTabType(int position);
}
