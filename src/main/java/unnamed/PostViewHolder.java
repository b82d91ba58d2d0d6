/*
 * Caches the child views of one post row, so getView looks them up once at inflation and gets them
 * back from the view tag afterwards.
 */
package unnamed;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrevex.aisteps.ui.widgets.SharedBlogPostWidget;
import com.lorrevex.aisteps.ui.widgets.blog.ExternalUrlView;
import com.lorrevex.aisteps.ui.widgets.blog.HorizontalGalleryView;

final class PostViewHolder {
    ImageView avatar;
    TextView commentCount;
    ImageView commentIcon;
    TextView created;
    TextView createdLabel;
    LinearLayout eventFooter;
    TextView eventInfo;
    TextView eventDate;
    TextView eventTime;
    ExternalUrlView externalUrlView;
    TextView displayName;
    HorizontalGalleryView mediaLayout;
    TextView modified;
    ImageButton moreButton;
    TextView likeCount;
    ImageView likeIcon;
    /**
     * Disabled while a like request is pending; the request's response or error listener enables
     * it again.
     */
    LinearLayout likeLayout;
    SharedBlogPostWidget sharedPost;
    LinearLayout shareLayout;
    ImageView shareIcon;
    LinearLayout commentLayout;
    TextView shareCount;
    /**
     * The inflated row itself, which receives the row click listener.
     */
    View root;
    TextView text;
    TextView title;
}
