package unnamed;

/**
 * Callbacks through which ObservableList and CustomListAdapter report changes and the positions
 * they affect.
 */
public interface ListObserver<E extends ListItem> {

  public void onItemUpdated(E item, int position);

  public void onItemAdded(E item, int position);

  public void onItemRemoved(int position);

  public void onListCleared();
}
