/*
 * Handles a parsed likes response. While the fragment is still added, it reports the number of
 * users to the activity and shows them through MentionsAdapter.
 */
package unnamed;

import com.android.volley.Response;
import com.lorrevex.aisteps.rest.entity.blog.BlogLikesResponse;
import com.lorrevex.aisteps.rest.entity.blog.BlogUser;

import java.util.List;

final class LikesResponseListener implements Response.Listener {

    final BlogLikesFragment fragment;  

    LikesResponseListener(BlogLikesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onResponse(Object respObj) {
        BlogLikesResponse response = (BlogLikesResponse) respObj;
        // The isAdded check skips responses that arrive after the fragment has left its activity;
        // a null response or list leaves the view unchanged.
        if (response != null && fragment.isAdded()) {
          final List<BlogUser> blogUserList = response.getBlogUserList();
            if (blogUserList != null) {
                // The count is the list size as text, so three users send 3.
                fragment.listener.updateLikeCount(String.valueOf(blogUserList.size()));
                final MentionsAdapter adapter = new MentionsAdapter(fragment.getActivity(), blogUserList);
                fragment.setListAdapter(adapter);
            }
        }
    }
};
