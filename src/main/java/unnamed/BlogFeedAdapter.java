/*
 * Shows a sorted list of blog feeds as list rows, plus a loading row at the end while the paging
 * fragment reports more pages. The list is re-sorted by the constructor and by every
 * notifyDataSetChanged call, so the position updateFeed inserts at is only temporary. getView
 * fills a cached PostViewHolder for each row and attaches new click-listener objects that carry
 * the feed and position. Those listeners call back into this adapter's public listener or its
 * injected web and user services, or they start activities. Callers change the list through
 * updateFeed, addFeeds and removeFeed.
 */
package unnamed;

import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.inject.Inject;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.player.MediaPlayerView;
import com.lorrevex.aisteps.prefs.ApplicationPreferences;
import com.lorrevex.aisteps.rest.BlogWebService;
import com.lorrevex.aisteps.rest.entity.blog.BlogFeed;
import com.lorrevex.aisteps.rest.entity.v3.blog.TaggedUser;
import com.lorrevex.aisteps.ui.blog.AiShareFragment;
import com.lorrevex.aisteps.ui.blog.CommentPostActivity;
import com.lorrevex.aisteps.ui.widgets.SharedBlogPostWidget;
import com.lorrevex.aisteps.ui.widgets.blog.ExternalUrlView;
import com.lorrevex.aisteps.ui.widgets.blog.HorizontalGalleryView;
import com.lorrevex.aisteps.user.UserService;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import roboguice.RoboGuice;

import android.content.Context;

public class BlogFeedAdapter extends ItemArrayAdapter {
    /**
     * Filled by the RoboGuice injection at the end of the constructor; LikeClickListener uses it
     * to send like requests.
     */
    @Inject
    BlogWebService blogWebService;
    /**
     * The fragment's activity, used for inflating, resources and strings, and read by
     * MoreClickListener for menu labels.
     */
    Context context;
    /**
     * The same list object handed to the superclass constructor; it is sorted in place, so the
     * caller's list is reordered too.
     */
    private List<BlogFeed> feeds;
    /**
     * Its pagingEntity decides whether the last row is the loading row.
     */
    private PagingFragment fragment;
    /**
     * Decides whether the more button is shown (hidden for CONTACT_PROFILE) and, for USER_PROFILE,
     * drops the hide entry from the owner's menu.
     */
    AiShareFragment.ComesFrom comesFrom;
    /**
     * Log tag, also used by the like response and error listeners.
     */
    final String tag = BlogFeedAdapter.class.getSimpleName();
    /**
     * Assigned by the owner after construction; the avatar, comment, share, shared-post, row and
     * menu handlers call it directly, so it must be set before rows can be tapped.
     */
    public BlogFeedActionListener listener;
    @Inject
    UserService userService;
    /**
     * Compared with each feed's customer pk to choose the owner menu, and passed to isOtherPrivate
     * when filtering feeds.
     */
    String viewerPk;

    public BlogFeedAdapter(PagingFragment fragment, List<BlogFeed> feeds, String viewerPk, AiShareFragment.ComesFrom comesFrom) {
        super(fragment.getActivity(), R.layout.blog_post_item, feeds);
        this.feeds = feeds;
        // Sorts with BlogFeed's natural ordering before the first display.
        Collections.sort(this.feeds);
        this.viewerPk = viewerPk;
        this.context = fragment.getActivity();
        this.fragment = fragment;
        this.comesFrom = comesFrom;
        // Runs after context is set because that context is the one given to the injector; it
        // fills blogWebService and userService.
        RoboGuice.injectMembers(this.context, this);
    }

