/*
 * Shows one blog post with its comment thread, and lets the user comment (with at most one picked
 * image), like the post or any comment, share the post, and mention contacts by typing "@".
 * onCreate reads the BlogFeed from the intent, fills the header views and wires the handlers.
 * loadComments then fetches pages of ten comments through the shared Volley queue. commentsData
 * (the last page received) and the row count of commentsLayout together decide which page comes
 * next and whether "load more" is shown. Mentions travel both ways: the send handler turns picked
 * "@Name" text into "[@sip]" tags, and buildTaggedText turns such tags back into clickable "@Name"
 * links.
 */
package com.lorrevex.aisteps.ui.blog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.google.inject.Inject;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.enums.Profile;
import com.lorrevex.aisteps.enums.Sorting;
import com.lorrevex.aisteps.player.BlogMediaView;
import com.lorrevex.aisteps.prefs.ApplicationPreferences;
import com.lorrevex.aisteps.rest.BlogWebService;
import com.lorrevex.aisteps.rest.ContactsWebService;
import com.lorrevex.aisteps.rest.UserInfoWebService;
import com.lorrevex.aisteps.rest.entity.blog.BlogComment;
import com.lorrevex.aisteps.rest.entity.blog.BlogCommentLikeResponse;
import com.lorrevex.aisteps.rest.entity.blog.BlogCommentsData;
import com.lorrevex.aisteps.rest.entity.blog.BlogFeed;
import com.lorrevex.aisteps.rest.entity.contacts.Contact;
import com.lorrevex.aisteps.rest.entity.contacts.ContactData;
import com.lorrevex.aisteps.rest.entity.user.UserInfo;
import com.lorrevex.aisteps.rest.entity.v3.blog.BlogMedia;
import com.lorrevex.aisteps.rest.entity.v3.blog.TaggedUser;
import com.lorrevex.aisteps.ui.activity.BaseRoboFragmentActivity;
import com.lorrevex.aisteps.ui.contacts.ContactDetailsActivity;
import com.lorrevex.aisteps.ui.widgets.SharedBlogPostWidget;
import com.lorrevex.aisteps.ui.widgets.blog.CommentTextView;
import com.lorrevex.aisteps.ui.widgets.blog.ExternalUrlView;
import com.lorrevex.aisteps.ui.widgets.blog.CommentTextToggleListener;
import com.lorrevex.aisteps.ui.widgets.blog.HorizontalGalleryView;
import com.lorrevex.aisteps.user.UserService;
import com.lorrevex.aisteps.utils.ImageVideoService;
import com.lorrevex.aisteps.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import roboguice.inject.InjectView;

import unnamed.AppLog;
import unnamed.CommonUtils;
import unnamed.ContactOpener;
import unnamed.ErrorToastListener;
import unnamed.JacksonRequest;
import unnamed.LinkSpan;
import unnamed.MentionSuggestionsAdapter;
import unnamed.MultipartPostRequest;
import unnamed.PostParameter;
import unnamed.StatusCallback;
import unnamed.ViewUtils;

public class CommentPostActivity extends BaseRoboFragmentActivity {
	static final String logTag = CommentPostActivity.class
			.getCanonicalName();

	/**
	 * The post on screen, read from EXTRA_BLOG_FEED in onCreate. The like, share and send handlers
	 * change its flags and counts in place rather than reloading it.
	 */
	BlogFeed blogFeed;
	@InjectView(R.id.external_url_view)
	private ExternalUrlView externalUrlView;
	@InjectView(R.id.blog_item_avatar)
	ImageView avatarView;
	@InjectView(R.id.blog_item_displayname)
	TextView displayNameView;
	@InjectView(R.id.blog_item_created)
	TextView createdView;
	@InjectView(R.id.blog_item_title)
	TextView titleView;
	@InjectView(R.id.blog_item_text)
	TextView textView;
	@InjectView(R.id.blog_item_more)
	ImageButton moreButton;
	TextView shareCountView;
	TextView likeCountView;
	LinearLayout shareLayout;
	LinearLayout likeLayout;
	ImageView likeIconView;
	ImageView shareIconView;
	@InjectView(R.id.blog_share_inner_post)
	SharedBlogPostWidget sharedPostWidget;
	@InjectView(R.id.comment_body_edit)
	MultiAutoCompleteTextView commentEditText;
        
        
        
