/*
 * Items for the observable lists: each has an id and a date and is comparable, so
 * CustomListAdapter can sort them.
 */
package unnamed;

import java.util.Date;

public interface ListItem extends Comparable<ListItem>{

  public Long getId();

  public Date getDate();
}