    /** Replaces "[@...]" mention placeholders with "@displayName" and colours them blue. */
    private static SpannableString buildMentionText(String text, List<TaggedUser> taggedUsers) {
        // Null text gives an empty span rather than null, so the caller can always set the result
        // on a TextView.
        SpannableString spanStr = new SpannableString("");
        if (text != null) {
            // With no tagged users, the text is returned unstyled with any placeholders left as
            // they are.
            if (taggedUsers != null && taggedUsers.size() > 0) {
                // Matches "[@", one word character, one or more digits and "]", for example
                // "[@u42]".
                Pattern pattern = Pattern.compile("\\[@\\w\\d+]");
                Matcher m = pattern.matcher(text);
                List<String> mentions = new ArrayList<>();
                while (m.find()) {
                    mentions.add(m.group());
                }
                // findTaggedUsers pairs each matched placeholder with its user, and String.replace
                // swaps every occurrence of it; "hi [@u42]" with display name Ann becomes "hi
                // @Ann".
                for (Map.Entry<String, TaggedUser> entry : CommentPostActivity.findTaggedUsers(mentions, taggedUsers).entrySet()) {
                    String mentionText = "@" + entry.getValue().getDisplayName();
                    text = text.replace(entry.getKey(), mentionText);
                }
                spanStr = new SpannableString(text);
                // Colouring loops over all tagged users, and only the first occurrence found by
                // indexOf gets a span. A name that is not in the text gives -1 and is skipped;
                // start and start2 are the same index.
                for (TaggedUser taggedUser : taggedUsers) {
                    String tag = "@" + taggedUser.getDisplayName();
                    int start = text.indexOf(tag);
                    int start2 = text.indexOf(tag);
                    int end = start2 + tag.length();
                    if (start >= 0) {
                        spanStr.setSpan(new ForegroundColorSpan(-16776961), start, end, 0);
                    }
                }
            } else {
                spanStr = new SpannableString(text);
            }
        }
        return spanStr;
    }

