package unnamed;

import android.widget.CheckBox;
import android.widget.TextView;

/**
 * Caches one conference row's name view and three checkboxes. ConferenceControlAdapter stores it
 * as the row view's tag.
 */
final class ConferenceRowHolder {
    final ConferenceControlAdapter adapter;

    ConferenceRowHolder(final ConferenceControlAdapter adapter) {
        this.adapter = adapter;
    }
    
    TextView userName;
    CheckBox voiceMuteBox;
    CheckBox videoBox;
    CheckBox textMuteBox;
}
