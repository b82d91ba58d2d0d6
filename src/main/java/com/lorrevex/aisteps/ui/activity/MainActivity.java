package com.lorrevex.aisteps.ui.activity;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.app.SearchManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.google.inject.Inject;
import com.readystatesoftware.viewbadger.BadgeView;
import com.lorrevex.aisteps.AiStepsApplication;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.core.receiver.RecentEventRouterReceiver;
import com.lorrevex.aisteps.language.LanguageService;
import com.lorrevex.aisteps.recents.RecentsService;
import com.lorrevex.aisteps.rest.PhonebookSyncWebService;
import com.lorrevex.aisteps.rest.entity.phonebook.PhonebookContactData;
import com.lorrevex.aisteps.sip.api.communication.call.SipCallMaker;
import com.lorrevex.aisteps.ui.NavigationDrawerFragment;
import com.lorrevex.aisteps.ui.DrawerSyncRunnable;
import com.lorrevex.aisteps.ui.NavigationDrawerToggle;
import com.lorrevex.aisteps.ui.blog.AiShareFragment;
import com.lorrevex.aisteps.ui.category.mainsearch.EventProfessionalSearchActivity;
import com.lorrevex.aisteps.ui.communication.call.activity.CallingActivity;
import com.lorrevex.aisteps.ui.contacts.ContactsFragment;
import com.lorrevex.aisteps.ui.recents.RecentEventFragment;
import com.lorrevex.aisteps.user.UserService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;

import roboguice.RoboGuice;
import roboguice.activity.RoboFragmentActivity;

import unnamed.AccountSwitchListener;
import unnamed.AccountSwitchReceiver;
import unnamed.CallSessionRegistry;
import unnamed.CategoryFragment;
import unnamed.CommonUtils;
import unnamed.DialpadFragment;
import unnamed.AppLog;
import unnamed.MultipartPostRequest;
import unnamed.PostParameter;
import unnamed.SessionEventListener;
import unnamed.TabPagerAdapter;

/**
 * Hosts the tab pager and the navigation drawer. The set of tabs depends on whether the pro
 * account is selected, and setupTabs rebuilds it.
 */
public class MainActivity extends RoboFragmentActivity implements ActionBar.TabListener {
	
	static final String TAG = MainActivity.class.getName();
	
    public TabPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    public NavigationDrawerFragment navigationDrawer;
    @Inject
	UserService userService;
    private AccountSwitchReceiver accountSwitchReceiver;
    @Inject private LanguageService languageService;
    @Inject private PhonebookSyncWebService phonebookSyncService;
    @Inject private SearchRecentSuggestions searchSuggestions;
    BadgeView recentBadge;
    @Inject
	private RecentsService recentsService;
    @Inject private SipCallMaker sipCallMaker;
    @Inject private CallSessionRegistry callSessionRegistry;
    
    /**
     * Kept in a field so that onDestroy removes the same instance it added. onResume also calls it
     * directly to refresh the recents badge.
     */
    private final SessionEventListener recentEventListener = new MainActivity$1(this);
  	
  /**
   * Holds the language that was active at creation. onResume compares against it to decide whether
   * to restart.
   */
  private String language = null;

