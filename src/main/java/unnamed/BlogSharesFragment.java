/*
 * Shows the users who shared one blog in a list and reports how many there are to the hosting
 * activity. newInstance stores the blog id in the arguments and onAttach binds the activity as
 * SharesCountListener. onCreate reads the id back, and onViewCreated sends a fresh request whose
 * SharesResponseListener fills the list and calls that listener. The fragment lifecycle runs these
 * steps in this order, so the listener and id are set before any response arrives.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.google.inject.Inject;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.rest.BlogWebService;
import com.lorrevex.aisteps.rest.UserInfoWebService;
import com.lorrevex.aisteps.rest.entity.blog.BlogLikesResponse;

import roboguice.fragment.RoboListFragment;

public class BlogSharesFragment extends RoboListFragment {
    
    public static final String TAG = BlogSharesFragment.class.getSimpleName();
    
    @Inject
    private BlogWebService blogService;
    
    @Inject
    private UserInfoWebService userInfoService;
    
    private String blogId;

    SharesCountListener listener;
    
    
    /**
     * Keeping the id in the arguments bundle rather than a field lets the fragment recover it when
     * the system recreates it.
     */
    public static BlogSharesFragment newInstance(String blogId) {
        BlogSharesFragment fragment = new BlogSharesFragment();
        Bundle args = new Bundle();
        args.putString("BLOG_ID", blogId);
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // Fails at attach time, because SharesResponseListener later calls this listener
            // without checking it.
            listener = (SharesCountListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments blogId stays null, and string concatenation then puts the text
            // null into the URL.
            blogId = getArguments().getString("BLOG_ID");
        }
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setBackgroundColor(getResources().getColor(R.color.white));
        SharesResponseListener responseListener = new SharesResponseListener(this);
        SharesErrorListener errorListener = new SharesErrorListener(this);
        String url = "https://api.blogs.example/rvil/api/v3/blogs/" + blogId + "/shares";
        // drop any cached response before requesting
        blogService.requestQueue.getCache().remove(url);
        // SharesResponseListener casts the parsed result to BlogLikesResponse, so this class and
        // that cast must change together.
        JacksonRequest request = new JacksonRequest<>(url, BlogLikesResponse.class, responseListener, errorListener);
        blogService.requestQueue.add(request);
    }
    
}
