/*
 * Filters a list of Searchable items to those whose field starts with a typed text, ignoring case.
 * When the text only grows, it reuses the results of the last full search.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchableFilter<T extends Searchable> {

  private static final String TAG = SearchableFilter.class.getName();

  public final List<T> items;

  private String lastText = "";
  private List<T> lastResults;

  public SearchableFilter(List<T> items) {
    this.items = items;
  }

  /**
   * Returns a new list. Null items, a null text and items with a null field are skipped, and a
   * null list gives an empty result.
   */
  private static List filterStartsWith(List items, String text) {
    List<Searchable> result = new ArrayList<Searchable>();

    if (items != null) {
      AppLog.debug(TAG, "searchListForStartsWithText() list size = " + items.size()
          + " text = " + text);

      for (Object item : items) {
        final Searchable searchable = (Searchable) item;

        if (searchable != null && text != null) {
          String strToSearch = searchable.getSearchableField();

          if (strToSearch != null
              && strToSearch.toLowerCase(Locale.US).startsWith(text.toLowerCase(Locale.US))) {
            result.add(searchable);
          }
        }
      }
    }
    return result;
  }

  public final List<T> getItemsThatStartWith(String text) {
    List<T> result;
    // Example: after "ab" searches the full list, "abc" filters only the "ab" results, while "ax"
    // or a blank previous text filters all items again. This prefix check is case sensitive, so
    // "Ab" after "ab" also searches the full list. Narrowing does not replace lastResults, so
    // "abcd" after "abc" still filters the "ab" results.
    if (lastText.trim().equals("") || !text.startsWith(lastText)) {
      AppLog.debug(TAG, "getItemsThatStartWith() text = " + text);

      result = filterStartsWith(items, text);
      lastResults = result;
    } else {
      // the new text extends the previous one, so narrow down the previous results
      result = filterStartsWith(lastResults, text);
    }
    lastText = text;
    return result;
  }
}
