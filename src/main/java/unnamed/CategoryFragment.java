/*
 * Builds the services tab: five horizontal sliders and two buttons, each slider filled from a web
 * service request and given its own view-all or sort link. onViewCreated wires the buttons and
 * then calls loadSlider once per slider, and loadSlider picks the labels, the request and the
 * response handler by slider id. The Guice-injected services run the requests, and their responses
 * go to CategorySliderPopulator, CategorySliderListener or ProfessionalColumnsBuilder, which fill
 * the slider's LinearLayout. showAllNewProfessionals and viewAllProfsButton are state shared with
 * SortToggleListener and ViewAllProfessionalsListener, and the options menu supplies the search
 * view used by onAccountSwitched.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.inject.Inject;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.rest.CategoryWebService;
import com.lorrevex.aisteps.rest.EventWebService;
import com.lorrevex.aisteps.rest.ProfessionalsWebService;
import com.lorrevex.aisteps.rest.UserInfoWebService;
import com.lorrevex.aisteps.ui.CustomHorizontalScrollView;
import com.lorrevex.aisteps.ui.widgets.search.AiStepsSearchView;

public class CategoryFragment extends BaseValueFragment implements AccountSwitchListener {
    final String TAG = CategoryFragment.class.getSimpleName();
    /**
     * Written by SortToggleListener each time the professionals labels swap and read by
     * ViewAllProfessionalsListener; false matches the first professionals request, which also
     * passes false.
     */
    boolean showAllNewProfessionals = false;
    @Inject
    private UserInfoWebService userInfoService;
    @Inject
    private CategoryWebService categoryService;
    /**
     * Package-visible; it is handed to each CategorySliderPopulator, whose click handlers use it
     * for event detail requests.
     */
    @Inject
    EventWebService eventService;
    /**
     * Package-visible so SortToggleListener can repeat the professionals request with a different
     * flag.
     */
    @Inject
    ProfessionalsWebService professionalsService;
    Button viewAllProfsButton;
    private AiStepsSearchView searchView;

    /**
     * Despite the name this returns a string resource id, and getMinValue below returns a drawable
     * resource id.
     */
    @Override
    public final int getMaxValue() {
        return R.string.tab_services;
    }

    @Override
    public final int getMinValue() {
        return R.drawable.service;
    }

    @Override
    public final boolean isBalanceShown() {
        return true;
    }

    @Override
    public final void onAccountSwitched(boolean active) {
        // Only a fragment still attached to its activity, and only when the switch reports
        // inactive, hides the keyboard opened from the search view.
        if (isAdded() && !active) {
            CommonUtils.hideKeyboard(this.getActivity(), searchView);
        }
    }

    private void setupViewAllLink(TextView label, boolean topEvents) {
        label.setOnClickListener(new AllEventsListener(this, topEvents));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the system never calls onCreateOptionsMenu, so searchView would stay null.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_fragment_searchview, menu);
        // The search view is the action view of the inflated menu item, so it exists only once the
        // menu has been created.
        this.searchView = (AiStepsSearchView) menu.findItem(R.id.searchView).getActionView();
        this.searchView.setActivity(getActivity());
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.category_fragments, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept in a field because SortToggleListener changes its text whenever the professionals
        // list switches.
        Button viewAllProfsButton = (Button) view.findViewById(R.id.category_view_all_profs_btn);
        this.viewAllProfsButton = viewAllProfsButton;
        this.viewAllProfsButton.setOnClickListener(new ViewAllProfessionalsListener(this));
        ((Button) view.findViewById(R.id.category_view_a_z_categories_btn)).setOnClickListener(new ViewAllCategoriesListener(this));
        // The boolean asks for a title and description under each item, and is set for the last
        // three sliders only.
        loadSlider(R.id.first_slider, false);
        loadSlider(R.id.second_slider, false);
        loadSlider(R.id.third_slider, true);
        loadSlider(R.id.foutrh_slider, true);
        loadSlider(R.id.fifth_slider, true);
    }

    private void loadSlider(int sliderId, boolean showDescriptions) {
        // The slider is looked up through the activity's view hierarchy rather than through the
        // view passed to onViewCreated.
        RelativeLayout root = (RelativeLayout) this.getActivity().findViewById(sliderId);
        TextView firstLabel = (TextView) root.findViewById(R.id.category_1st_label);
        TextView secondLabel = (TextView) root.findViewById(R.id.category_2nd_label);
        CustomHorizontalScrollView scrollView = (CustomHorizontalScrollView) root.findViewById(R.id.custom_scroll);
        LinearLayout layout = (LinearLayout) root.findViewById(R.id.slider_gallery);
        // One error listener serves whichever request this slider makes.
        CategoryErrorListener errorListener = new CategoryErrorListener(this);
        CategorySliderListener listener;
        CategorySliderPopulator categorySliderPopulator;

        // The second slider is the only one that builds no CategorySliderPopulator, so it gets no
        // placeholder item.
        if (R.id.second_slider == sliderId) {
            firstLabel.setText(R.string.category_top_professionals);
            secondLabel.setText(R.string.category_new_professionals);
            // The final false is the same flag SortToggleListener later passes as
            // showAllNewProfessionals.
            professionalsService.getProfessionals(new ProfessionalColumnsBuilder(layout, getActivity()), errorListener, 0L, 40L, false);
            // Tapping the second label swaps it with the first and reloads, instead of opening a
            // view-all screen.
            secondLabel.setOnClickListener(new SortToggleListener(this, scrollView, firstLabel, secondLabel, layout));
        } else {
            // Building the populator adds its placeholder item to the layout, so the third and
            // fourth sliders show one too even though their responses go to
            // CategorySliderListener, whose removeAllViews clears it.
            categorySliderPopulator = new CategorySliderPopulator(sliderId, showDescriptions, layout, getActivity(), this.eventService);
            listener = new CategorySliderListener(this, layout, showDescriptions);
            if (R.id.first_slider == sliderId) {
                firstLabel.setText(R.string.category_editors_choice);
                // Editors' choice and popular categories come from the category service and render
                // through the populator; top and fast-growing events come from the event service
                // and render through CategorySliderListener.
                this.categoryService.getEditorsChoiceEvents(categorySliderPopulator, errorListener, 0L, 5L);
                secondLabel.setOnClickListener(new EditorsChoiceViewAllListener(this));
            } else if (R.id.third_slider == sliderId) {
                firstLabel.setText(R.string.category_top_events);
                eventService.getTopEvents(listener, errorListener, 1L, 5L);
                // true makes the view-all screen open with EXTRA_TOP_EVENTS set; the fourth slider
                // passes false.
                setupViewAllLink(secondLabel, true);
            } else if (R.id.foutrh_slider == sliderId) {
                firstLabel.setText(R.string.category_new_and_fast_growing);
                eventService.getFastGrowingEvents(listener, errorListener, 1L, 5L);
                setupViewAllLink(secondLabel, false);
            } else if (R.id.fifth_slider == sliderId) {
                firstLabel.setText(R.string.category_popular);
                categoryService.getTopCategories(categorySliderPopulator, errorListener, 0L);
                secondLabel.setOnClickListener(new PopularViewAllListener(this));
            }
        }
    }
}
