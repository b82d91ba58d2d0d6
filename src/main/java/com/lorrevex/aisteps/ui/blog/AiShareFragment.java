/*
 * Shows a paged blog feed in a pull-to-refresh list, with a sliding social-account panel over a
 * dim layer. onCreate reads the optional user and origin arguments and registers a receiver for
 * RESET_LIST, and onViewCreated builds the adapter and loads page 1. After that, onScroll asks for
 * the next page while feedLoading is false and the last stored reply reports more pages. Requests
 * go through the injected web services and Volley, with startLoadingTask run at request time and
 * startRefreshTask run when a feed reply or error comes back. Results from the write-post screen
 * and from the delete callback reload single posts through loadBlogPost, and onResume clears the
 * social buttons' listeners and asks for the user's social connections.
 */
package com.lorrevex.aisteps.ui.blog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.Response.Listener;
import com.android.volley.error.VolleyError;
import com.google.inject.Inject;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.prefs.ApplicationPreferences;
import com.lorrevex.aisteps.rest.BlogWebService;
import com.lorrevex.aisteps.rest.ContactsWebService;
import com.lorrevex.aisteps.rest.FacebookSyncWebService;
import com.lorrevex.aisteps.rest.entity.blog.BlogResponse;
import com.lorrevex.aisteps.user.UserService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import roboguice.inject.InjectView;

import unnamed.ActivityErrorListener;
import unnamed.AccountSwitchListener;
import unnamed.AppLog;
import unnamed.BlogFeedAdapter;
import unnamed.JacksonRequest;
import unnamed.PagingFragment;
import unnamed.ValueRange;

