package com.lorrevex.aisteps.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.TestSupport;
import com.lorrevex.aisteps.ui.activity.proservices.ServicesAddActivity;
import com.lorrevex.aisteps.ui.activity.proservices.ServicesListActivity;

import backend.Backend;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The professional's own services: the list, adding one and editing it. */
@RunWith(RobolectricTestRunner.class)
public class ProServicesTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start(0);
        Map<String, String> ann = backend.addAccount("ann@mail.example", "secret1", "Ann", "Lee", "+441234567");
        ann.put("status", "draft");
        SignedIn.login("ann@mail.example", "secret1");
        SignedIn.main();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static Spinner spinner(Activity activity, int id) {
        return (Spinner) activity.findViewById(id);
    }

    private static EditText edit(Activity activity, int id) {
        return (EditText) activity.findViewById(id);
    }

    private static ServicesAddActivity form(Intent intent) throws InterruptedException {
        ServicesAddActivity form = Robolectric.buildActivity(ServicesAddActivity.class, intent).setup().get();
        TestSupport.idleUntil(() -> spinner(form, R.id.addsrv_srvcategories_spinner).getAdapter() != null);
        return form;
    }

    /** Picks the named entries; the subcategories arrive once the category is chosen. */
    private static void choose(ServicesAddActivity form, int group, int category, int subcategory) throws InterruptedException {
        spinner(form, R.id.addsrv_catgroups_spinner).setSelection(group);
        spinner(form, R.id.addsrv_srvcategories_spinner).setSelection(category);
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.idleUntil(() -> spinner(form, R.id.addsrv_subcategories_spinner).getAdapter() != null);
        spinner(form, R.id.addsrv_subcategories_spinner).setSelection(subcategory);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void servicesAreAddedOnceThenEditedFromTheList() throws Exception {
        ServicesListActivity list = Robolectric.buildActivity(ServicesListActivity.class).setup().get();
        assertEquals(list.getString(R.string.no_service), ShadowToast.getTextOfLatestToast());

        Menu menu = shadowOf(list).getOptionsMenu();
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        Intent add = shadowOf(list).getNextStartedActivityForResult().intent;
        ServicesAddActivity form = form(add);
        choose(form, 1, 1, 1);
        edit(form, R.id.addsrv_service_name).setText("Home visits");
        edit(form, R.id.addsrv_service_desc).setText("Visits within the city");
        // Tapped twice before the answer: saved once.
        form.findViewById(R.id.saveService).performClick();
        form.findViewById(R.id.saveService).performClick();
        TestSupport.idleUntil(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        shadowOf(list).receiveResult(add, Activity.RESULT_OK, null);
        ListView rows = (ListView) list.findViewById(R.id.servicesListView);
        TestSupport.idleUntil(() -> rows.getAdapter().getCount() > 0);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("Home visits", rows.getAdapter().getItem(0));

        shadowOf(rows).performItemClick(0);
        Intent edit = shadowOf(list).getNextStartedActivityForResult().intent;
        ServicesAddActivity editForm = form(edit);
        assertEquals("Update Service", ((android.widget.Button) editForm.findViewById(R.id.saveService)).getText().toString());
        assertEquals("Home visits", edit(editForm, R.id.addsrv_service_name).getText().toString());
        TestSupport.idleUntil(() -> spinner(editForm, R.id.addsrv_subcategories_spinner).getAdapter() != null);
        edit(editForm, R.id.addsrv_service_name).setText("Home and office visits");
        editForm.findViewById(R.id.saveService).performClick();
        TestSupport.idleUntil(editForm::isFinishing);

        shadowOf(list).receiveResult(edit, Activity.RESULT_OK, null);
        TestSupport.idleUntil(() -> "Home and office visits".equals(rows.getAdapter().getItem(0)));
        assertEquals(1, rows.getAdapter().getCount());
    }

    @Test
    public void serviceFormNamesTheFirstMissingField() throws Exception {
        ServicesAddActivity form = form(new Intent());

        form.findViewById(R.id.saveService).performClick();
        assertEquals("Service name is mandatory", ShadowToast.getTextOfLatestToast());
        edit(form, R.id.addsrv_service_name).setText("Home visits");
        form.findViewById(R.id.saveService).performClick();
        assertEquals("Service description is mandatory", ShadowToast.getTextOfLatestToast());
        edit(form, R.id.addsrv_service_desc).setText("Visits within the city");
        form.findViewById(R.id.saveService).performClick();
        assertEquals("Select category group", ShadowToast.getTextOfLatestToast());

        assertTrue(!form.isFinishing());
    }
}
