/*
 * Shows the users who liked one blog in a list and reports how many there are to the hosting
 * activity. newInstance stores the blog id in the arguments and onAttach binds the activity as
 * LikesCountListener. onCreate reads the id back, and onViewCreated sends a fresh request whose
 * LikesResponseListener fills the list and calls that listener. The fragment lifecycle runs these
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

public class BlogLikesFragment extends RoboListFragment {
    
    public static final String TAG = BlogLikesFragment.class.getSimpleName();
    
    @Inject
    private UserInfoWebService userInfoService;
    
    @Inject
    private BlogWebService blogService;
    
    private String blogId;

    LikesCountListener listener;

    /**
     * Keeping the id in the arguments bundle rather than a field lets the fragment recover it when
     * the system recreates it.
     */
    public static BlogLikesFragment newInstance(String blogId) {
        BlogLikesFragment fragment = new BlogLikesFragment();
        Bundle args = new Bundle();
        args.putString("BLOG_ID", blogId);
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // Fails at attach time, because LikesResponseListener later calls this listener
            // without checking it.
            listener = (LikesCountListener) activity;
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
        LikesResponseListener responseListener = new LikesResponseListener(this);
        LikesErrorListener errorListener = new LikesErrorListener(this);
        String url = "https://api.blogs.example/rvil/api/v3/blogs/" + blogId + "/likes";
        // drop any cached response before requesting
        blogService.requestQueue.getCache().remove(url);
        // LikesResponseListener casts the parsed result to BlogLikesResponse, so the class passed
        // here must match that cast.
        JacksonRequest request = new JacksonRequest<>(url, BlogLikesResponse.class, responseListener, errorListener);
        blogService.requestQueue.add(request);
    }
    
}
