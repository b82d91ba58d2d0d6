/*
 * Gives the text that SearchableFilter matches a typed prefix against.
 */
package unnamed;

public interface Searchable {

  String getSearchableField();
}
