/*
 * Lists NamedCount items as country rows and serves a fast-scroll section index: sectionLabels
 * names the sections and sectionIndexMap gives each label's first row position, so both must be
 * set before scrolling.
 */
package unnamed;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;

import java.util.HashMap;
import java.util.LinkedHashMap;

public final class CountryListAdapter extends ArrayAdapter<NamedCount> implements SectionIndexer {

  public String[] sectionLabels;

  public final HashMap<String,Integer> sectionIndexMap = new LinkedHashMap<String,Integer>();

  public CountryListAdapter(Context context) {
    super(context, Layouts.dgts__country_row, android.R.id.text1);
  }

  @Override
  public final int getPositionForSection(int index) {
    // Unset labels or an index of 0 or below go to row 0; an index past the end uses the last
    // label, so with 5 labels index 9 reads label 4.
    if (sectionLabels == null || index <= 0) return 0;
    int labelIndex = index < sectionLabels.length ? index : sectionLabels.length-1;

    return sectionIndexMap.get(sectionLabels[labelIndex]);
  }

  @Override
  public final int getSectionForPosition(int position) {
    return 0;
  }

  @Override
  public final Object[] getSections() {
    return sectionLabels;
  }
}