    /**
     * Merges one feed into the list, matching by FeedListUtils.indexOf. A new feed is inserted
     * only if its deleted value is not 1 and it is not private to another viewer. A known feed is
     * replaced if it still passes those checks and removed otherwise. An unknown deleted or
     * private feed is ignored. Every call ends with a sort and a redraw.
     */
    public final void updateFeed(BlogFeed newFeed) {
        int index = FeedListUtils.indexOf(this.feeds, newFeed);
        if (newFeed.getDeleted() != 1 && index == -1 && !newFeed.isOtherPrivate(this.viewerPk)) {
            // Inserted at the front, but the sort in notifyDataSetChanged then moves it to its
            // ordered place.
            this.feeds.add(0, newFeed);
        } else if (index >= 0) {
            if (newFeed.getDeleted() != 1 && !newFeed.isOtherPrivate(this.viewerPk)) {
                this.feeds.set(index, newFeed);
            } else {
                this.feeds.remove(index);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Each feed goes through updateFeed, so a page of n feeds sorts and notifies n times; a null
     * list adds nothing.
     */
    public final void addFeeds(List<BlogFeed> newFeeds) {
        // Creates an empty list when none exists, so updateFeed has one to work on.
        if (this.feeds == null) {
            this.feeds = new ArrayList();
        }
        if (newFeeds != null) {
            for (BlogFeed f : newFeeds) {
                updateFeed(f);
            }
        }
    }

    /**
     * Uses the same identity match as updateFeed; a feed that is not present causes no redraw.
     */
    public final void removeFeed(BlogFeed oldFeed) {
        int index = FeedListUtils.indexOf(this.feeds, oldFeed);
        if (index >= 0) {
            this.feeds.remove(index);
            notifyDataSetChanged();
        }
    }

    @Override
    public void remove(Object object) {
        // Routes the base adapter's remove through removeFeed, so the object must be a BlogFeed or
        // the cast throws ClassCastException.
        removeFeed((BlogFeed) object);
    }

    /** The last row is a loading indicator while more pages are available. */
    @Override
    public int getItemViewType(int position) {
        int i = 0;
        // 1 only when the fragment has a paging entity reporting more data. Example: with
        // getCount() 11 and more pages, positions 0 to 9 are type 0 and position 10 is type 1;
        // with no more pages, all 11 are type 0.
        int syntheticEntities = (this.fragment.pagingEntity == null || !this.fragment.pagingEntity.hasMore()) ? 0 : 1;
        if (position >= (getCount() - syntheticEntities)) {
            i = 1;
        }
        return i;
    }

    @Override
    public int getViewTypeCount() {
        // Two types, matching the 0 and 1 returned by getItemViewType, so the list only recycles a
        // view into a row of the same kind.
        return 2;
    }

    @Override
    public void notifyDataSetChanged() {
        // Sorting here means every list change, including those from updateFeed, is shown in
        // sorted order.
        Collections.sort(this.feeds);
        super.notifyDataSetChanged();
    }

    /**
     * Binds either the loading row or a post row. A post row is inflated once, its footer stub is
     * inflated, and its child views are cached in a PostViewHolder kept as the view's tag; reused
     * views get the holder back from the tag. Each bind then sets or resets every part of the row,
     * because a recycled view keeps whatever the previous feed left.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PostViewHolder holder;
        if (getItemViewType(position) == 1) {
            if (convertView == null) {
                // Loading row: its progress bar and text are set on every bind.
                convertView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_item_stream_status, parent, false);
            }
            convertView.findViewById(android.R.id.progress).setVisibility(View.VISIBLE);
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(R.string.loading);
        } else {
            if (convertView == null) {
                convertView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.blog_post_item, parent, false);
                // The stub is inflated before the lookups below, so views supplied by the footer
                // layout exist when they are searched for.
                ViewStub stub = (ViewStub) convertView.findViewById(R.id.footer_stub);
                stub.setLayoutResource(R.layout.blog_item_footer);
                stub.inflate();
                holder = new PostViewHolder();
                holder.root = convertView;
                holder.moreButton = (ImageButton) convertView.findViewById(R.id.blog_item_more);
                holder.avatar = (ImageView) convertView.findViewById(R.id.blog_item_avatar);
                holder.displayName = (TextView) convertView.findViewById(R.id.blog_item_displayname);
                holder.modified = (TextView) convertView.findViewById(R.id.blog_item_modified);
                holder.created = (TextView) convertView.findViewById(R.id.blog_item_created);
                holder.createdLabel = (TextView) convertView.findViewById(R.id.blog_item_created_label);
                holder.title = (TextView) convertView.findViewById(R.id.blog_item_title);
                holder.text = (TextView) convertView.findViewById(R.id.blog_item_text);
                holder.mediaLayout = (HorizontalGalleryView) convertView.findViewById(R.id.blog_item_media_layout);
                holder.shareCount = (TextView) convertView.findViewById(R.id.blog_item_share_count);
                holder.likeCount = (TextView) convertView.findViewById(R.id.blog_item_like_count);
                holder.likeIcon = (ImageView) convertView.findViewById(R.id.blog_item_like_icon);
                holder.commentIcon = (ImageView) convertView.findViewById(R.id.blog_item_comment_icon);
                holder.shareIcon = (ImageView) convertView.findViewById(R.id.blog_item_share_icon);
                holder.commentCount = (TextView) convertView.findViewById(R.id.blog_item_comment_count);
                holder.shareLayout = (LinearLayout) convertView.findViewById(R.id.blog_item_share_layout);
                holder.likeLayout = (LinearLayout) convertView.findViewById(R.id.blog_item_like_layout);
                holder.commentLayout = (LinearLayout) convertView.findViewById(R.id.blog_item_comment_layout);
                holder.eventFooter = (LinearLayout) convertView.findViewById(R.id.blog_item_event_footer);
                holder.eventInfo = (TextView) convertView.findViewById(R.id.blog_item_event_info);
                holder.eventDate = (TextView) convertView.findViewById(R.id.blog_item_event_date);
                holder.eventTime = (TextView) convertView.findViewById(R.id.blog_item_event_time);
                // The shared post widget's own child fields are filled only here, once, because
                // the widget is cached along with the holder.
                holder.sharedPost = (SharedBlogPostWidget) convertView.findViewById(R.id.blog_share_inner_post);
                SharedBlogPostWidget sharedPost = holder.sharedPost;
                sharedPost.avatar = (ImageView) sharedPost.findViewById(R.id.blog_share_item_avatar);
                sharedPost.displayName = (TextView) sharedPost.findViewById(R.id.blog_share_item_displayname);
                sharedPost.title = (TextView) sharedPost.findViewById(R.id.blog_share_item_title);
                sharedPost.content = (TextView) sharedPost.findViewById(R.id.blog_share_item_content);
                sharedPost.media = (MediaPlayerView) sharedPost.findViewById(R.id.blog_share_item_media);
                holder.externalUrlView = (ExternalUrlView) convertView.findViewById(R.id.external_url_view);
                convertView.setTag(holder);
            } else {
                holder = (PostViewHolder) convertView.getTag();
            }
            // If getItem returns null, the row only gets the event footer hidden and otherwise
            // stays as recycled.
            BlogFeed blogFeed = (BlogFeed) getItem(position);
            // Reset first because a recycled row may still show an event footer.
            holder.eventFooter.setVisibility(View.GONE);
            if (blogFeed != null) {
                int padding;
                // Event posts hide the text and use the cyan rounded body with event padding;
                // other posts clear the background and restore the text and padding. Both branches
                // set every value they change, so a recycled row never keeps the other style.
                if (blogFeed.isEvent()) {
                    holder.eventFooter.setVisibility(View.VISIBLE);
                    holder.text.setVisibility(View.GONE);
                    convertView.findViewById(R.id.blog_item_body).setBackgroundResource(R.drawable.top_rounded_cyan);
                    padding = this.context.getResources().getDimensionPixelSize(R.dimen.pro_info_padding);
                    holder.createdLabel.setText(R.string.created_an_event);
                    // getTime1 is treated as seconds: the timezone offset times 3600 is
                    // subtracted, then the result is scaled to milliseconds. Time 7200 with offset
                    // 2 gives 7200 − 7200 = 0, the epoch.
                    Date d = new Date((blogFeed.getEvent().getTime1() - (ApplicationPreferences.getTimeZoneOffset() * 60) * 60) * 1000L);
                    // Month number 1 to 12 from the "MM" pattern, which DateUtils turns into a
                    // name.
                    Integer month = Integer.valueOf(Integer.parseInt("" + DateFormat.format("MM", d)));
                    String date = (String) DateFormat.format("dd", d);
                    holder.eventDate.setText(date + " " + DateUtils.getMonthName(this.context, month.intValue()));
                    // 24-hour time in the device's default time zone.
                    String time = new SimpleDateFormat("HH:mm").format(d);
                    holder.eventTime.setText(time);
                    holder.eventInfo.setOnClickListener(new EventClickListener(this, blogFeed));
                } else {
                    padding = this.context.getResources().getDimensionPixelSize(R.dimen.blog_padding);
                    convertView.findViewById(R.id.blog_item_body).setBackgroundResource(0);
                    holder.eventFooter.setVisibility(View.GONE);
                    holder.text.setVisibility(View.VISIBLE);
                    holder.createdLabel.setText(R.string.posted);
                }
                // Reposts show who shared them instead of the feed's own display name.
                if (blogFeed.getSharedPost() != null) {
                    holder.displayName.setText(blogFeed.getSharedBy());
                } else {
                    holder.displayName.setText(blogFeed.getDisplayName());
                }
                // Cancels any pending load for this ImageView before the placeholder is shown, so
                // a slow image from the row's previous feed cannot replace this one.
                ImageLoader.getInstance().cancelDisplayTask(holder.avatar);
                holder.avatar.setImageResource(R.drawable.user);
                // A null or empty avatar URL keeps the placeholder.
                if (!TextUtils.isEmpty(blogFeed.getAvatar())) {
                    ImageLoader.getInstance().displayImage(blogFeed.getAvatar(), holder.avatar, new AvatarLoadListener(this));
                }
                holder.modified.setText(blogFeed.getEditedAgo(this.context));
                holder.created.setText(blogFeed.getCreatedAgo(this.context));
                holder.title.setText(blogFeed.getTitle());
                // Long posts are clipped to five lines with an ellipsis at the end.
                holder.text.setMaxLines(5);
                holder.text.setEllipsize(TextUtils.TruncateAt.END);
                // Mention placeholders are resolved first, and URLs are then linkified in the
                // result.
                holder.text.setText(CommonUtils.linkifyUrls(buildMentionText(blogFeed.getText(), blogFeed.getTaggedSips())), TextView.BufferType.NORMAL);
                // Listener objects are created on every bind so that each one carries the current
                // feed and position.
                holder.root.setOnClickListener(new PostClickListener(this, blogFeed, position));
                // The bottom padding grows by post_image_size when the media gallery is shown;
                // padding 16 with size 100 gives 16, 16, 16, 116.
                int bottomPadding = padding;
                if (blogFeed.getAllMedias() != null && !blogFeed.getAllMedias().isEmpty()) {
                    holder.mediaLayout.setVisibility(View.VISIBLE);
                    holder.mediaLayout.setMedia(blogFeed.getAllMedias());
                    bottomPadding += this.context.getResources().getDimensionPixelSize(R.dimen.post_image_size);
                } else {
                    holder.mediaLayout.setVisibility(View.GONE);
                }
                convertView.findViewById(R.id.blog_item_body).setPadding(padding, padding, padding, bottomPadding);
                AppLog.d(this.tag, "blogFeed.getImages() = " + blogFeed.getImages());
                holder.shareCount.setText("" + blogFeed.getShareCount());
                holder.likeCount.setText("" + blogFeed.getLikeCount());
                // Each icon is set in both branches, so a recycled row never keeps the previous
                // feed's highlight.
                if (blogFeed.hasLiked()) {
                    holder.likeIcon.setImageResource(R.drawable.ic_heart_blue);
                } else {
                    holder.likeIcon.setImageResource(R.drawable.ic_blog_like);
                }
                if (blogFeed.hasCommented()) {
                    holder.commentIcon.setImageResource(R.drawable.ic_blog_comment_blue);
                } else {
                    holder.commentIcon.setImageResource(R.drawable.ic_blog_comment);
                }
                if (blogFeed.hasShared()) {
                    holder.shareIcon.setImageResource(R.drawable.ic_blog_users_blue);
                } else {
                    holder.shareIcon.setImageResource(R.drawable.ic_blog_users);
                }
                holder.commentCount.setText("" + blogFeed.getCommentCount());
                // Receives null for feeds that are not reposts.
                holder.sharedPost.bind(blogFeed.getSharedPost(), new SharedPostClickListener(this, blogFeed, position));
                holder.avatar.setOnClickListener(new AvatarClickListener(this, blogFeed));
                holder.shareLayout.setOnClickListener(new ShareClickListener(this, position, blogFeed));
                holder.commentLayout.setOnClickListener(new CommentClickListener(this, position, blogFeed));
                // The like handler keeps this holder, so the response can update this row's icon
                // and count.
                holder.likeLayout.setOnClickListener(new LikeClickListener(this, holder, blogFeed));
                // Visibility is set both ways because views are recycled; contact profiles get no
                // options menu.
                if (AiShareFragment.ComesFrom.CONTACT_PROFILE.equals(this.comesFrom)) {
                    holder.moreButton.setVisibility(View.GONE);
                } else {
                    holder.moreButton.setVisibility(View.VISIBLE);
                    holder.moreButton.setOnClickListener(new MoreClickListener(this, blogFeed, position));
                }
                holder.externalUrlView.bind(blogFeed.getExternalUrlPreview());
            }
        }
        return convertView;
    }
}