        @InjectView(R.id.blog_item_media_layout)
        private HorizontalGalleryView blogMediaGallery;
        
        
	@InjectView(R.id.chat_sendbar_btn)
	Button sendButton;
	@InjectView(R.id.load_more_btn)
	Button loadMoreButton;
	@InjectView(R.id.commentsScrollView)
	ScrollView commentsScrollView;

	/**
	 * The last comments page received, or null before the first load and after a successful post.
	 * When it is null, loadComments starts at page 1; otherwise its page and total drive paging.
	 */
	BlogCommentsData commentsData;

	@InjectView(R.id.chat_sendbar_media_layout)
	HorizontalGalleryView mediaGallery;
	
	@Inject
	BlogWebService blogService;
	@Inject
	UserService userService;
	@Inject
	UserInfoWebService userInfoService;
	@Inject
	private InputMethodManager inputMethodManager;
	@Inject
	ImageVideoService imageVideoService;
	@InjectView(R.id.comments_layout)
	LinearLayout commentsLayout;

	@InjectView(R.id.chat_senbdar_camera_btn)
	ImageView cameraButton;

	/**
	 * File path of the image picked for the next comment, or null. It is sent as the "images" part
	 * only when non-empty, and it is cleared after a successful post or once the compose gallery
	 * has no visible items left.
	 */
	String commentImagePath;

	@Inject
	private ContactsWebService contactsService;
	
	/**
	 * Maps "@" + contact display name to that contact's sip. Entries are added when a mention
	 * suggestion is picked and are read by the send handler.
	 */
	Map<String, String> mentionMap = new HashMap<String, String>();

	private SpannableString buildTaggedText(String text,
			List<TaggedUser> taggedSips) {
		SpannableString spannableString = new SpannableString("");
		if (text != null) {
			if (taggedSips != null && taggedSips.size() > 0) {

				// The pattern matches "[@", one word character, one or more digits and "]", so
				// "[@s42]" matches. Tags whose sip does not fit this shape stay untouched.
				Matcher matcher = Pattern.compile("\\[@\\w\\d+]").matcher(text);
				List<String> tags = new ArrayList<String>();
				while (matcher.find()) {
					tags.add(matcher.group());
				}

				// Only tags found in the text and matching a tagged user's sip exactly are
				// replaced. Tags with no matching user stay as raw "[@...]" text.
				Map<String, TaggedUser> result = findTaggedUsers(tags,
						taggedSips);

				for (Map.Entry<String, TaggedUser> entry : result.entrySet()) {
					String newTag = "@" + entry.getValue().getDisplayName();
					String oldTag = entry.getKey();
					text = text.replace(oldTag, newTag);
				}

				spannableString = new SpannableString(text);

				// Spans are placed by indexOf on the already rewritten text, so only the first
				// "@Name" occurrence of each tagged user becomes clickable.
				for (final TaggedUser taggedUser : taggedSips) {
					String tag = "@" + taggedUser.getDisplayName();
					int start = text.indexOf(tag);
					start = text.indexOf(tag);
					int end = start + tag.length();

					// A tap clears the selection and shows the title-bar spinner, then fetches
					// UserInfo for the sip. On success it opens ContactDetailsActivity with that
					// info; on error it hides the spinner and leaves the rest to
					// ErrorToastListener.
					LinkSpan span = new LinkSpan() {
						@Override
						public void onClick(View widget) {
							widget.setSelected(false);
							setProgressBarIndeterminateVisibility(true);
							userInfoService.getUserInfoForContact(
									taggedUser.getSip(),
									new Response.Listener<UserInfo>() {
										@Override
										public void onResponse(UserInfo userInfo) {
											setProgressBarIndeterminateVisibility(false);
											if (userInfo != null) {
												Intent intent = new Intent(
														CommentPostActivity.this,
														ContactDetailsActivity.class);
												intent.putExtra(
														"EXTRA_USER_INFO",
														userInfo);
												startActivity(intent);
											}
										}
									}, new ErrorToastListener() {
										@Override
										public void onErrorResponse(VolleyError error) {
											setProgressBarIndeterminateVisibility(false);
											super.onErrorResponse(error);
										}
									});
						}
					};
					// start is -1 when the display name does not occur in the text, for example
					// when the user's tag was absent. Skipping that case keeps setSpan from
					// getting a negative range, which would throw.
					if (start >= 0) {
						spannableString.setSpan(span, start, end, 0);
					}
				}
			} else {
				spannableString = new SpannableString(text);
			}
		}
		// Every path, including null text, is passed through linkifyUrls, so plain URLs become
		// links too.
		return CommonUtils.linkifyUrls(spannableString);
	}
        /**
         * Pairs each found tag with the tagged user whose sip makes "[@" + sip + "]" equal to it.
         * Repeated tags collapse into one map key. If two users share a sip, the later one in the
         * list wins. Tags with no match are simply absent from the result.
         */
        public static Map<String, TaggedUser> findTaggedUsers(
            List<String> tags, List<TaggedUser> taggedUsers) {
        Map<String, TaggedUser> result = new HashMap<String, TaggedUser>();
        for (String tag : tags) {
            for (TaggedUser taggedUser : taggedUsers) {
                if (tag.equals("[@" + taggedUser.getSip() + "]")) {
                    result.put(tag, taggedUser);
                }
            }
        }
        return result;
    }

