/*
 * List adapter for mentioned blog users: each row shows the user's display name and small avatar.
 * Tapping a row fetches that user's UserInfo by id and opens the contact details screen for a
 * result with request code 3. Rows are recycled through the ViewHolder kept in each view's tag,
 * and avatars load through the shared ImageLoader. The activity's progress indicator shows during
 * the fetch and is hidden on both a response and an error.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.google.inject.Inject;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.rest.UserInfoWebService;
import com.lorrevex.aisteps.rest.entity.blog.BlogUser;
import com.lorrevex.aisteps.rest.entity.user.UserInfo;
import com.lorrevex.aisteps.ui.contacts.ContactDetailsActivity;
import com.lorrevex.aisteps.ui.widgets.image.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import roboguice.RoboGuice;

public final class MentionsAdapter extends ArrayAdapter<BlogUser> {
    @Inject UserInfoWebService userInfoService;
    Activity activity;

    public MentionsAdapter(Activity activity, List<BlogUser> objects) {
        super(activity, R.layout.mentions_list_item, objects);
        this.activity = activity;
        // Fills the injected web service from the activity's injector; the field is null before
        // this call.
        RoboGuice.injectMembers(this.activity, this);
	}

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a new row is inflated and has its child views looked up; a recycled row reuses the
        // holder in its tag.
        if (convertView == null) {
            LayoutInflater inflater =
                    (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.mentions_list_item, parent, false);
            holder = new ViewHolder();
            holder.avatarView = (CircleImageView) convertView.findViewById(R.id.avatar);
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final BlogUser item = getItem(position);
        // A null item leaves the row as it was inflated or recycled, with no new listener or text.
        if (item != null) {
            // The listener is rebuilt on each bind so it captures this position's item, not the
            // item a recycled row last showed.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    activity.setProgressBarIndeterminateVisibility(true);
                    userInfoService.getUserInfo(item.getUserId(), new Response.Listener<UserInfo>() {
                        @Override
                        public final void onResponse(final UserInfo response) {
                            activity.setProgressBarIndeterminateVisibility(false);
                            Intent intent = new Intent(activity, ContactDetailsActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            intent.putExtra("EXTRA_USER_INFO", response);
                            activity.startActivityForResult(intent, 3);
                        }
                    }, new ErrorToastListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            activity.setProgressBarIndeterminateVisibility(false);
                            super.onErrorResponse(error);
                        }
                    }, false);
                }
            });
            holder.titleView.setText(item.getDisplayStd());
            final String avatarUrl = item.getPhotoSmall();
            // A null or empty URL cancels any load still pending for this recycled image view, so
            // an older avatar cannot land on it, and then shows the default user picture.
            if (avatarUrl != null && !avatarUrl.isEmpty()) {
                ImageLoader.getInstance().displayImage(avatarUrl, holder.avatarView);
            } else {
                ImageLoader.getInstance().cancelDisplayTask(holder.avatarView);
                holder.avatarView.setImageResource(R.drawable.user);
            }
        }
        return convertView;
    }
}