    /**
     * Request codes 10 and 11 are the speech results started from startActivity for the contacts
     * and category tabs. Any other result, including a cancelled 10 or 11, goes to the fragment on
     * the current page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    		super.onActivityResult(requestCode, resultCode, data);
    		// The recognizer answers its words under EXTRA_RESULTS; the search handlers read QUERY.
    		ArrayList<String> spoken = data != null ? data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS) : null;
    		if (spoken != null && !spoken.isEmpty()) {
    			data.putExtra(SearchManager.QUERY, spoken.get(0));
    		}
    		// search contact
    		if(requestCode == 10 && resultCode == RESULT_OK) {
    			handleContactSearch(data);
    		}
    		// search event
    		else if(requestCode == 11 && resultCode == RESULT_OK) {
    			handleEventSearch(data);
    		} else {
    			((TabPagerAdapter) viewPager.getAdapter()).getItem(viewPager.getCurrentItem()).onActivityResult(requestCode, resultCode, data);
    		}
    	
    }

	/**
	 * Back leaves only when the first menu-visible fragment reports its balance as shown. That
	 * fragment must implement AccountSwitchListener or the cast throws. If no fragment is
	 * menu-visible, default back handling runs.
	 */
	@Override
    public void onBackPressed() {
		boolean balanceShown = true;
		for (Fragment fragment : pagerAdapter.fragments) {
			if (fragment.isMenuVisible()) {
				balanceShown = ((AccountSwitchListener) fragment).isBalanceShown();
				break;
			}
		}
		if (balanceShown) {
			super.onBackPressed();
		}
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {    	
    	// Window features have to be requested before setContentView. Requesting one after content
    	// is set throws.
    	requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        // Injection must happen before languageService and userService are read below.
        RoboGuice.injectMembers(this, this);
        // The value is kept in the language field for the comparison in onResume.
        language = languageService.getLanguage();
        languageService.setLanguage(language);
        setContentView(R.layout.activity_main_fragments);
        navigationDrawer = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        // attach the navigation drawer to its layout and to the action bar
        NavigationDrawerFragment drawer = navigationDrawer;
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.drawerContentView = drawer.getActivity().findViewById(R.id.navigation_drawer);
        drawer.drawerLayout = drawerLayout;
        drawer.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        ActionBar drawerActionBar = drawer.getActivity().getActionBar();
        drawerActionBar.setDisplayHomeAsUpEnabled(true);
        drawerActionBar.setDisplayShowTitleEnabled(true);
        // Tab navigation mode must be set before buildTabs adds action bar tabs.
        drawerActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        drawerActionBar.setIcon(R.drawable.logo);
        drawerActionBar.setHomeButtonEnabled(true);
        drawer.drawerToggle = new NavigationDrawerToggle(drawer, drawer.getActivity(), drawer.drawerLayout);
        // The posted runnable runs after the current message, once the drawer layout is attached.
        drawer.drawerLayout.post(new DrawerSyncRunnable(drawer));
        drawer.drawerLayout.setDrawerListener(drawer.drawerToggle);
        buildTabs(userService.isProSelected());
        accountSwitchReceiver=new AccountSwitchReceiver(this, (byte) 0);
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("com.lorrevex.aisteps.ACCT_SWITCH_PRO");
        intentFilter.addAction("com.lorrevex.aisteps.ACCT_SWITCH_STD");
        // Registered here and unregistered in onDestroy. The two calls must stay paired.
        registerReceiver(accountSwitchReceiver,intentFilter);
        // The router can be null. The listener is added only when the router exists, which matches
        // the null check on removal in onDestroy.
        RecentEventRouterReceiver intentReceiver = ((AiStepsApplication) this.getApplication()).recentEventRouterReceiver;
        if (intentReceiver != null) {
        	intentReceiver.addListener(recentEventListener);
        }
		// The upload runs until the flag is set. Only the success listener sets it, so a failed
		// request is retried on the next creation.
		boolean isPhonebookSynced = userService.getUserPreferences().getBoolean("PHONE_BOOK_SYNCED", false);
		AppLog.debug(UserService.TAG, "isPhonebookSynced " + isPhonebookSynced);
		if(!isPhonebookSynced) {
			PhonebookSyncWebService syncService = phonebookSyncService;
			List phoneList = CommonUtils.getPhonebookNumbers(this);
			MainActivity$3 responseListener = new MainActivity$3(this);
			MainActivity$4 errorListener = new MainActivity$4(this);
			String url = Uri.parse("https://api.example/rvil/rest/phonebook.php?format=json").toString();
			ObjectMapper mapper = new ObjectMapper();
			String phonesJson = null;
			try {
				// If serialization fails, phonesJson stays null and that null is still posted as
				// "phones".
				phonesJson = mapper.writeValueAsString(phoneList);
			} catch (IOException e) {
				AppLog.error(syncService.tag, "error", e);
			}
			AppLog.debug(syncService.tag, "getRegisteredUsersByPhones phoneList = " + phoneList + " json = " + phonesJson);
			List params = new ArrayList<>();
			params.add(new PostParameter("phones", phonesJson));
			MultipartPostRequest request = new MultipartPostRequest<>(url, PhonebookContactData.class, params, responseListener, errorListener);
			// The response arrives later through the queue. Both listeners hold this activity.
			syncService.requestQueue.add(request);
		}
		AppLog.debug(TAG, "onCreate");
		// This reads only the launching intent. Later intents are handled in onNewIntent.
		if (getIntent().getBooleanExtra("EXTRA_OPEN_RECENTS", false)) {
			showRecentsTab();
		}
		showCallingIfActive();
    }
    
    /**
     * Pro gets 3 pages (blog, contacts, recents) and standard gets 5 (blog, category, contacts,
     * dialpad, recents). Tabs are added in page order, so a tab position equals its page index.
     */
    private void buildTabs(boolean pIsPro) {
    	 final ActionBar actionBar = getActionBar();
        if (pIsPro) {
        	pagerAdapter = new TabPagerAdapter(this, getSupportFragmentManager()
        			, Arrays.asList(new Fragment[]{new AiShareFragment(), new ContactsFragment(), new RecentEventFragment()}));
		} else {
			pagerAdapter = new TabPagerAdapter(this, getSupportFragmentManager()
					, Arrays.asList(new Fragment[]{new AiShareFragment(), new CategoryFragment(), new ContactsFragment(), new DialpadFragment(), new RecentEventFragment()}));
		}
        viewPager = (ViewPager) this.findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);
        // A limit equal to the page count, for example 5 in standard mode, keeps every page
        // fragment retained instead of recreated.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        viewPager.setOnPageChangeListener(new MainActivity$2(this, actionBar));
        // Clears the tabs from an earlier build so that a rebuild does not append a second set.
        actionBar.removeAllTabs();
        if (pIsPro) {
        	actionBar.setStackedBackgroundDrawable(getResources().getDrawable(R.drawable.ab_stacked_solid_ai2));
		} else {
			actionBar.setStackedBackgroundDrawable(getResources().getDrawable(R.drawable.ab_stacked_solid_ai));
		}
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
        	// The recents tab uses a custom view so a BadgeView can attach to it. recentBadge is
        	// assigned only here and the listener dereferences it, so both lists need a
        	// RecentEventFragment.
        	if (pagerAdapter.getItem(i) instanceof RecentEventFragment ) {
        		ActionBar.Tab tab = actionBar.newTab()
                        .setTabListener(this).setCustomView(R.layout.badge_tab);
        		actionBar.setDisplayShowCustomEnabled(true);
                actionBar.addTab(tab);
                View customTabView = tab.getCustomView();
                // Stretches the custom view to fill the tab, so the badge is placed relative to
                // the whole tab.
                customTabView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
                ((ViewGroup) customTabView.getParent()).invalidate();
                recentBadge = new BadgeView(this, customTabView);
		    	recentBadge.badgePosition = 2;
			} else
        	actionBar.addTab(actionBar.newTab().setTabListener(this).setIcon(pagerAdapter.getTabType(i)));
        	
        }
        getFragmentManager().executePendingTransactions();
        viewPager.setCurrentItem(pagerAdapter.extraIndex);
    }

	/**
	 * A null or empty query does nothing. A non-empty query is saved to recent suggestions before
	 * the result screen opens.
	 */
	private void handleContactSearch(Intent pIntent) {
		String query = pIntent.getStringExtra(SearchManager.QUERY);
		if(!TextUtils.isEmpty(query)) {
 			searchSuggestions.saveRecentQuery(query, null);
 			Intent intent = new Intent(this, ContactsSearchResultActivity.class);
 			intent.putExtra("EXTRA_SEARCH", query);
 			startActivityForResult(intent, 1);
 		}
    }
    private void handleEventSearch(Intent pIntent) {
		String query = pIntent.getStringExtra(SearchManager.QUERY);
		if(!TextUtils.isEmpty(query)) {
 			searchSuggestions.saveRecentQuery(query, null);
 			Intent intent = new Intent(this, EventProfessionalSearchActivity.class);
 			intent.putExtra("EXTRA_SEARCH", query);
 			startActivity(intent);
 		}
    }
    /**
     * Opens the calling screen when either the call session or the call manager reports a call.
     */
    private void showCallingIfActive() {
		if (sipCallMaker.activeCallSession != null && sipCallMaker.activeCallSession.isCallActive() || callSessionRegistry.hasSessions()) {
			Intent intent = new Intent(this, CallingActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory("CATEGORY_DO_NOT_RESTART");
			this.startActivity(intent);
		}
    }

    private void showRecentsTab() {
    	viewPager.setCurrentItem(pagerAdapter.recentIndex);
    }
    
    /**
     * The instanceof check guards against dialpadIndex pointing at a different fragment.
     */
    public final void refreshCurrentFragment() {
    	if (pagerAdapter != null && pagerAdapter.hasDialpad) {
			Fragment dialpadFragment = pagerAdapter.getItem(pagerAdapter.dialpadIndex);
			if (dialpadFragment instanceof DialpadFragment) {
				((DialpadFragment) dialpadFragment).setBalance(userService.getUserBalance());
			}
		}
    }

    public final void showDialpadTab() {
    	viewPager.setCurrentItem(pagerAdapter.dialpadIndex);
    }
    
    /**
     * blogIndex must point at an AiShareFragment page, or the cast throws.
     */
    public final void showBlogTab() {
    	int tabIndex = pagerAdapter.blogIndex;
		viewPager.setCurrentItem(tabIndex);
		AiShareFragment aiShareFragment = (AiShareFragment) pagerAdapter.getItem(tabIndex);
		aiShareFragment.onRefresh();
    }
    
    /**
     * Returning true consumes the request without starting the default search UI.
     */
    @Override
    public boolean onSearchRequested() {
    	return true;
    }
    
    public static void setupTabs(MainActivity mainActivity, boolean pIsPro) {
		mainActivity.buildTabs(pIsPro);
		
	}
	
	@Override
	protected void onDestroy()     
	{
		// unregisterReceiver throws if the receiver is not registered, for example when onCreate
		// failed before registering it.
		try {
			unregisterReceiver(accountSwitchReceiver);
		} catch (Exception e) {
			AppLog.error(TAG, "error", e);
		}
		RecentEventRouterReceiver intentReceiver = ((AiStepsApplication) this.getApplication()).recentEventRouterReceiver;
        if (intentReceiver != null) {
        	intentReceiver.removeListener(recentEventListener);
        } 		
		super.onDestroy();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		AppLog.debug(TAG, "onNewIntent");
		// The calling screen is checked first. After that, only one open flag is honoured, with
		// priority dialpad, then blog, then recents.
		if (intent != null) {
			showCallingIfActive();
			if (intent.getBooleanExtra("EXTRA_OPEN_DIALPAD", false)) {
				showDialpadTab();
			} else if (intent.getBooleanExtra("EXTRA_OPEN_BLOG", false)) {
				showBlogTab();
			} else if (intent.getBooleanExtra("EXTRA_OPEN_RECENTS", false)) {
				showRecentsTab();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-reads the badge count from the service on every resume, not only on router events.
		recentEventListener.onConnected(recentsService.getTotalNewRecentEventCount());
		setProgressBarIndeterminateVisibility(false);
		
	  	// If the language has changed, the activity finishes and starts itself again with
	  	// CLEAR_TOP|NEW_TASK so its layouts reload in the new language.
	  	if (!language.equals(languageService.getLanguage())){
	    	language = languageService.getLanguage();
	    	// restart to new language
	    	Intent intent = new Intent(this, MainActivity.class);
	    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
	    	finish();
	    	startActivity(intent);
	    }
	}
	
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		this.viewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		if(tab.getPosition() <= pagerAdapter.getCount()) {
			Fragment fs = pagerAdapter.getItem(tab.getPosition());
			if (fs instanceof AccountSwitchListener) {
				((AccountSwitchListener)fs).onAccountSwitched(false);
			}
		}
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		
	}
	
	/**
	 * The language extra is added only when the languages map has the current code. Otherwise the
	 * recognizer uses its default. The result returns to onActivityResult under pActionResult.
	 */
	private void startSpeechRecognition(int pActionResult, int pPrompStringId) {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

		if (languageService.languages.containsKey(languageService.getLanguage()))
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, languageService.getLanguage());
		
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);	

		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(pPrompStringId));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, pActionResult);	
	}

	/**
	 * Search and speech intents never reach super. On the category tab, and on the contacts tab
	 * outside pro mode, they are handled here. On any other tab they are dropped. All other
	 * intents pass through unchanged.
	 */
	@Override
	public void startActivity(Intent pIntent) {
		if (Intent.ACTION_SEARCH.equals(pIntent.getAction()) || RecognizerIntent.ACTION_RECOGNIZE_SPEECH.equals(pIntent.getAction())) {
			Fragment fragment = pagerAdapter.getItem(viewPager.getCurrentItem());
			if (fragment instanceof ContactsFragment) {
				if (!userService.isProSelected()) {
					if (Intent.ACTION_SEARCH.equals(pIntent.getAction())) {
						handleContactSearch(pIntent);
					} else {
						startSpeechRecognition(10, 
								R.string.search_contact_prompt);
					}
				}
			} else if (fragment instanceof CategoryFragment) {
				if (Intent.ACTION_SEARCH.equals(pIntent.getAction())) {
					handleEventSearch(pIntent);
				} else {
					startSpeechRecognition(11, 
							R.string.search_service_prompt);
				}				
			}
		} else {
			super.startActivity(pIntent);
		}
		
	}

}
