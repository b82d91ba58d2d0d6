/*
 * Form that creates a professional's service or, when launched with a serialized "proService"
 * extra, edits one. onCreate fills the fields from that service and fetches category groups and
 * categories. It then wires each spinner so that a choice stores its id in a field, and picking a
 * category starts a second fetch that fills and reveals the subcategory spinner. The save button
 * validates the form, then posts what addServiceForm collects under the add or update action. The
 * id fields are the state shared between the spinner listeners and the posted form.
 */
package com.lorrevex.aisteps.ui.activity.proservices;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.google.inject.Inject;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.rest.DictionariesWebService;
import com.lorrevex.aisteps.rest.UserInfoWebService;
import com.lorrevex.aisteps.rest.entity.ProRegisterStatus;
import com.lorrevex.aisteps.rest.entity.dictionaries.CategoryGroup;
import com.lorrevex.aisteps.rest.entity.dictionaries.Dictionaries;
import com.lorrevex.aisteps.rest.entity.dictionaries.DictionaryData;
import com.lorrevex.aisteps.rest.entity.dictionaries.SrvCategory;
import com.lorrevex.aisteps.rest.entity.dictionaries.SubCategory;
import com.lorrevex.aisteps.rest.entity.professional.ProService;
import com.lorrevex.aisteps.ui.activity.BaseRoboFragmentActivity;
import com.lorrevex.aisteps.user.UserService;
import com.lorrevex.aisteps.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import unnamed.AppLog;
import unnamed.CommonUtils;
import unnamed.FormUtils;
import unnamed.PostParameter;
import unnamed.SpinnerItem;

@ContentView(R.layout.pro_add_edit_service)
public class ServicesAddActivity extends BaseRoboFragmentActivity {

    static final String TAG = ServicesAddActivity.class.getSimpleName();
    /**
     * The two messages and action change together: action is "add_service" by default and
     * "update_service" in edit mode.
     */
    String progressMessage;
    String successMessage;
    String action;
    /**
     * This counts save requests in flight (0 or 1): a tap while a save runs is ignored, so a
     * service is not posted twice. The spinner is hidden when the count returns to 0.
     */
    int pendingRequests;

    @InjectView(R.id.addsrv_catgroups_spinner)
    Spinner categoryGroupSpinner;
    @InjectView(R.id.addsrv_srvcategories_spinner)
    Spinner categorySpinner;
    @InjectView(R.id.addsrv_subcategories_spinner)
    Spinner subCategorySpinner;
    @InjectView(R.id.addsrv_service_name)
    EditText serviceNameEdit;
    @InjectView(R.id.addsrv_service_desc)
    EditText serviceDescEdit;
    @InjectView(R.id.addsrv_availability)
    CheckBox availabilityCheckBox;
    @InjectView(R.id.saveService)
    private Button saveButton;

    /**
     * Ids of the current spinner choices. Each is null while its spinner sits on the prompt row at
     * position 0, and addServiceForm posts them as they stand.
     */
    String categoryGroupId;
    String categoryId;
    String subCategoryId;
    /**
     * Posted as country_fk only when the availability box is checked. It is first seeded from the
     * edited service, then replaced by the account type when that type is a key in
     * CommonUtils.getKeyToValueMap.
     */
    String countryId;

    @Inject
    private UserService userService;
    @Inject
    UserInfoWebService userInfoWebService;
    @Inject
    DictionariesWebService dictionariesWebService;
    Context context;

    /**
     * True only when the "proService" extra is present, which is also the only case where
     * proService is set.
     */
    boolean editing;
    ProService proService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The progress feature must be requested before any content view exists, so it comes ahead
        // of super.onCreate.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        setProgressBarIndeterminateVisibility(false);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle(getString(R.string.CreateService));


        context = this;
        // The presence of the extra alone switches the screen into edit mode.
        if (getIntent().hasExtra("proService")) {
            proService = (ProService) getIntent().getSerializableExtra("proService");
            AppLog.debug("proService", proService.toString());
            editing = true;
        }
        // Add-mode defaults; the editing branch below overwrites all three.
        progressMessage = "Creating service";
        successMessage = "Service added successfully";
        action = "add_service";

