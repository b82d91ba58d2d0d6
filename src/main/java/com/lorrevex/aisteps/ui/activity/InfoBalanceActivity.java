/*
 * Shows the user's available, reserved and total balances of two kinds, std and pro, fetched from
 * the user info service. The balances load on create and again whenever PaymentActivity returns,
 * and each successful fetch is also stored in UserService.
 */
package com.lorrevex.aisteps.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.error.VolleyError;
import com.google.inject.Inject;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.rest.UserInfoWebService;
import com.lorrevex.aisteps.rest.entity.user.UserInfo;
import com.lorrevex.aisteps.user.UserService;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import unnamed.AppLog;

@ContentView(R.layout.activity_balance)
public class InfoBalanceActivity extends BaseRoboFragmentActivity {
	@Inject
	private UserInfoWebService userInfoService;

	/**
	 * Each of the six views receives its number followed by the aidollar suffix.
	 */
	@InjectView (R.id.available_std)	TextView		availableStdText;
	@InjectView(R.id.reserved_std)		TextView		reservedStdText;
	@InjectView(R.id.total_std)			TextView		totalStdText;
	@InjectView(R.id.available_pro)		TextView		availableProText;
	@InjectView(R.id.reserved_pro)		TextView		reservedProText;
	@InjectView(R.id.total_pro)			TextView		totalProText;

	@Inject 									UserService userService;

	String tag = InfoBalanceActivity.class.getCanonicalName();

	/**
	 * The title-bar progress indicator is turned off on success, on a null body and on error. A
	 * null UserInfo leaves the previous texts in place.
	 */
	private void loadBalance() {
		setProgressBarIndeterminateVisibility( true );
		userInfoService.getCurrentUserInfo( new Response.Listener<UserInfo>() {
			@Override
			public void onResponse( UserInfo ui ) {
				if ( ui != null ) {
					availableStdText.setText( String.valueOf( ui.getAvailableStd() ) + " " + getString( R.string.aidollar ) );
					reservedStdText.setText( String.valueOf( ui.getReservedStd() ) + " " + getString( R.string.aidollar ) );
					totalStdText.setText( String.valueOf( ui.getStdTotal() ) + " " + getString( R.string.aidollar ) );
					availableProText.setText( String.valueOf( ui.getAvailablePro() ) + " " + getString( R.string.aidollar ) );
					reservedProText.setText( String.valueOf( ui.getReservedPro() ) + " " + getString( R.string.aidollar ) );
					totalProText.setText( String.valueOf( ui.getProTotal() ) + " " + getString( R.string.aidollar ) );

					// The fetched info is handed on only when injection supplied a UserService.
					if ( userService != null ) {
						userService.setUserInfo( ui );
					}
				}
				setProgressBarIndeterminateVisibility( false );
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse( VolleyError volleyError ) {
				setProgressBarIndeterminateVisibility( false );
				AppLog.logError( tag, "volleyError", volleyError );
				AppLog.logError( tag, "volleyError", volleyError );
			}
		} );
	}

	/**
	 * Uses request code 1; onActivityResult reloads the balances whatever the request or result
	 * code.
	 */
	public void getMoreCredits( View v ) {
		Intent intent = new Intent( this, PaymentActivity.class );

		intent.addFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );

		startActivityForResult( intent, 1 );
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
		super.onActivityResult( requestCode, resultCode, data );
		loadBalance();
	}

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		getActionBar().setTitle( getString( R.string.title_activity_balance ) );
		loadBalance();
	}
}
