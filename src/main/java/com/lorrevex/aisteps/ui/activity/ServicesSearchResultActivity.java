/*
 * Shows, as a list, the professionals that match a search text and a category id, both read from
 * the launching intent. onCreate sets the list background and puts the search text in the action
 * bar title. It then starts one web request. Only the success callback installs the list adapter,
 * so the list stays empty until a response arrives, and stays empty for good if the request fails.
 */
package com.lorrevex.aisteps.ui.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.google.inject.Inject;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.rest.ProfessionalsWebService;
import com.lorrevex.aisteps.rest.entity.professional.ProfessionalData;

import unnamed.AppLog;
import unnamed.ProfessionalListAdapter;

public class ServicesSearchResultActivity extends BaseRoboListActivity {

    static final String TAG = ServicesSearchResultActivity.class.getSimpleName();

    @Inject
    private ProfessionalsWebService professionalsWebService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String search = getIntent().getStringExtra("EXTRA_SEARCH");
        // A missing category extra falls back to 0, and that 0 is still sent with the search.
        int category = getIntent().getIntExtra("EXTRA_CATEGORY_ID", 0);

        getListView().setBackgroundColor(getResources().getColor(R.color.white));
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(search);
        }
        professionalsWebService.searchProfessionalsByCategory(category, search,
                new Response.Listener<ProfessionalData>() {
                    @Override
                    public void onResponse(ProfessionalData response) {
                        ServicesSearchResultActivity.this.setListAdapter(
                                new ProfessionalListAdapter(ServicesSearchResultActivity.this, response.getProfessionalList()));
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Each link in the cause chain is null-checked before it is read. A
                        // failure whose cause message contains "deserialize" is shown to the user
                        // as an empty search. Any other error is only logged, so the list stays
                        // blank with no message.
                        if (error.getCause() != null && error.getCause().getMessage() != null
                                && error.getCause().getMessage().contains("deserialize")) {
                            Toast.makeText(ServicesSearchResultActivity.this,
                                    ServicesSearchResultActivity.this.getString(R.string.search_empty),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            AppLog.error(TAG, "searchProfessionalsByCategory", error);
                        }
                    }
                });
    }
}
