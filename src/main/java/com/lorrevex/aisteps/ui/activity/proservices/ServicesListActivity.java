/*
 * Shows the signed-in user's professional services as a list of trimmed texts taken from
 * userService.currentAccount.proServices. Tapping a row opens ServicesAddActivity with that
 * ProService as the "proService" extra. The action-bar add item opens the same activity with no
 * extra, and both use request code 5. When that activity returns RESULT_OK, the current user info
 * is fetched again, stored through userService, and the list is rebuilt by loadServices. The
 * activity always reports RESULT_OK to its caller when it finishes.
 */
package com.lorrevex.aisteps.ui.activity.proservices;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.google.inject.Inject;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.rest.UserInfoWebService;
import com.lorrevex.aisteps.rest.entity.professional.ProService;
import com.lorrevex.aisteps.rest.entity.user.UserInfo;
import com.lorrevex.aisteps.ui.activity.BaseRoboFragmentActivity;
import com.lorrevex.aisteps.user.UserService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import unnamed.AppLog;
import unnamed.CommonUtils;

@ContentView(R.layout.pro_list_services)
public class ServicesListActivity extends BaseRoboFragmentActivity {

	final static String TAG = ServicesListActivity.class.getSimpleName();

	@Inject
	private UserInfoWebService userInfoWebService;

	Context context;

	@Inject
	UserService userService;

	@InjectView(R.id.servicesListView)
	private ListView listView;

	List<ProService> services;

	/**
	 * Builds a fresh adapter and click listener on each call. It needs context to be set already,
	 * which is why onCreate assigns it first. An empty list still gets an empty adapter after the
	 * toast.
	 */
	final void loadServices() {
		
		services = userService.currentAccount.proServices;

		AppLog.debug("proServices", (Object) (""+services));
		
		if(services.size() == 0) {
			CommonUtils.showLongToast(context, getString(R.string.no_service));
		}
		List<String> values = new ArrayList<String>();
		// Labels are added in list order, so row position i in the click listener matches
		// services.get(i).
		for (ProService proService : services) {
			values.add(proService.getText().trim());
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, values);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> a, View v, int i, long id) {
				Intent intent = new Intent(context, ServicesAddActivity.class);
				intent.putExtra("proService", (Serializable) services.get(i));
				startActivityForResult(intent, 5);
			}
		});
	}

	@Override
	public void finish() {
		// This runs on every finish, including back or up navigation, so the caller always sees
		// RESULT_OK.
		setResult(Activity.RESULT_OK);
		super.finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 5:
			// A cancelled edit skips the refetch. A failed request only logs, so the list stays as
			// it was.
			if (resultCode == Activity.RESULT_OK) {
				userInfoWebService.getCurrentUserInfo(new Response.Listener<UserInfo>() {
					@Override
					public void onResponse(UserInfo userInfo) {

						AppLog.debug("userInfo.getProServices()", (Object) ("" + userInfo.getProServices()));
						
						userService.setUserInfo(userInfo);
						
						loadServices();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						AppLog.error(TAG, "Could not preload UserInfo", error);
					}
				});
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Window features have to be requested before the content is set, so this call comes
		// before super.onCreate. The spinner is then hidden straight away.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		super.onCreate(savedInstanceState);

		setProgressBarIndeterminateVisibility(false);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(getString(R.string.tab_services));

		context = this;

		loadServices();

	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		MenuItem item = menu.add(getString(R.string.add));
		item.setIcon(android.R.drawable.ic_menu_add);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				Intent intent = new Intent(context, ServicesAddActivity.class);
				startActivityForResult(intent, 5);
				// Returning false leaves the event to normal menu handling after the activity has
				// been started.
				return false;
			}
		});

		return super.onCreateOptionsMenu(menu);
	}
}
