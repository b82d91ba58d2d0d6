/*
 * Lets the user confirm or decline a contact request for the contact whose SIP address arrives in
 * the "contactSip" intent extra. On create it fetches that contact. When the contact is found it
 * shows the name, photo, first name and surname, and wires the confirm and decline buttons. Each
 * button sends a status request whose action parameter is "confirm" or "decline". The result goes
 * to listener objects built with this activity. The static getters give those objects access to
 * the private fields through an activity reference.
 */
package com.lorrevex.aisteps.ui.contacts;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.google.inject.Inject;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.recents.RecentsService;
import com.lorrevex.aisteps.rest.ContactsWebService;
import com.lorrevex.aisteps.rest.entity.BaseStatusResponse;
import com.lorrevex.aisteps.rest.entity.contacts.Contact;
import com.lorrevex.aisteps.ui.activity.BaseRoboFragmentActivity;
import com.lorrevex.aisteps.user.UserService;
import com.nostra13.universalimageloader.core.ImageLoader;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import unnamed.AppLog;
import unnamed.ContactConfirmErrorListener;
import unnamed.ContactConfirmResponseListener;
import unnamed.JacksonRequest;

/**
 * Activity for contact confirmation 
 *
 */
@ContentView(R.layout.activity_userconfirm)
public class ContactConfirmActivity extends BaseRoboFragmentActivity {
    /**
	 * Class TAG name
	 */
	private static final String TAG = ContactConfirmActivity.class.getCanonicalName();

	public static String getTag() {
		return TAG;
	}

	@Inject
    ContactsWebService contactsWebService;
    @Inject
    private RecentsService recentsService;
	@Inject
	private UserService userService;
    
    private String sip;
    public static String getSip(ContactConfirmActivity contactConfirmActivity) {
		return contactConfirmActivity.sip;
	}

	public static RecentsService getRecentsService(ContactConfirmActivity contactConfirmActivity) {
		return contactConfirmActivity.recentsService;
	}

	@InjectView(R.id.userconfirm_name)
    TextView nameView;
    @InjectView(R.id.userconfirm_image)
    ImageView imageView;
    @InjectView(R.id.contactdetails_info_name)
	TextView firstNameView;
	@InjectView(R.id.contactdetails_info_surname)
	TextView lastNameView;
    
    LinearLayout confirmButton;
    LinearLayout declineButton;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is added, and the @ContentView layout
		// is applied during super.onCreate, so this call has to come first.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		
    	super.onCreate(savedInstanceState);
    	
		getActionBar().setTitle(getString(R.string.title_activity_contact_confirmation));

		// The spinner only shows while a confirm or decline request is in flight.
		setProgressBarIndeterminateVisibility(false);
    	
    	// May be null if the extra is missing; it is passed to getContact unchanged.
    	sip = getIntent().getStringExtra("contactSip");
    	   	
    	Response.Listener<Contact> contactDataListener = new Response.Listener<Contact>() {			
			@Override
			public void onResponse(final Contact contact) {
				// With no contact, the buttons keep no click listeners, so neither action can be
				// sent.
				if(contact == null){
					nameView.setText(R.string.unable_to_find_contact);
				}		
				else{
					nameView.setText(contact.getDisplay());
	    	    	ImageLoader.getInstance().displayImage(contact.getFoto(), imageView);
	    	    	
	    	    	// These buttons are looked up here rather than injected, and only once a
	    	    	// contact exists.
	    	    	confirmButton = (LinearLayout)findViewById(R.id.userconfirm_confirm);
	        		confirmButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
			    	        setProgressBarIndeterminateVisibility(true);

			    	        ContactsWebService service = contactsWebService;
			    	        String contactSip = contact.getSip();
			    	        ContactConfirmResponseListener responseListener =
			    	        		new ContactConfirmResponseListener(ContactConfirmActivity.this);
			    	        ContactConfirmErrorListener errorListener =
			    	        		new ContactConfirmErrorListener(ContactConfirmActivity.this);
			    	        // The URL is built from the SIP address in the fetched contact, not
			    	        // the one from the intent.
			    	        Uri.Builder builder = service.createContactUrlBuilder(contactSip);
			    	        builder.appendQueryParameter("action", "confirm");
			    	        String url = builder.build().toString();
			    	        // Drops only the cached entry for this exact URL, so repeating the
			    	        // action reaches the server.
			    	        service.requestQueue.getCache().remove(url);
			    	        JacksonRequest<BaseStatusResponse> request = new JacksonRequest<>(url,
			    	        		BaseStatusResponse.class, responseListener, errorListener);
			    	        service.requestQueue.add(request);
						}
					});	        		 
	         		
		        	// Same flow as confirm; only the action parameter differs.
		        	declineButton = (LinearLayout)findViewById(R.id.userconfirm_decline);
		        	declineButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
			    	        setProgressBarIndeterminateVisibility(true);
			    	         
			    	        ContactsWebService service = contactsWebService;
			    	        String contactSip = contact.getSip();
			    	        ContactConfirmResponseListener responseListener =
			    	        		new ContactConfirmResponseListener(ContactConfirmActivity.this);
			    	        ContactConfirmErrorListener errorListener =
			    	        		new ContactConfirmErrorListener(ContactConfirmActivity.this);
			    	        Uri.Builder builder = service.createContactUrlBuilder(contactSip);
			    	        builder.appendQueryParameter("action", "decline");
			    	        String url = builder.build().toString();
			    	        service.requestQueue.getCache().remove(url);
			    	        JacksonRequest<BaseStatusResponse> request = new JacksonRequest<>(url,
			    	        		BaseStatusResponse.class, responseListener, errorListener);
			    	        service.requestQueue.add(request);
						}
					});
		        	
		        	firstNameView.setText(contact.getName());
		        	lastNameView.setText(contact.getSurname());
				}
			}
		};
		
		Response.ErrorListener errorListener = new Response.ErrorListener() {				
			@Override
			public void onErrorResponse(VolleyError error) {
				// Errors are only logged, so the name view keeps whatever text the layout gave it.
				AppLog.error(getTag(), "volleyError", error);
			}
		};
			    	
    	contactsWebService.getContact(sip, contactDataListener, errorListener);   
    }
}
