/*
 * Switches the professionals slider between its two lists when the second label is tapped,
 * swapping the labels and requesting professionals again with the flag that the new title implies.
 * It writes the fragment's showAllNewProfessionals field and the view-all button's text, and
 * ViewAllProfessionalsListener later reads that flag.
 */
package unnamed;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.ui.CustomHorizontalScrollView;

final class SortToggleListener implements View.OnClickListener {
    private final TextView titleView;
    private final TextView subtitleView;
    private final LinearLayout layout;
    private final CustomHorizontalScrollView scrollView;
    private final CategoryFragment fragment;

    SortToggleListener(CategoryFragment fragment, CustomHorizontalScrollView scrollView, TextView titleView, TextView subtitleView, LinearLayout layout) {
        this.fragment = fragment;
        this.scrollView = scrollView;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.layout = layout;
    }

    @Override
    public final void onClick(View view) {
        // Scrolls back to the first column before the list is replaced.
        this.scrollView.smoothScrollTo(0, 0);
        // Turns on the activity's indeterminate progress indicator; nothing in this method turns
        // it off.
        this.fragment.getActivity().setProgressBarIndeterminateVisibility(true);
        // Swap the two labels, then reload the list the title now names
        String previousTitle = this.titleView.getText().toString();
        this.titleView.setText(this.subtitleView.getText());
        this.subtitleView.setText(previousTitle);
        // Example: with the title reading top professionals and the subtitle new professionals,
        // one tap makes the title read new professionals, so the flag becomes true and the button
        // shows the view-all-new text; a second tap swaps the labels back and sets the flag to
        // false.
        this.fragment.showAllNewProfessionals = this.titleView.getText().equals(this.fragment.getString(R.string.category_new_professionals));
        if (this.fragment.showAllNewProfessionals) {
            this.fragment.viewAllProfsButton.setText(R.string.category_view_all_new_profs);
        } else {
            this.fragment.viewAllProfsButton.setText(R.string.category_view_all_profs);
        }
        // Each tap sends a fresh request, with a new ProfessionalColumnsBuilder for the same
        // layout.
        this.fragment.professionalsService.getProfessionals(new ProfessionalColumnsBuilder(this.layout, this.fragment.getActivity()), new CategoryErrorListener(this.fragment), 0L, 40L, this.fragment.showAllNewProfessionals);
    }
}