public class AiShareFragment  extends PagingFragment
        implements OnRefreshListener, OnScrollListener, AccountSwitchListener, ValueRange {

    /**
     * Log tag, also used by the feed item listeners when they log Volley errors.
     */
    static final String TAG = AiShareFragment.class.getCanonicalName();

    private static final List<String> readPermissions = Arrays.asList("read_stream",
            "photo_upload", "video_upload");
    private static final List<String> publishPermissions = Arrays.asList("publish_actions","publish_stream");
    private static final List<String> readAndPublishPermissions =
            Arrays.asList("read_stream", "publish_actions");

    /**
     * Fetches one post by its key under the given author's id, adding the signed-in user and the
     * time-zone offset as query parameters. A key of -1, which getLongExtra returns for a missing
     * extra, sends no request. The reply goes to AiShareFragment$17 and errors go to
     * AiShareFragment$2.
     */
    final void loadBlogPost(long blogPk, String userIdOfPost) {
        if (blogPk != -1) {
            startLoadingTask();
            BlogWebService service = blogService;
            AiShareFragment$17 listener = new AiShareFragment$17(this);
            AiShareFragment$2 errorListener = new AiShareFragment$2(this);
            Uri.Builder builder = Uri.parse("https://api.blog.example/rvil/api/v3/customers/" + userIdOfPost
                    + "/blogs/" + blogPk).buildUpon();
            builder.appendQueryParameter("user", service.userService.getUserId());
            builder.appendQueryParameter("timeoffset", "" + ApplicationPreferences.getTimeZoneOffset());
            String url = builder.build().toString();
            AppLog.logValue("getBlogPost url", url);
            // Drops any response cached under this URL, so the post is fetched again instead of
            // being served from Volley's cache.
            service.requestQueue.getCache().remove(url);
            JacksonRequest<BlogResponse> request = new JacksonRequest<>(url, BlogResponse.class, listener,
                    errorListener);
            service.requestQueue.add(request);
        }
    }

    @Inject
    BlogWebService blogService;
    @Inject
    private FacebookSyncWebService facebookSyncService;
    @Inject
    private ContactsWebService contactsService;
    @InjectView(R.id.postsListView)
    ListView postList;

    @Inject
    UserService userService;

    /**
     * Set while a page request from loadFeedsPage is in flight; onScroll checks it so that
     * scrolling does not queue the same next page twice.
     */
    protected boolean feedLoading = false;
    
    @InjectView(R.id.ptr_layout)
    SwipeRefreshLayout refreshLayout;
    
    /**
     * Whose feed is shown: the EXTRA_USER_ID argument when given, or the signed-in user when the
     * fragment has no arguments.
     */
    String userId;
    /**
     * True only when userId came from EXTRA_USER_ID; it is passed to getBlogFeed with each page
     * request.
     */
    private boolean hasUserIdExtra = false;
    
    BlogFeedAdapter feedAdapter;

    /**
     * Null unless the EXTRA_COMES_FROM argument was given; while it is null, the options menu
     * offers writing a post and the social panel.
     */
    ComesFrom comesFrom;
    
    private View socialPanel;
    private View dimLayout;
    
    /**
     * Registered in onCreate and unregistered in onDestroy, so the two calls must stay paired.
     */
    private AiShareReceiver shareReceiver;
    
    public AiShareFragment() {
        super();
    }
    
    /**
     * False before onViewCreated has found the panel.
     */
    private boolean isSocialPanelVisible() {
        return socialPanel != null && socialPanel.getVisibility() == View.VISIBLE;
    }

    @Override
    public final void onAccountSwitched(boolean anotherAccount) {
        if (!anotherAccount) {
            hideSocialPanel();
        }
    }
    
    @Override
    public final boolean isBalanceShown() {
        boolean res = true;
        if (isSocialPanelVisible()) {
            hideSocialPanel();
            res = false;
        } 
        return res;
    }

    @Override
    public final int getMinValue(){
        return R.drawable.blog;
    }

    @Override
    public final int getMaxValue(){
        return R.string.news_feed;
    }

    /**
     * Requests one feed page and appends its items. feedLoading is set before the call and cleared
     * in both callbacks, so after an error scrolling can try again. The reply is stored in
     * pagingEntity even after the fragment has lost its activity, but the adapter and
     * refresh-layout updates are skipped then.
     */
    private void loadFeedsPage(final long pagenum) {
        AppLog.debug(TAG, "loadFeedsPage page" + pagenum);
        AppLog.logValue("loadFeedsPage", String.valueOf(pagenum));
        feedLoading = true;
        startLoadingTask();
        blogService.getBlogFeed(
                userId,
                pagenum, 
                hasUserIdExtra,
                new Listener<BlogResponse>() {
                    @Override
                    public void onResponse(
                            final BlogResponse blogResponse) {
                        // onScroll and hasMore read the page number, total and has-more flag from
                        // this stored reply.
                        pagingEntity = blogResponse;
                        feedLoading = false;
                        AppLog.debug(TAG, "getBlogFeed : " + blogResponse);
                        if(getActivity()!=null){
                            // A page size of 0 appends nothing.
                            if (blogResponse.getPagesize() != 0) {
                                feedAdapter.addFeeds(blogResponse.getBlogFeeds());
                            }
                            startRefreshTask();
                            refreshLayout.setRefreshing(false);
                        }
                    }

                },
                new ActivityErrorListener(getActivity()){
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The base listener was given the activity when the request was made, not
                        // when the reply arrives.
                        super.onErrorResponse(error);
                        feedLoading = false;
                        startRefreshTask();
                        refreshLayout.setRefreshing(false);
                    }
                }
                );
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        socialPanel = view.findViewById(R.id.social_panel);
        // setOnClickListener makes a view clickable even with a null listener, so taps on the
        // panel are consumed instead of reaching the dim layer, which would hide the panel.
        socialPanel.setOnClickListener(null);
        dimLayout = view.findViewById(R.id.bac_dim_layout);
        dimLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hideSocialPanel();
            }
        });

        feedAdapter = new BlogFeedAdapter(this,
                new ArrayList<>(), userService.getUserId(), comesFrom);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.swipe_refresh_color1,
                R.color.swipe_refresh_color2, R.color.swipe_refresh_color3,
                R.color.swipe_refresh_color4);
        postList.setAdapter(feedAdapter);
        postList.setOnScrollListener(this);
        // AiShareFragment$16's nested listeners send the hide and delete requests for a chosen
        // item.
        feedAdapter.listener = new AiShareFragment$16(this);
        loadFeedsPage(1);

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Does nothing when the panel is already hidden; otherwise it slides the panel down with
     * bottom_down and fades the dim layer out over 200 ms.
     */
    public final void hideSocialPanel(){
        if(isSocialPanelVisible()){
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_down);
            socialPanel.startAnimation(animation);
            socialPanel.setVisibility(View.GONE);
            
            Animation dimAnim = new AlphaAnimation(1.0f, 0.0f);
            dimAnim.setDuration(200);
            dimLayout.setAnimation(dimAnim);
            dimLayout.setVisibility(View.GONE);    
        }
    }

    /**
     * Opens the panel with bottom_up and a 200 ms fade-in of the dim layer, or closes it exactly
     * as hideSocialPanel does.
     */
    public final void toggleSocialPanel(){
        if(!isSocialPanelVisible()){
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_up);
            socialPanel.startAnimation(animation);
            socialPanel.setVisibility(View.VISIBLE);
            
            Animation dimAnim = new AlphaAnimation(0.0f, 1.0f);
            dimAnim.setDuration(200);
            dimLayout.setAnimation(dimAnim);
            dimLayout.setVisibility(View.VISIBLE);
        }else{
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_down);
            socialPanel.startAnimation(animation);
            socialPanel.setVisibility(View.GONE);
            
            Animation dimAnim = new AlphaAnimation(1.0f, 0.0f);
            dimAnim.setDuration(200);
            dimLayout.setAnimation(dimAnim);
            dimLayout.setVisibility(View.GONE);
        }
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (comesFrom == null) {
            MenuItem item = menu.add(getString(R.string.writePost));
            item.setIcon(R.drawable.post);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    final Intent intent = new Intent(getActivity(),
                            WritePostActivity.class);
                    hideSocialPanel();
                    // Request code 1 is the one onActivityResult checks.
                    startActivityForResult(intent, 1);
                    return false;
                }
            });
            MenuItem item2 = menu.add(R.string.title_activity_preferences);
            item2.setIcon(R.drawable.link);
            item2.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    toggleSocialPanel();
                    return false;
                }
            });
            item2.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            super.onCreateOptionsMenu(menu, inflater);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            switch (resultCode) {
                case 3:
                    final long blogPk = data.getLongExtra("blogPk", -1);
                    loadBlogPost(blogPk,userId);
                    break;
                case 5:
                    final long blogPkShare = data.getLongExtra("blogPk", -1);
                    loadBlogPost(blogPkShare,userId);
                    break;
                case 6:
                    final long blogPkShare2 = data.getLongExtra("blogSharePk", -1);
                    loadBlogPost(blogPkShare2,userId);
                    loadBlogPost(data.getLongExtra("blogPk", -1),
                            data.getStringExtra("EXTRA_CUSTOMER_PK"));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startRefreshTask();
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            if (getArguments().containsKey("EXTRA_USER_ID")) {
                userId = getArguments().getString("EXTRA_USER_ID");
                hasUserIdExtra = true;
            } 
            if (getArguments().containsKey("EXTRA_COMES_FROM")) {
                 comesFrom = getArguments()
                    .getParcelable("EXTRA_COMES_FROM");
            }
        } else {
            userId = userService.getUserId();
        }
        
        // The receiver reloads the first page on RESET_LIST, but only while the fragment is
        // resumed.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("RESET_LIST");
        shareReceiver = new AiShareReceiver();
        getActivity().registerReceiver(shareReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
    	// A failure to unregister is logged and swallowed, so super.onDestroy still runs.
    	try{
    		getActivity().unregisterReceiver(shareReceiver);
        } catch (Exception e) {
            AppLog.error(TAG, "error",e);
        }
    	super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                    ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root view's layout parameters are not resolved against
        // the container.
        return inflater.inflate(R.layout.activity_blog_user_posts, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        RelativeLayout btn = (RelativeLayout) getView().findViewById(R.id.lj_layout);
        btn.setOnClickListener(null);
        btn = (RelativeLayout) getView().findViewById(R.id.fb_layout);
        btn.setOnClickListener(null);
        startLoadingTask();
        facebookSyncService.getSocialConnections(userService.getUserId(),
                new AiShareFragment$3(this), new AiShareFragment$4(this));
    }

    /**
     * Paints the Facebook button as connected or not and installs a new click listener on each
     * call.
     */
    final void updateFacebookButton(boolean connected) {
        RelativeLayout layout = (RelativeLayout) getView().findViewById(R.id.fb_layout);
        ImageView logo = (ImageView) getView().findViewById(R.id.fb_logo);
        if (connected) {
            layout.setBackgroundColor(getResources().getColor(R.color.facebook_blue));
            logo.setImageResource(R.drawable.fb);
        } else {
            layout.setBackgroundColor(getResources().getColor(R.color.light_grey_social_bar));
            logo.setImageResource(R.drawable.fb_inactive);
        }
        layout.setOnClickListener(new AiShareFragment$5(this));
    }

    /**
     * Same pattern as updateFacebookButton, applied to the LJ button.
     */
    final void updateLjButton(boolean connected) {
        RelativeLayout layout = (RelativeLayout) getView().findViewById(R.id.lj_layout);
        ImageView logo = (ImageView) getView().findViewById(R.id.lj_logo);
        if (connected) {
            layout.setBackgroundColor(getResources().getColor(R.color.lj_blue));
            logo.setImageResource(R.drawable.lj);
        } else {
            layout.setBackgroundColor(getResources().getColor(R.color.light_grey_social_bar));
            logo.setImageResource(R.drawable.lj_inactive);
        }
        layout.setOnClickListener(new AiShareFragment$6(this));
    }

    /**
     * Same pattern again for the Twitter button, using the Twitter blue when connected.
     */
    final void updateTwitterButton(boolean connected) {
        RelativeLayout layout = (RelativeLayout) getView().findViewById(R.id.twi_layout);
        ImageView logo = (ImageView) getView().findViewById(R.id.twi_logo);
        if (connected) {
            layout.setBackgroundColor(getResources().getColor(R.color.tw__blue_default));
            logo.setImageResource(R.drawable.twitter);
        } else {
            layout.setBackgroundColor(getResources().getColor(R.color.light_grey_social_bar));
            logo.setImageResource(R.drawable.twitter_inactive);
        }
        layout.setOnClickListener(new AiShareFragment$7(this));
    }

    @Override
    public void onRefresh(){
    	reloadFirstPage();
    }
    
    /**
     * Fetches page 1 unless a paged load is running, and hands its items to addFeeds. Unlike
     * loadFeedsPage it neither sets feedLoading nor updates pagingEntity, so the stored page and
     * total stay as the last paged reply left them.
     */
    final void reloadFirstPage() {
    	AppLog.debug(TAG, "reloadFirstFeedPage isAlreadyrunning " + feedLoading);
    	if (!feedLoading) {
    		startLoadingTask();
    		blogService.getBlogFeed(
    				userId, 
    				1,
    				hasUserIdExtra,
    				new Listener<BlogResponse>() {
    					@Override
    					public void onResponse(
    							final BlogResponse blogResponse) {
    						if(getActivity()!=null){	
    							if (blogResponse.getPagesize() != 0) {
    								feedAdapter.addFeeds(blogResponse.getBlogFeeds());
    							}
    							startRefreshTask();
    							refreshLayout.setRefreshing(false);
    						}
    					}

    				},
    				new ActivityErrorListener(getActivity()){
    					@Override
    					public void onErrorResponse(VolleyError error) {
    						super.onErrorResponse(error);
    						startRefreshTask();
    						refreshLayout.setRefreshing(false);	
    					}
    				}
    		);
    	}
    }
    
    /**
     * Both task starters do nothing once the fragment has no activity, so callbacks that arrive
     * after detach cannot start them.
     */
    final void startLoadingTask() {
        if(getActivity()!=null){
        	new AiShareFragment$8(this).start();
        }
    }

    final void startRefreshTask() {
    	if(getActivity()!=null){
    		new AiShareFragment$9(this).start();
    	}
    }
    
    
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, 
					int visibleItemCount, int totalItemCount) {
		// Loads the next page when no page or loader is running and the last reply reports more
		// pages. One of two view conditions must also hold: every item fits on screen, or the last
		// item is visible; in both cases the list must not be longer than the server's total.
		// Example: with 20 items, last visible position 19, total 45 and stored page 1, page 2 is
		// requested.
		if(!feedLoading && hasMore() && 
				!getLoaderManager().hasRunningLoaders() && 
				((postList != null &&
                                visibleItemCount >= totalItemCount &&
                                totalItemCount <= pagingEntity.getTotal())
                                ||(totalItemCount -1 == postList.getLastVisiblePosition()
                                    && totalItemCount <= pagingEntity.getTotal())
                )) {
			loadFeedsPage(pagingEntity.getPage() + 1);
		}
		 
	}
        
    /**
     * False until the first page reply has been stored.
     */
    private boolean hasMore(){
        return this.pagingEntity != null && pagingEntity.hasMore();
    }

    /**
     * Which profile screen opened the feed, passed as the EXTRA_COMES_FROM argument: a contact's
     * profile or the user's own one.
     */
    public enum ComesFrom implements Parcelable {
        CONTACT_PROFILE, USER_PROFILE;

        /**
         * Values are read back by ordinal, so USER_PROFILE travels as 1 and becomes values()[1];
         * reordering the constants changes what parcelled values mean.
         */
        public static final Parcelable.Creator<ComesFrom> CREATOR = new Parcelable.Creator<ComesFrom>() {
            @Override
            public ComesFrom createFromParcel(Parcel source) {
                return values()[source.readInt()];
            }

            @Override
            public ComesFrom[] newArray(int size) {
                return new ComesFrom[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(ordinal());
        }
    }

    /**
     * Inner class, so it can reach the fragment's isResumed and onRefresh; broadcasts that arrive
     * while the fragment is paused or stopped are ignored.
     */
    public class AiShareReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isResumed()) {
                String action = intent.getAction();
                if (action.equals("RESET_LIST")) {
                    onRefresh();
                }
            }
        }
    }
    
}