	/**
	 * Requests the next page of comments and appends its rows. The page is 1 when commentsData is
	 * null, else the last page + 1; for example, after page 2 it asks for page 3. Before
	 * requesting, it stops with a "no more data" toast and hides the button once the rows shown
	 * already reach the server total.
	 */
	@SuppressWarnings("unchecked")
	final void loadComments() {
		// Page number
		long nextPage = 1;

		if (commentsData != null) {
			nextPage = commentsData.getPage() + 1;

			// Paging ends by row count, not by page number. With a total of 23, after three pages
			// of 10, 10 and 3 rows, 23 >= 23, so no fourth request is made.
			if (commentsLayout.getChildCount() >= commentsData.getTotal()) {
				CommonUtils.showLongToast(CommentPostActivity.this,
						getString(R.string.no_more_data));
				loadMoreButton.setVisibility(View.GONE);
				return;
			}
		}
		showProgress();
		long blogPk = blogFeed.getBlogPk();
		Uri.Builder builder = Uri.parse(
				"https://api.example/api/v3/blogs/" + blogPk + "/comments")
				.buildUpon();
		// The query carries the user id, the blog pk, the time-zone offset, descending order, a
		// page size of 10 and the page number.
		builder.appendQueryParameter("user",
				blogService.userService.getUserId());
		builder.appendQueryParameter("blog_pk", String.valueOf(blogPk));
		builder.appendQueryParameter("timeoffset", ""
				+ ApplicationPreferences.getTimeZoneOffset());
		builder.appendQueryParameter("order_by", "" + Sorting.DESC);
		builder.appendQueryParameter("pagesize", "10");
		builder.appendQueryParameter("page", String.valueOf(nextPage));
		String url = builder.build().toString();
		AppLog.d("getBlogComments url", url);
		// The cached entry for this exact URL is removed so that Volley fetches it again.
		// Otherwise a page reloaded after posting could come back stale.
		blogService.requestQueue.getCache().remove(url);
		JacksonRequest<BlogCommentsData> request = new JacksonRequest<BlogCommentsData>(
				url, BlogCommentsData.class,
				new Response.Listener<BlogCommentsData>() {
					@Override
					public void onResponse(
							BlogCommentsData blogCommentsData) {
						// The response is stored before rendering, so the page number advances
						// even if building the rows below throws.
						commentsData = blogCommentsData;
						AppLog.d(logTag, "blogCommentsData = "
								+ blogCommentsData);
						try {

							hideProgress();

							// A total of 0 adds no rows. The check further down then hides "load
							// more" because 0 >= 0.
							if (blogCommentsData.getTotal() > 0) {
								List<BlogComment> blogComments = blogCommentsData
										.getBlogCommentList();

								for (final BlogComment comment : blogComments) {

									final LinearLayout commentItem = (LinearLayout) View
											.inflate(CommentPostActivity.this,
													R.layout.blog_comment_item,
													null);

									final ImageView avatar = (ImageView) commentItem
											.findViewById(R.id.blog_comment_avatar);
									avatar.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											ContactOpener opener = new ContactOpener(
													CommentPostActivity.this);
											BlogComment blogComment = comment;
											if (blogComment != null) {
												opener.openContact(blogComment
														.getSip(),
														blogComment
																.getCustomerPk()
																+ "");
											}
										}
									});

									String avatarUrl;
									// Professional comments use the pro photo and pro display
									// name; every other type uses the standard fields.
									if (Profile.PROFESSIONAL.getValue()
											.equals(comment.getType())) {
										avatarUrl = comment.getFoto();

										TextView displayname = (TextView) commentItem
												.findViewById(R.id.blog_comment_displayname);
										displayname.setText(""
												+ comment.getDisplayPro());

									} else {
										avatarUrl = comment.getFotoStd();

										TextView displayname = (TextView) commentItem
												.findViewById(R.id.blog_comment_displayname);
										displayname.setText(""
												+ comment.getDisplayStd());
									}

									// The placeholder avatar is set first and stays when the URL
									// is empty; otherwise ImageLoader may replace it.
									avatar.setImageResource(R.drawable.user);
									if (!TextUtils.isEmpty(avatarUrl)) {
										ImageLoader.getInstance().displayImage(avatarUrl, avatar);
									}

									CommentTextView description = (CommentTextView) commentItem
											.findViewById(R.id.blog_comment_description);

									description
											.setOnClickListener(new CommentTextToggleListener(
													description));

									// Comment text goes through the same tag-to-link conversion as
									// the post. LinkMovementMethod is what lets its spans receive
									// taps.
									description
											.setText(
													buildTaggedText(
															comment.getText(),
															comment.getTaggedSips()),
													TextView.BufferType.SPANNABLE);
									description.setMovementMethod(LinkMovementMethod
											.getInstance());

									TextView likeCountView = (TextView) commentItem
											.findViewById(R.id.blog_comment_like_count);
									likeCountView.setText(""
											+ comment.getLikeCount());

									TextView createdView = (TextView) commentItem
											.findViewById(R.id.blog_comment_created);
									createdView.setText(""
											+ comment.getCreatedAgo());

									// Only the first image of a comment is bound to the row's
									// media view.
									if (comment.getImages() != null
											&& !comment.getImages().isEmpty()) {

										BlogMediaView mediaView = (BlogMediaView) commentItem
												.findViewById(R.id.blog_comment_image);
										BlogMedia media = comment.getImages()
												.get(0);
										mediaView.bind(media);
									}

									final LinearLayout likeLayout = (LinearLayout) commentItem
											.findViewById(R.id.blog_comment_like_layout);
									final ImageView likeIconView = (ImageView) commentItem
											.findViewById(R.id.blog_comment_like_icon);
									final TextView comment_like_count = (TextView) commentItem
											.findViewById(R.id.blog_comment_like_count);
									if (comment.hasLiked()) {
										likeIconView
												.setImageResource(R.drawable.ic_heart_blue);
									}
									comment_like_count.setText(""
											+ comment.getLikeCount());
									// Toggles this comment's like. The row is disabled while the
									// request is in flight, so repeated taps cannot send
									// overlapping requests. The action is "like_comment" or
									// "unlike_comment" depending on the current state. Local state
									// changes only on success: for example, 4 likes, not liked,
									// then a tap gives 5 and a blue heart.
									likeLayout
											.setOnClickListener(new View.OnClickListener() {
												@SuppressWarnings("unchecked")
												@Override
												public void onClick(View v) {
													setProgressBarIndeterminateVisibility(true);
													likeLayout.setEnabled(false);
													final boolean liked = !comment
															.hasLiked();

													String userId = userService
															.getUserId();
													int blogCommentPk = comment
															.getBlogCommentPk();
													Uri.Builder likeBuilder = Uri
															.parse(BlogWebService.blogApiUrl)
															.buildUpon();
													likeBuilder
															.appendQueryParameter(
																	"action",
																	liked ? "like_comment"
																			: "unlike_comment");
													likeBuilder
															.appendQueryParameter(
																	"blog_comment_pk",
																	String.valueOf(blogCommentPk));
													likeBuilder
															.appendQueryParameter(
																	"customer_pk",
																	userId);
													String likeUrl = likeBuilder
															.build().toString();
													blogService.requestQueue
															.getCache()
															.remove(likeUrl);
													JacksonRequest<BlogCommentLikeResponse> likeRequest = new JacksonRequest<BlogCommentLikeResponse>(
																	likeUrl,
																	BlogCommentLikeResponse.class,
																	new Response.Listener<BlogCommentLikeResponse>() {
																		@Override
																		public void onResponse(
																				BlogCommentLikeResponse commentLikeResponse) {
																			setProgressBarIndeterminateVisibility(false);
																			likeLayout
																					.setEnabled(true);
																			comment.setHasLiked(liked);
																			if (liked) {
																				comment.setLikeCount(comment
																						.getLikeCount() + 1);
																				likeIconView
																						.setImageResource(R.drawable.ic_heart_blue);
																			} else {
																				comment.setLikeCount(comment
																						.getLikeCount() - 1);
																				likeIconView
																						.setImageResource(R.drawable.ic_blog_like);
																			}
																			comment_like_count
																					.setText(""
																							+ comment
																									.getLikeCount());
																		}
																	},
																	new Response.ErrorListener() {
																		@Override
																		public void onErrorResponse(
																				VolleyError volleyError) {
																			// On failure, the comment's liked flag and count are
																			// left as they were, so the next tap sends the same
																			// action again.
																			hideProgress();
																			likeLayout
																					.setEnabled(true);
																			AppLog.e(
																					logTag,
																					"volleyError",
																					volleyError);
																		}
																	});
													blogService.requestQueue
															.add(likeRequest);
												}
											});

									// Inserting each row at index 0 reverses a page's order on
									// screen and places every later page above the rows already
									// shown.
									commentsLayout.addView(commentItem, 0);
								}
							}

							// "Load more" is visible only while fewer rows are shown than the
							// server total.
							if (commentsLayout.getChildCount() >= commentsData
									.getTotal()) {
								loadMoreButton.setVisibility(View.GONE);
							} else {
								loadMoreButton.setVisibility(View.VISIBLE);
							}
						}

						catch (Exception e) {
							// Any exception while building rows is logged here. The scroll step
							// below still runs.
							AppLog.e(logTag, "error", e);
						}

						// The view scrolls to the bottom after the user's own post or when
						// autoScroll is on. Posting the scroll lets it run after the new rows are
						// laid out. commentAdded is one-shot, while autoScroll keeps the value
						// onCreate gave it, so "load more" also scrolls down unless the
						// keyboard-hiding extra was set.
						if (commentAdded || autoScroll) {
							commentsScrollView.post(new Runnable() {
								public void run() {
									commentsScrollView
											.fullScroll(ScrollView.FOCUS_DOWN);
								}
							});
						}
						commentAdded = false;

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// On failure commentsData is unchanged, so a retry asks for the same page.
						hideProgress();
						AppLog.e(logTag, "volleyError", volleyError);
					}
				});
		blogService.requestQueue.add(request);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 103) {
				commentImagePath = imageVideoService.getImagePathFromResult(
						resultCode, data);
				if (mediaGallery.getVisibility() == View.GONE) {
					mediaGallery.setVisibility(View.VISIBLE);

				}

				// The callback is replaced on every result. Its onProgress(1) shows the one-image
				// toast, onFinish disables the camera, and onCancel clears the path, hides the
				// gallery and re-enables the camera once no unhidden items remain.
				mediaGallery.listener = new StatusCallback() {
					@Override
					public void onProgress(int progress) {
						if (progress == 1) {
							CommonUtils.showLongToast(CommentPostActivity.this,
									getString(R.string.only_one_image_allowed));
						}
					}

					@Override
					public void onFinish() {
						cameraButton.setEnabled(false);
					}

					@Override
					public void onMessage(String id) {
						AppLog.d(logTag, "onItemDeleteClicked id = " + id);
					}

					@Override
					public void onCancel() {
						AppLog.d(logTag, "commentGalleryView.getMediaViewCount() = "
								+ mediaGallery.countUnhidden());
						if (mediaGallery.countUnhidden() == 0) {
							commentImagePath = null;
							mediaGallery.setVisibility(View.GONE);
							cameraButton.setEnabled(true);
						}
					}
				};

				mediaGallery.addUrl(commentImagePath);
				AppLog.d(logTag, "commentImagePath = " + commentImagePath);
			}
		}
	}

	@Override
	public void onBackPressed() {
		Intent returnIntent = new Intent();
		returnIntent.putExtra("EXTRA_CLICKED_POSITION",
				clickedPosition);
		returnIntent.putExtra("blogPk", Long.valueOf(blogFeed.getBlogPk()));
		setResult(3, returnIntent);
		super.onBackPressed();
	}
	
	private int clickedPosition;
	/**
	 * Turned off in onCreate when EXTRA_HIDE_KEYBOARD is true; otherwise every comments response
	 * scrolls to the bottom.
	 */
	boolean autoScroll = true;
        /**
         * Set after a successful post and reset by the next comments response, so only that one
         * reload is sure to scroll down.
         */
        boolean commentAdded = false;
	/**
	 * Forces the soft keyboard onto the comment box. The scroll to the bottom is posted with a 300
	 * ms delay rather than run at once.
	 */
	public void onClickEditText(View view) {

		inputMethodManager
				.showSoftInput(commentEditText, InputMethodManager.SHOW_FORCED);
		if (commentsScrollView != null) {
			commentsScrollView.postDelayed(new Runnable() {
				public void run() {
					commentsScrollView.fullScroll(ScrollView.FOCUS_DOWN);
				}
			}, 300L);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blog_comment_post);
		getActionBar().setTitle(getString(R.string.comments));
		blogFeed = (BlogFeed) getIntent().getSerializableExtra(
				"EXTRA_BLOG_FEED");
		AppLog.d(logTag, "CommentPostActivity blogFeed = " + blogFeed);
		clickedPosition = getIntent().getIntExtra(
				"EXTRA_CLICKED_POSITION", -1);

		ViewStub stub = (ViewStub) findViewById(R.id.footer_stub);
		stub.setLayoutResource(R.layout.blog_item_comments_footer);
		stub.inflate();

		likeCountView = (TextView) findViewById(R.id.blog_item_like_count);
		shareCountView = (TextView) findViewById(R.id.blog_item_share_count);
		shareIconView = (ImageView) findViewById(R.id.blog_item_share_icon);
		likeIconView = (ImageView) findViewById(R.id.blog_item_like_icon);
		likeLayout = (LinearLayout) findViewById(R.id.blog_item_like_layout);
		shareLayout = (LinearLayout) findViewById(R.id.blog_item_share_layout);
		Button likesandSharesBtn = (Button) findViewById(R.id.likes_shares_button);
		likesandSharesBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent likesandShares = new Intent(CommentPostActivity.this,
						SharesAndLikesActivity.class);
				likesandShares.putExtra("BLOG_ID",
						String.valueOf(blogFeed.getBlogPk()));
				startActivity(likesandShares);
			}
		});

		displayNameView.setText(blogFeed.getDisplayName());
		ImageLoader.getInstance().displayImage(blogFeed.getAvatar(), avatarView);
		createdView.setText(blogFeed.getCreatedAgo(this));
		titleView.setText(blogFeed.getTitle());

		// The post text uses the same tag conversion as comments. A transparent highlight color
		// keeps a tapped span from being tinted.
		textView.setText(buildTaggedText(blogFeed.getText(),
				blogFeed.getTaggedSips()), TextView.BufferType.NORMAL);
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		textView.setHighlightColor(Color.TRANSPARENT);

		shareCountView.setText(blogFeed.getShareCount() + "");
		likeCountView.setText(blogFeed.getLikeCount() + "");
		if (blogFeed.hasLiked()) {
			likeIconView.setImageResource(R.drawable.ic_heart_blue);
		} else {
			likeIconView.setImageResource(R.drawable.ic_blog_like);
		}

		if (blogFeed.hasShared()) {
			shareIconView.setImageResource(R.drawable.ic_blog_users_blue);
		} else {
			shareIconView.setImageResource(R.drawable.ic_blog_users);
		}

		sharedPostWidget.bind(blogFeed.getSharedPost(), null);

		// The first page is requested while the rest of onCreate is still wiring handlers; the
		// response arrives later on the main thread.
		loadComments();

		loadMoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadComments();
			}
		});
                
                
                // The body padding is blog_padding on three sides. The bottom also adds
                // post_image_size when the post has media. For example, with padding 16 and image
                // size 200 the bottom is 216; without media it is 16.
                int marginLeft = getResources().getDimensionPixelSize(
				R.dimen.blog_padding);
           
		int marginBottom = marginLeft;
                
                int height = 0;
		if (blogFeed.getAllMedias() != null
				&& !blogFeed.getAllMedias().isEmpty()) {
			blogMediaGallery.setVisibility(View.VISIBLE);
			blogMediaGallery.setMedia(blogFeed.getAllMedias());
			height = getResources().getDimensionPixelSize(
					R.dimen.post_image_size);
		} else {
			blogMediaGallery.setVisibility(View.GONE);
			height = 0;
		}
		height += marginBottom;

		findViewById(R.id.blog_item_body).setPadding(marginLeft, marginLeft,
				marginLeft, height);
		cameraButton.setVisibility(View.VISIBLE);
		// Delete mode lets the user remove the picked image, which leads to the gallery's onCancel
		// handling above.
		mediaGallery.setMode(HorizontalGalleryView.Mode.DELETE);
                
		externalUrlView.bind(blogFeed.getExternalUrlPreview());
		avatarView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ContactOpener opener = new ContactOpener(
						CommentPostActivity.this);
				opener.openFromFeed(blogFeed);
			}
		});

		sendButton.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onClick(final View v) {
				ViewUtils.clearColorFilter(v);
				String text = commentEditText.getText().toString();
				String newText = text;
				// Replace each picked mention with its [@sip] tag, longer names first
				if (mentionMap != null) {
					Iterator iter = CommonUtils.longestKeysFirst(mentionMap).iterator();
					while (iter.hasNext()) {
						Map.Entry<String, String> entry = (Map.Entry<String, String>) iter
								.next();

						String result = entry.getKey();
						String value = "[@" + entry.getValue() + "]";
						// String.replace swaps every occurrence. Taking longer keys first means
						// "@Ann Lee" is turned into its own tag before "@Ann" could match inside
						// it.
						newText = newText.replace(result, value);

					}

				}
				// Emptiness is judged on the edit box, not on the substituted text.
				if (!StringUtils.isEmptyText(commentEditText)) {
					showProgress();
					mediaGallery.setEnabled(false);
					long blogPk = blogFeed.getBlogPk();
					String imagePath = commentImagePath;
					Uri.Builder builder = Uri.parse(
							"https://api.example/api/v3/blogs/" + blogPk
									+ "/comments").buildUpon();
					List<PostParameter> params = new ArrayList<PostParameter>();
					params.add(new PostParameter("blogPk", String
							.valueOf(blogPk)));
					params.add(new PostParameter("user",
							blogService.userService.getUserId()));
					params.add(new PostParameter("type",
							blogService.userService.isProfessional() ? "pro"
									: "std"));
					params.add(new PostParameter("text", newText));
					params.add(new PostParameter("timeoffset", ""
							+ ApplicationPreferences.getTimeZoneOffset()));
					// The image is attached as a File part only when a path exists; text-only
					// comments send none.
					if (!TextUtils.isEmpty(imagePath)) {
						params.add(new PostParameter("images", new File(
								imagePath)));
					}
					String url = builder.build().toString();
					AppLog.d("commentPost url", url);
					AppLog.d("commentPost", "params = " + params);
					blogService.requestQueue.getCache().remove(url);
					MultipartPostRequest<BlogComment> request = new MultipartPostRequest<BlogComment>(
							url,
							BlogComment.class,
							params,
							new Response.Listener<BlogComment>() {
								@Override
								public void onResponse(BlogComment blogComment) {
									mediaGallery.setEnabled(true);
									mediaGallery.container.removeAllViews();
									mediaGallery
											.setVisibility(android.view.View.GONE);
									cameraButton.setEnabled(true);
									commentImagePath = null;
									AppLog.d(logTag, "blogComment = "
											+ blogComment);
									hideProgress();
									commentEditText.setText("");
									// The comment count is raised locally by one instead of being
									// reloaded from the server.
									blogFeed.setCommentCount(blogFeed
											.getCommentCount() + 1);
									// Will be refreshed
									commentsData = null;
									// The rows must be cleared along with commentsData, because
									// paging compares the row count to the server total.
									commentsLayout.removeAllViews();
                                                                        commentAdded = true;
									loadComments();

									CommonUtils.hideKeyboard(
											CommentPostActivity.this,
											commentEditText);
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(
										VolleyError volleyError) {
									hideProgress();
									mediaGallery.setEnabled(true);
									AppLog.e(logTag, "volleyError", volleyError);
								}
							});
					blogService.requestQueue.add(request);
				} else {
					Toast.makeText(CommentPostActivity.this,
							R.string.cant_send_empty_message, Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		// The send button follows the box: disabled when the text is empty, enabled otherwise. Its
		// state before any edit is not set here.
		commentEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String message = s.toString();
				if (TextUtils.isEmpty(message)) {
					sendButton.setEnabled(false);
				} else {
					sendButton.setEnabled(true);
				}
			}

		});

		// Toggles the post's like through blogService, in the same way as comment likes. The
		// layout is disabled until a response arrives, and the count and icon change by one only
		// on success.
		likeLayout.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View v) {
				likeLayout.setEnabled(false);
				showProgress();
				final boolean liked = !blogFeed.hasLiked();
				blogService.setBlogLiked(
						userService.getUserId(),
						blogFeed.getBlogPk(),
						liked,
						new Response.Listener() {
							@Override
							public void onResponse(Object blogLike) {
								likeLayout.setEnabled(true);
								hideProgress();
								blogFeed.setHasLiked(liked);
								if (liked) {
									blogFeed.setLikeCount(blogFeed
											.getLikeCount() + 1);
									likeIconView
											.setImageResource(R.drawable.ic_heart_blue);
								} else {
									blogFeed.setLikeCount(blogFeed
											.getLikeCount() - 1);
									likeIconView
											.setImageResource(R.drawable.ic_blog_like);
								}
								likeCountView.setText(blogFeed.getLikeCount()
										+ "");
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError volleyError) {
								likeLayout.setEnabled(true);
								hideProgress();
								AppLog.e(logTag, "volleyError", volleyError);
							}
						});
			}
		});

		shareLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sharing opens SharePostActivity only when the post is not yet shared and is not
				// of type OWN; otherwise the tap does nothing.
				if (!blogFeed.hasShared()
						&& !(PostType.OWN.getValue()
								.equals(blogFeed.getPostType()))) {
					Intent shareBlog = new Intent(CommentPostActivity.this,
							SharePostActivity.class);
					shareBlog.putExtra("EXTRA_BLOG_FEED",
							blogFeed);
					startActivity(shareBlog);

				}
			}
		});
		moreButton.setVisibility(View.GONE);

		cameraButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picked image comes back through onActivityResult.
				imageVideoService.startImagePicker(CommentPostActivity.this);
			}
		});

		// Mention autocomplete is set up only when the contacts request returns a non-empty list.
		// Its threshold of 1 shows suggestions after a single character of the token.
		contactsService.getUserContacts(
				new Response.Listener<ContactData>() {
					@Override
					public void onResponse(ContactData contactData) {

						if (contactData != null) {
							List<Contact> contacts = contactData.getContacts();

							if (contacts != null && contacts.size() > 0) {
								commentEditText.setThreshold(1);

								commentEditText
										.setTokenizer(new MultiAutoCompleteTextView.Tokenizer() {

											// Scans back from the cursor to the nearest '@' and
											// returns the index just after it. For "hi @an" with
											// the cursor at 6, it finds '@' at 3 and returns 4, so
											// the token is "an". With no '@' before the cursor it
											// returns the cursor, which gives an empty token.
											public int findTokenStart(
													CharSequence text, int cursor) {

												int i = cursor;
												while (i > 0
														&& text.charAt(i - 1) != '@') {
													i--;
												}
												if (i < 1
														|| text.charAt(i - 1) != '@') {
													return cursor;
												}
												return i;
											}

											// The token ends at the first space at or after the
											// cursor, or at the end of the text.
											public int findTokenEnd(
													CharSequence text, int cursor) {

												int i = cursor;
												int len = text.length();
												while (i < len) {
													if (text.charAt(i) == ' ') {
														return i;
													} else {
														i++;
													}
												}
												return len;
											}

											// Returns the chosen text followed by one space. When
											// it is Spanned, its spans are copied onto the new
											// string so the adapter's formatting survives.
											public CharSequence terminateToken(
													CharSequence text) {

												int i = text.length();
												while (i > 0
														&& text.charAt(i - 1) == ' ') {
													i--;
												}
												if (i > 0
														&& text.charAt(i - 1) == ' ') {
													return text;
												} else {
													if (text instanceof Spanned) {
														SpannableString sp = new SpannableString(
																text + " ");
														TextUtils
																.copySpansFrom(
																		(Spanned) text,
																		0,
																		text.length(),
																		Object.class,
																		sp, 0);
														return sp;
													} else {
														return text + " ";
													}
												}
											}
										});
								final MentionSuggestionsAdapter mentionsAdapter = new MentionSuggestionsAdapter(CommentPostActivity.this, contacts);
								commentEditText.setAdapter(mentionsAdapter);
								
								// A picked suggestion records "@" + display name against the
								// contact's sip. The send handler searches for exactly that key in
								// the typed text.
								commentEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
										@Override
										public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

										Contact contact =mentionsAdapter.getItem(position) ;
										String key = "@" + contact.getDisplay();
										mentionMap.put(key, contact.getSip());
										Log.e(logTag, contact.toString() + " "+contact.getSip());
										
									
										}
									});
							}
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(logTag, "error", error);
					}
				}, true);

		// When the caller asks for a hidden keyboard, the window keeps it hidden and automatic
		// scrolling on comment loads is turned off.
		if (getIntent().getBooleanExtra("EXTRA_HIDE_KEYBOARD",
				false)) {
			getWindow()
					.setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			autoScroll = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The keyboard is hidden whenever the activity pauses, so it does not stay open over the
		// next screen.
		CommonUtils.hideKeyboard(this, commentEditText);
	}

}