        if (editing) {
            //Populate values here
            serviceNameEdit.setText(proService.getName());
            serviceDescEdit.setText(proService.getDescription());
            // Seeding the ids means the spinners are filled with the service's current choices,
            // and a save that changes nothing posts those same ids back.
            categoryGroupId = proService.getCategoryGroupId();
            categoryId = proService.getCategoryId();
            subCategoryId = proService.getSubCategoryId();
            countryId = proService.getCountryId();
            // A stored country checks the box, which matches addServiceForm sending country_fk
            // only when the box is checked.
            if (proService.getCountryId() != null) {
                availabilityCheckBox.setChecked(true);
            }
            saveButton.setText("Update Service");

            progressMessage = "Updating service";
            successMessage = "Service updated successfully";
            action = "update_service";
        }
        // The spinner shows while the dictionaries load; the success callback and the error
        // callback each hide it.
        setProgressBarIndeterminateVisibility(true);
        dictionariesWebService.getDictionaries("catgroups,srvcategories",
                new Response.Listener<Dictionaries>() {
                    @Override
                    public void onResponse(Dictionaries dictionaries) {
                        setProgressBarIndeterminateVisibility(false);
                        AppLog.debugList(dictionaries.getDictionaryData().getOccupationList());

                        //Load categoryGroup
                        DictionaryData dictionaryData = dictionaries.getDictionaryData();
                        List<CategoryGroup> categoryGroups = dictionaryData.getCategoryGroupList();
                        // The map is keyed by id, so when two groups share an id only the last
                        // text read is kept.
                        Map<String, String> map = new HashMap<>();
                        for (CategoryGroup obj : categoryGroups) {
                            map.put(obj.getCategoryGroupId(), obj.getText());
                        }
                        // The current categoryGroupId is passed along with the prompt text; it is
                        // null when adding.
                        FormUtils.populateSpinner(context, categoryGroupSpinner, map, getString(R.string.category_group), false, categoryGroupId);

                        //Load categories
                        List<SrvCategory> srvCategories = dictionaryData.getSrvCategoryList();
                        Map<String, String> catMap = new HashMap<>();
                        for (SrvCategory obj : srvCategories) {
                            catMap.put(obj.getCategoryId(), obj.getText());
                        }
                        FormUtils.populateSpinner(context, categorySpinner, catMap, getString(R.string.service_category), false, categoryId);

                        // The listeners are attached only after the dictionaries arrive, so no
                        // choice can set the ids before then.
                        categoryGroupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                                // Position 0 is the prompt row. Choosing it clears the id, and
                                // save validation rejects position 0 in the same way.
                                if (position > 0) {
                                    categoryGroupId = ((SpinnerItem) categoryGroupSpinner.getAdapter().getItem(position)).key;
                                } else {
                                    categoryGroupId = null;
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {

                            }
                        });
                        //On category selection load its subcategories
                        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int position, final long l) {
                                // Each category choice starts a fresh subcategory fetch for that
                                // key. subCategoryId is not cleared, so the previous or stored
                                // subcategory id is handed to the refilled spinner.
                                if (position > 0) {
                                    categoryId = ((SpinnerItem) categorySpinner.getAdapter().getItem(position)).key;
                                    //Get subcategories
                                    setProgressBarIndeterminateVisibility(true);
                                    dictionariesWebService.getSubCategories(((SpinnerItem) categorySpinner.getAdapter().getItem(position)).key,
                                            new Response.Listener<Dictionaries>() {
                                                @Override
                                                public void onResponse(Dictionaries dictionaries) {
                                                    setProgressBarIndeterminateVisibility(false);
                                                    // The subcategory spinner becomes visible only once
                                                    // its list has arrived.
                                                    subCategorySpinner.setVisibility(View.VISIBLE);
                                                    List<SubCategory> subCategories = dictionaries.getDictionaryData().getSubcategoryList();
                                                    Map<String, String> map1 = new HashMap<>();
                                                    for (SubCategory obj : subCategories) {
                                                        map1.put(obj.getId(), obj.getName());
                                                    }
                                                    FormUtils.populateSpinner(context, subCategorySpinner, map1, getString(R.string.sub_category), false, subCategoryId);

                                                    // The listener is attached again on every refill and
                                                    // follows the same prompt-row rule as the other
                                                    // spinners.
                                                    subCategorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                        @Override
                                                        public void onItemSelected(AdapterView<?> adapterView, View view, int position, final long l) {
                                                            if (position > 0) {
                                                                subCategoryId = ((SpinnerItem) subCategorySpinner.getAdapter().getItem(position)).key;
                                                            } else {
                                                                subCategoryId = null;
                                                            }
                                                        }

                                                        @Override
                                                        public void onNothingSelected(AdapterView<?> adapterView) {

                                                        }
                                                    });
                                                }
                                            },
                                            new Response.ErrorListener() {
                                                @Override
                                                public void onErrorResponse(VolleyError volleyError) {
                                                    // On failure the subcategory spinner keeps whatever
                                                    // it showed before, and the error is only logged.
                                                    setProgressBarIndeterminateVisibility(false);
                                                    AppLog.error(TAG, "volleyError", volleyError);
                                                }
                                            }
                                    );
                                } else {
                                    // Going back to the prompt clears categoryId but leaves the
                                    // subcategory spinner and subCategoryId as they were.
                                    categoryId = null;
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {

                            }
                        });

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        setProgressBarIndeterminateVisibility(false);
                        AppLog.error(TAG, "volleyError", volleyError);
                    }
                }
        );

        // This runs as soon as the dictionary request is queued, without waiting for it. The
        // account type is used as a country key: when the map contains it, it becomes countryId
        // and the checkbox label reads the only_in text followed by the mapped name.
        if (userService.getAccountType() != null) {
            CommonUtils.getKeyToValueMap(context);
            if (CommonUtils.getKeyToValueMap(context).containsKey(userService.getAccountType())) {
                countryId = userService.getAccountType();
                availabilityCheckBox.setText(getString(R.string.only_in) + " " + CommonUtils.getKeyToValueMap(context).get(countryId));
            }
        }

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in this order: name, description, group, category, subcategory.
                // Only the first failure is reported, by focusing the field or opening the spinner
                // and showing a toast.
                boolean validated = false;
                if (StringUtils.isEmptyText(serviceNameEdit)) {
                    serviceNameEdit.requestFocus();
                    Toast.makeText(context, "Service name is mandatory", Toast.LENGTH_SHORT).show();
                } else if (StringUtils.isEmptyText(serviceDescEdit)) {
                    serviceDescEdit.requestFocus();
                    Toast.makeText(context, "Service description is mandatory", Toast.LENGTH_SHORT).show();
                } else if (categoryGroupSpinner.getSelectedItemPosition() <= 0) {
                    categoryGroupSpinner.performClick();
                    Toast.makeText(context, "Select category group", Toast.LENGTH_SHORT).show();
                } else if (categorySpinner.getSelectedItemPosition() <= 0) {
                    categorySpinner.performClick();
                    Toast.makeText(context, "Select service category", Toast.LENGTH_SHORT).show();
                } else if (subCategorySpinner.getSelectedItemPosition() <= 0) {
                    subCategorySpinner.performClick();
                    Toast.makeText(context, "Select sub category", Toast.LENGTH_SHORT).show();
                } else {
                    validated = true;
                }

                if (validated && pendingRequests == 0) {
                    CommonUtils.showShortToast(context, progressMessage);
                    pendingRequests++;
                    setProgressBarIndeterminateVisibility(true);
                    // addServiceForm reads the fields at tap time, so the request carries the
                    // values shown when save was pressed.
                    userInfoWebService.postProAction(action, addServiceForm(), new Response.Listener<ProRegisterStatus>() {
                        @Override
                        public void onResponse(ProRegisterStatus proRegisterStatus) {
                            pendingRequests--;
                            if (pendingRequests == 0) {
                                setProgressBarIndeterminateVisibility(false);
                            }
                            AppLog.debug(action, proRegisterStatus.toString());
                            // Only the status "1" counts as success and finishes with RESULT_OK.
                            // Any other status keeps the form open and shows the server's message
                            // in an alert, so the user can correct the form and save again.
                            if (proRegisterStatus.getStatus().equals("1")) {
                                CommonUtils.showShortToast(context, successMessage);
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                CommonUtils.showAlertDialog(context, "Error", proRegisterStatus.getMsg());
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // The counter is released on failure as well; without this, every
                            // later tap would be ignored.
                            pendingRequests--;
                            if (pendingRequests == 0) {
                                setProgressBarIndeterminateVisibility(false);
                            }
                            AppLog.error(TAG, "volleyError", volleyError);
                            Toast.makeText(context, "Could not save the service. Please try again.", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds the post body from the current fields, with name and description trimmed. For
     * example, editing a service with the box checked and a countryId set gives seven parameters,
     * service_pk first and country_fk last. A new service with the box unchecked gives five.
     */
    private List<PostParameter> addServiceForm() {
        List<PostParameter> data = new ArrayList<>();
        if (editing) {
            data.add(new PostParameter("service_pk", proService.getServiceId()));
        }
        data.add(new PostParameter("category_group_pk", categoryGroupId));
        data.add(new PostParameter("category_pk", categoryId));
        data.add(new PostParameter("subcategory_pk", subCategoryId));
        data.add(new PostParameter("name", serviceNameEdit.getText().toString().trim()));
        data.add(new PostParameter("description", serviceDescEdit.getText().toString().trim()));
        if (availabilityCheckBox.isChecked() && countryId != null) {
            data.add(new PostParameter("country_fk", countryId));
        }
        return data;
    }
}
