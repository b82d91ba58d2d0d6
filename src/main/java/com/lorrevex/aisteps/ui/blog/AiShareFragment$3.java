package com.lorrevex.aisteps.ui.blog;

import com.android.volley.Response;
import com.lorrevex.aisteps.rest.entity.blog.socialsync.SocialConnection;
import com.lorrevex.aisteps.rest.entity.blog.socialsync.SocialConnectionListResponse;

/**
 * Colours the social panel's three rows from the user's connections and gives them their click
 * listeners. A network absent from the list shows as not connected; an error response leaves the
 * rows as they were.
 */
final class AiShareFragment$3 implements Response.Listener<SocialConnectionListResponse>
{

    @Override
    public final void onResponse(SocialConnectionListResponse response)
    {
        if(fragment.getActivity() != null)
        {
            fragment.startRefreshTask();
            if(!response.isError())
            {
                boolean facebook = false;
                boolean livejournal = false;
                boolean twitter = false;
                for(SocialConnection connection : response.getItems())
                {
                    if("facebook".equalsIgnoreCase(connection.getSite()))
                        facebook = true;
                    else if("livejournal".equalsIgnoreCase(connection.getSite()))
                        livejournal = true;
                    else if("twitter".equalsIgnoreCase(connection.getSite()))
                        twitter = true;
                }
                fragment.updateFacebookButton(facebook);
                fragment.updateLjButton(livejournal);
                fragment.updateTwitterButton(twitter);
            }
        }
    }

    final AiShareFragment fragment;

    AiShareFragment$3(AiShareFragment fragment)
    {
        this.fragment = fragment;
    }
}
