/*
 * Lets the user compose a new blog post or edit one passed in through the intent, then sends it
 * and closes. In edit mode, onCreate fills the fields and turns stored "[@sip]" markers into
 * highlighted "@Name" text. It also wires the photo, share, link-preview and mention-autocomplete
 * controls. The menu action reverses the mention mapping and calls createPost or editBlog. After a
 * successful edit, it deletes removed server images and starts uploadMedia, which uploads local
 * files one request at a time and ends with the featured video. Every close goes through finish,
 * which returns result code 5 with the blogPk extra.
 */
package com.lorrevex.aisteps.ui.blog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.error.VolleyError;
import com.google.inject.Inject;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.enums.Security;
import com.lorrevex.aisteps.notification.NotificationService;
import com.lorrevex.aisteps.player.BlogMediaView;
import com.lorrevex.aisteps.rest.BlogWebService;
import com.lorrevex.aisteps.rest.ContactsWebService;
import com.lorrevex.aisteps.rest.entity.GenericJsonEntity;
import com.lorrevex.aisteps.rest.entity.blog.BlogFeed;
import com.lorrevex.aisteps.rest.entity.contacts.Contact;
import com.lorrevex.aisteps.rest.entity.contacts.ContactData;
import com.lorrevex.aisteps.rest.entity.v3.blog.BlogMedia;
import com.lorrevex.aisteps.rest.entity.v3.blog.BlogPostResponse;
import com.lorrevex.aisteps.rest.entity.v3.blog.ExternalUrlPreview;
import com.lorrevex.aisteps.rest.entity.v3.blog.TaggedUser;
import com.lorrevex.aisteps.ui.activity.BaseRoboFragmentActivity;
import com.lorrevex.aisteps.ui.widgets.blog.ExternalUrlView;
import com.lorrevex.aisteps.ui.widgets.blog.HorizontalGalleryView;
import com.lorrevex.aisteps.ui.widgets.blog.HorizontalGalleryView.Mode;
import com.lorrevex.aisteps.user.UserService;
import com.lorrevex.aisteps.utils.ImageVideoService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import unnamed.AppLog;
import unnamed.CommonUtils;
import unnamed.ExtraParams;
import unnamed.JacksonRequest;
import unnamed.JsonEntityRequest;
import unnamed.MentionSuggestionsAdapter;
import unnamed.MultipartPostRequest;
import unnamed.PostParameter;
import unnamed.StatusCallback;

@ContentView(R.layout.activity_blog_write_post)
public class WritePostActivity extends BaseRoboFragmentActivity {

	/**
	 * Log tag for the whole screen; inside the edit-success loop a local variable also named tag
	 * shadows it, so the callbacks there write WritePostActivity.tag.
	 */
	static final String tag = WritePostActivity.class.getSimpleName();

	@InjectView(R.id.post_edit_title)
	EditText titleEdit;

	@InjectView(R.id.post_edit_text)
	MultiAutoCompleteTextView textEdit;

	@InjectView(R.id.photo_button)
	private LinearLayout photoButton;

	@InjectView(R.id.share_button)
	private LinearLayout shareButton;

	@InjectView(R.id.share_button_text)
	TextView shareButtonText;
	
	@InjectView(R.id.post_media_layout)
	HorizontalGalleryView mediaGallery;
	
	@InjectView(R.id.post_upload_layout)
	RelativeLayout uploadLayout;
	
	@InjectView(R.id.post_upload_counter)
	private TextView uploadCounter;
	
	@InjectView(R.id.post_upload_text)
	TextView uploadText;
	
	@InjectView(R.id.post_upload_spinner)
	ProgressBar uploadSpinner;
	
	@InjectView(R.id.post_upload_progress)
	ProgressBar uploadProgress;

	@InjectView(R.id.post_upload_tick)
	ImageView uploadTick;

	@InjectView(R.id.external_url_view)
	ExternalUrlView externalUrlView;

	@InjectView(R.id.external_url_close_button)
	private ImageView externalUrlCloseButton;

	@InjectView(R.id.edit_view)
	private View editView;

	@Inject
	BlogWebService blogWebService;
	
	@Inject
	private ContactsWebService contactsWebService;

	@Inject
	private UserService userService;
	
	@Inject
	ImageVideoService imageVideoService;
	
	@Inject
	NotificationService notificationService;

	/**
	 * Post being edited; set only when the intent carries EXTRA_BLOG_FEED, so it stays null when
	 * creating a post.
	 */
	BlogFeed blogFeed;

	/**
	 * Visibility sent with create or edit: FRIENDS by default, read from the feed in edit mode,
	 * and replaced by the share dialog; its resId supplies the share button label.
	 */
	Security security;

	/**
	 * Taken from the feed in edit mode, or from the createPost response for a new post; finish
	 * puts it in the result, so it can still be null if a new post's screen closes before that
	 * response.
	 */
	Long blogPk;

	boolean active = true;
	/**
	 * Set once in onCreate; it picks the menu label (update or post) and the edit or create branch
	 * on submit.
	 */
	boolean editing = false;
	/**
	 * Preview sent with the post; filled by a preview response or from the edited feed, and set to
	 * null by the close button so nothing is sent.
	 */
	ExternalUrlPreview externalUrlPreview;
	/**
	 * URL of the last preview request; afterTextChanged skips a URL equal to it, so typing more
	 * spaces after the same link does not request it again, and an error resets it to allow a
	 * retry.
	 */
	String previewRequestUrl;

	Map<String, String> mentions = new HashMap<String, String>();
	
	/**
	 * Created in onCreate, filled with the gallery's media views on submit and handed to
	 * createPost.
	 */
	ExtraParams uploadQueue;
	

	/**
	 * Convert BlogFeed into spannable text to highlight the mention in the textView
	 * @param blogFeed
	 */
	
	private SpannableString highlightMentions(BlogFeed blogFeed) {
		// Returns an empty SpannableString when the feed or its text is null. Example: text "Hi
		// [@a12]" with a tagged user "Ann" matched to that marker becomes "Hi @Ann", with "@Ann"
		// coloured.
		SpannableString string = new SpannableString("");
		if (blogFeed != null) {
			String text = blogFeed.getText();
			if (text != null) {
				List<TaggedUser> taggedSipUsers = blogFeed.getTaggedSips();
				if (taggedSipUsers != null && taggedSipUsers.size() > 0) {
					// Matches "[@", one word character, one or more digits and "]"; for "[@a12]",
					// \w takes "a" and \d+ takes "12".
					String regex = "\\[@\\w\\d+]";
					Pattern pattern = Pattern.compile(regex);
					Matcher mather = pattern.matcher(text);
					List<String> sips = new ArrayList<String>();
					while (mather.find()) {
						sips.add(mather.group());
					}
					// The helper pairs each found marker with a TaggedUser; only pairs in the
					// returned map are replaced below.
					Map<String, TaggedUser> mappedTaggedUsers = CommentPostActivity.findTaggedUsers(sips, taggedSipUsers);
					for (Entry<String, TaggedUser> entry2 : mappedTaggedUsers.entrySet()) {
						String sip = entry2.getKey();
						TaggedUser user = entry2.getValue();
						String old = "@" + user.getDisplayName();
						// String.replace swaps every occurrence of the marker, not just the first.
						text = text.replace(sip, old);
					}
					string = new SpannableString(text);
					// indexOf finds only the first occurrence, so a name that appears twice is
					// coloured once; names not found in the text are skipped.
					for (TaggedUser taggedSip : taggedSipUsers) {
						String sip = "@" + taggedSip.getDisplayName();
						int startIndex = text.indexOf(sip);
						if (startIndex < 0) {
							continue;
						}
						int start = text.indexOf(sip);
						int end = start + sip.length();
						string.setSpan(
								new ForegroundColorSpan(textEdit
										.getCurrentTextColor()), startIndex,
										end, 0);
					}
				} else {
					string = new SpannableString(text);
				}
			}
		}
		return string;
	}
	
	/**
	 * Upload the remaining images of the post one by one, then the featured video
	 * @param blogPk
	 * @param list
	 */
	
	final void uploadMedia(final Long blogPk, final LinkedList<String> list) {                                
		// Progress counts come from how many paths are left. Example: 3 selected and 3 in the list
		// gives "0 of 3"; after one response the list holds 2, so "1 of 3".
		final int total = mediaGallery.countSelected();
		final int index = total - list.size();
		uploadCounter.setText(index + " " + getString(R.string.of) + " " + total);
		/*-------------------show in notification ----------------------*/
		NotificationService not = notificationService;
		Intent notificationIntent = new Intent(not.context, WritePostActivity.class);
		// The upload notification is always posted under the same id; showUploadComplete reuses it
		// and the tick click cancels it, so all three act on one notification.
		not.getUploadNotification().setProgress(total, index, false);
		not.getUploadNotification().setContentText(index + " " + not.context.getString(R.string.of) + " " + total);
		not.notificationManager.notify(19833903, not.getUploadNotification().build());
		
		/*------------------------------------------------------------*/
		if (!list.isEmpty()) {
			// Paths are taken from the end of the list and removed, so files go up in reverse list
			// order, and the list shrinks by one per call.
			String path = list.getLast();
			list.removeLast();
			Uri.Builder builder = Uri.parse("https://api.service.example/rvil/api/v3/blogs/" + blogPk + "/images")
					.buildUpon();
			List<PostParameter> params = new ArrayList<PostParameter>();
			params.add(new PostParameter("blog_pk", String.valueOf(blogPk)));
			params.add(new PostParameter("file", new File(path)));
			String url = builder.build().toString();
			AppLog.log("uploadPostImage url", url);
			AppLog.log("uploadPostImage", "params = " + params);
			// Any cached response under this URL is dropped before queueing; the same step comes
			// before each request this file builds itself.
			blogWebService.requestQueue.getCache().remove(url);
			MultipartPostRequest<BlogMedia> request = new MultipartPostRequest<BlogMedia>(url, BlogMedia.class, params, 
					new Listener<BlogMedia>() {
				@Override
				public void onResponse(BlogMedia response) {
					uploadProgress.setProgress(index + 1);
					// The next upload starts only from this callback, so one image request is in
					// flight at a time; each call returns right after queueing, so the stack does
					// not grow.
					uploadMedia(blogPk, list);
					
					AppLog.log(tag, "uploadPostImage response = " + response);
				}
			}, 
			new ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					AppLog.logError(tag, "VolleyError", error);
					// A failed image does not end the chain: the rest still go, then the video.
					uploadMedia(blogPk, list);
				}
			});
			blogWebService.requestQueue.add(request);
		} else {
				// Runs once the image list is empty: uploads the featured video if there is one,
				// otherwise closes at once.
				if (mediaGallery.hasFeatured()) {
					uploadCounter.setText("");
					uploadText.setText(R.string.uploading_video);
					uploadSpinner.setVisibility(View.VISIBLE);
					uploadTick.setVisibility(View.GONE);
					String path = mediaGallery.getFeaturedUrl();
					
					Uri.Builder builder = Uri.parse("https://api.service.example/rvil/api/v3/blogs/" + blogPk + "/videos")
							.buildUpon();
					List<PostParameter> params = new ArrayList<PostParameter>();
					params.add(new PostParameter("blog_pk", String.valueOf(blogPk)));
					params.add(new PostParameter("file", new File(path)));
					String url = builder.build().toString();
					AppLog.log("uploadPostVideo url", url);
					AppLog.log("uploadPostVideo", "params = " + params);
					blogWebService.requestQueue.getCache().remove(url);
					MultipartPostRequest<BlogMedia> request = new MultipartPostRequest<BlogMedia>(url, BlogMedia.class, params, new Listener<BlogMedia>() {
						@Override
						public void onResponse(BlogMedia response) {
							AppLog.log(tag, "uploadPostVideo response = " + response);
							uploadText.setText(R.string.images_video_upload_success);
							// Sets the bar to its maximum so it reads as full, whatever image
							// count it was set for.
							uploadProgress.setProgress(uploadProgress.getMax());
							
							showUploadComplete();
						}
					}, new ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// A failed video still ends in showUploadComplete, so the screen
							// closes either way.
							uploadText.setText(R.string.upload_video_failed);
							uploadSpinner.setVisibility(View.GONE);
							uploadTick.setVisibility(View.VISIBLE);
							
							AppLog.logError(tag, "VolleyError", error);
							showUploadComplete();
						}
					});
					blogWebService.requestQueue.add(request);
				} else {
					uploadText.setText(R.string.upload);
					showUploadComplete();
				}
		}
	}
	
	
	/**
	 * Mark the upload as complete in the notification and close the screen
	 */
	final void showUploadComplete() {
		NotificationService not = notificationService;
		// setProgress(0, 0, false) removes the progress bar from the notification, leaving only
		// the completion text and icon.
		not.getUploadNotification().setContentText("Upload complete").setSmallIcon(android.R.drawable.stat_sys_upload_done).
		setProgress(0, 0, false);
		
		not.notificationManager.notify(19833903, not.getUploadNotification().build());
		
		uploadSpinner.setVisibility(View.GONE);
		uploadTick.setVisibility(View.VISIBLE);
		// The screen closes right after, while the notification stays until it is dismissed.
		finish();
	};

	@Override
	public void finish() {
		// Every close, including after upload or create, reports blogPk to the caller with result
		// code 5.
		Intent i = new Intent();
		i.putExtra("blogPk", blogPk);
		setResult(5, i);
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result for one of the three handled request codes adds the returned
		// media path to the gallery.
		if (resultCode == Activity.RESULT_OK && (requestCode == 100
				|| requestCode == 101 || requestCode == 102)) {
			String path = imageVideoService.getImagePathFromResult(resultCode, data);
			mediaGallery.addUrl(path);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//editing
		if (getIntent().hasExtra("EXTRA_BLOG_FEED")) {
            editing = true;

            blogFeed = (BlogFeed) getIntent().getSerializableExtra("EXTRA_BLOG_FEED");
            blogPk = blogFeed.getBlogPk();

            // Prefilling mentions lets tags the user leaves untouched be turned back into "[@sip]"
            // markers on submit.
            List<TaggedUser> taggedUsers = blogFeed.getTaggedSips();
            if (taggedUsers != null) {
                for (TaggedUser taggedSip : taggedUsers) {
                    String key = "@" + taggedSip.getDisplayName();
                    String sip = taggedSip.getSip();
                    mentions.put(key, sip);
                }
            }

            AppLog.log(tag, "blogFeed = " + blogFeed);

            BlogFeed post = blogFeed;

            AppLog.log("EXTRA_BLOG_FEED", String.valueOf(post));

            titleEdit.setText(post.getTitle());
            SpannableString string = highlightMentions(post);
            // The highlighted text is set after the mentions map is filled, so the shown "@Name"
            // strings match its keys.
            textEdit.setText(string, TextView.BufferType.NORMAL);
            textEdit.setMovementMethod(LinkMovementMethod.getInstance());
            textEdit.setHighlightColor(Color.TRANSPARENT);

            // A missing security value falls back to FRIENDS; otherwise the upper-cased string
            // must name a Security constant, or Enum.valueOf throws IllegalArgumentException.
            if (blogFeed.getSecurity() == null) {
                security = Security.FRIENDS;
            }
            else {
                security = Security.valueOf(blogFeed.getSecurity().toUpperCase(Locale.ROOT));
            }
            
            AppLog.log(tag, "blogFeed.getAllMedias() = " + blogFeed.getAllMedias());
            
			mediaGallery.setMedia(post.getAllMedias());
			setScreenTitle(getString(R.string.editPost));
		} else {
			setScreenTitle(getString(R.string.writePost));
			security = Security.FRIENDS;
		}

		//for delete locally in mode TRASH
		mediaGallery.setMode(Mode.TRASH);
		// The preview view starts hidden; afterTextChanged looks for links only while it is not
		// visible.
		externalUrlView.setVisibility(View.GONE);
		
		uploadQueue = new ExtraParams();

		editView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppLog.log(tag, "editView clicked");
				textEdit.requestFocus();
			}
		});
		
		// The three dialog choices start photo capture, video capture or the media picker; the
		// result comes back through onActivityResult.
		photoButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String[] choices = { getString(R.string.blog_write_post_take_photo_photo),
						getString(R.string.blog_write_post_take_photo_video),
						getString(R.string.blog_write_post_take_photo_choose) };
				AlertDialog.Builder builder = new AlertDialog.Builder(WritePostActivity.this);
				builder.setItems(choices, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							imageVideoService.startImageCapture(WritePostActivity.this);
							break;
						case 1:
							imageVideoService.startVideoCapture(WritePostActivity.this);
							break;
						case 2:
							imageVideoService.startMediaPicker(WritePostActivity.this);
							break;

						default:
							break;
						}
						dialog.cancel();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});

		// Label matches the starting security value before any dialog choice.
		shareButtonText.setText(getString(security.getResId()));
		shareButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final String[] choices = { getString(R.string.blog_write_post_share_friends),
						getString(R.string.blog_write_post_share_private),
						getString(R.string.blog_write_post_share_public) };
				AlertDialog.Builder builder = new AlertDialog.Builder(WritePostActivity.this);
				builder.setItems(choices, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						shareButtonText.setText(choices[which]);
						// Indices follow the order of choices: 0 friends, 1 private, 2 public.
						switch (which) {
						case 0:
							security = Security.FRIENDS;
							break;
						case 1:
							security = Security.PRIVATE;
							break;
						case 2:
							security = Security.PUBLIC;
							break;
						default:
							break;
						}
						dialog.cancel();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();

			}
		});

		// Tapping the tick hides the upload panel and removes the upload notification, if a
		// notification manager exists.
		uploadTick.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				uploadLayout.setVisibility(View.GONE);
				NotificationService not = notificationService;
				if (not.notificationManager != null)
					not.notificationManager.cancel(19833903);
			}
		});

		externalUrlCloseButton.setVisibility(View.VISIBLE);
		// Closing clears the preview so it is not sent and hides the view, which lets link
		// detection run again; previewRequestUrl is kept, so the same link is not fetched again.
		externalUrlCloseButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				externalUrlPreview = null;
				externalUrlView.setVisibility(View.GONE);
			}
		});

		mediaGallery.listener = new StatusCallback() {
			
			@Override
			public void onProgress(int progress) {
				// A progress value of 3 from the gallery shows the video-and-images restriction
				// toast; other values do nothing.
				if (progress == 3) {
					CommonUtils.showLongToast(WritePostActivity.this, getString(R.string.error_post_restriction_video_images));
				}
			}
			
			@Override
			public void onMessage(final String id) {
				// The gallery passes the tag of the item to delete; it is removed only after the
				// user confirms, and any failure is logged.
				new AlertDialog.Builder(WritePostActivity.this).setTitle(getString(R.string.delete_confirmation)).setMessage(getString(R.string.ask_delete)).setIcon(android.R.drawable.ic_dialog_info).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							mediaGallery.removeByTag(id);
						} catch (Exception e) {
							AppLog.logError(tag, "error", e);
						}
					}
				}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						dialog.dismiss();
					}
				}).show();
				
			}
			
			@Override
			public void onFinish() {
				
			}
			
			@Override
			public void onCancel() {
				
			}
		};
		
		

		// Mention autocomplete is set up only when the contact list arrives non-empty; a failure
		// is only logged, and plain typing still works.
		contactsWebService.getUserContacts(new Listener<ContactData>() {
			@Override
			public void onResponse(ContactData contactData) {
				if(contactData != null) {
					List<Contact> contacts = contactData.getContacts();
					if(contacts != null && contacts.size() > 0) {
						// With threshold 1, suggestions appear after one character following '@'.
						textEdit.setThreshold(1);
						textEdit.setTokenizer(new MultiAutoCompleteTextView.Tokenizer() {
					        // Scans back from the cursor to the nearest '@' and starts the token
					        // just after it. Example: "hi @An" with the cursor at 6 stops at index
					        // 4, so the token is "An".
					        public int findTokenStart(CharSequence text, int cursor) {
					            int i = cursor;

					            while (i > 0 && text.charAt(i - 1) != '@') {
					                i--;
					            }
					            // When the scan reached the start without an '@', the token start
					            // is reset to the cursor, giving an empty token and no
					            // suggestions.
					            if (i > 0 && text.charAt(i - 1) == '@') {}
					            else {
					                // There is no '@' before cursor
					                i = cursor;
					            }

					            return i;
					        }

					        // The token ends at the first space at or after the cursor, or at the
					        // end of the text.
					        public int findTokenEnd(CharSequence text, int cursor) {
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

					        // The returned text ends with an added space after the chosen
					        // suggestion; for Spanned input the spans are copied onto the new
					        // string so formatting is kept.
					        public CharSequence terminateToken(CharSequence text) {
					            int i = text.length();

					            while (i > 0 && text.charAt(i - 1) == ' ') {
					               i--;
					            }

					            if (i > 0 && text.charAt(i - 1) == ' ') {
					                return text;
					            } else {
					                if (text instanceof Spanned) {
					                    SpannableString sp = new SpannableString(text + " ");
					                    TextUtils.copySpansFrom((Spanned) text, 0, text.length(),
					                            Object.class, sp, 0);
					                    return sp;
					                } else {
					                    return text + " ";
					                }
					            }
					       }
					   });
						final MentionSuggestionsAdapter adapter = new MentionSuggestionsAdapter(WritePostActivity.this, contacts);
						textEdit.setAdapter(adapter);	
						textEdit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							
							@Override
							public void onItemClick(AdapterView<?> arg0, View arg1, int position,
									long id) {
								Contact contact = adapter.getItem(position);
								// Stores the same "@Display" form the submit step searches for, so
								// this name becomes "[@sip]" when posted.
								String name = "@" + contact.getDisplay();
								String sip = contact.getSip();
								mentions.put(name, sip);
								Log.e(tag, contact.toString() + " " + sip);
							}
						});
					}
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e(tag, "error", error);
			}
		}, true);
		

		// In edit mode the stored preview is kept as the value to send, so an edit resends it
		// unless the close button clears it.
		if (editing) {
			externalUrlPreview = blogFeed.getExternalUrlPreview();
			externalUrlView.bind(blogFeed.getExternalUrlPreview());
		}

		textEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				final String text = s.toString();
				// Link detection runs only after a word is finished (text ends in a space or
				// newline), the text is non-empty and no preview is shown.
				if (!TextUtils.isEmpty(text) && externalUrlView.getVisibility() != View.VISIBLE && (text.endsWith(" ") || text.endsWith("\n"))) {
					Pattern pattern = android.util.Patterns.WEB_URL;
					String url = null;
					// Scanner splits on whitespace; the last token that fully matches WEB_URL
					// wins. Example: "see a.com and b.org " gives "b.org".
					Scanner scanner = new Scanner(text);
					while (scanner.hasNext()) {
						if (scanner.hasNext(pattern)) {
							url = scanner.next(pattern);
						} else {
							scanner.next();
						}
					}
					
					if (!TextUtils.isEmpty(url) && !url.equals(previewRequestUrl)) {
						previewRequestUrl = url;
						
						showProgress();
						Uri.Builder builder = Uri.parse("https://api.service.example/rvil/api/v3/url-previews").buildUpon();
						// appendQueryParameter encodes the found URL as the query value.
						builder.appendQueryParameter("url", url);
						String previewUrl = builder.build().toString();
						AppLog.log("getExternalUrlPreview url", previewUrl);
						blogWebService.requestQueue.getCache().remove(previewUrl);
						JacksonRequest<ExternalUrlPreview> request = new JacksonRequest<ExternalUrlPreview>(previewUrl, ExternalUrlPreview.class, new Listener<ExternalUrlPreview>() {
									@Override
									public void onResponse(ExternalUrlPreview response) {
										hideProgress();
										// A successful preview is stored for sending and shown;
										// the visible view then blocks further detection until it
										// is closed.
										externalUrlPreview = response;
					                    externalUrlView.bind(externalUrlPreview);
				                        externalUrlView.setVisibility(View.VISIBLE);
									}
								}, new ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) {
										hideProgress();
										// Clearing the last URL lets the next trailing space
										// request the same link again.
										previewRequestUrl = null;
										AppLog.logError(tag, "VolleyError", error);
									}
								}, true);
						blogWebService.requestQueue.add(request);
					}
				}
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// The single action reads "update" in edit mode and "post" otherwise.
		final MenuItem item = menu.add(editing ? R.string.update : R.string.post);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem v) {
				
				AppLog.log(tag, "horizontalGalleryView.getMediaToUploadCount() = " + mediaGallery.countLoaded());
				
				
				final String text = textEdit.getText().toString();
				// A post needs text or at least one unhidden media item; otherwise only a toast is
				// shown and nothing is sent.
				if (TextUtils.isEmpty(text) && mediaGallery.countUnhidden() <= 0) {
					CommonUtils.showLongToast(WritePostActivity.this, getString(R.string.empty_content_post));
				} else {

					// The action stays disabled until a response or error arrives, where it is
					// enabled again.
					item.setEnabled(false);
					showProgress();

					String temp = text;
                    if (mentions != null) {
                        // Each "@Name" becomes "[@sip]", the same form highlightMentions parses.
                        // For example, "@Ann" with sip "a12" becomes "[@a12]". Longer names
                        // are replaced first.
                        for (Entry<String, String> entry : CommonUtils.longestKeysFirst(mentions)) {
                            String name = entry.getKey();
                            String sip = entry.getValue();
                            temp = temp.replace(name, "[@" + sip + "]");
                        }
                    }
                    final String messagePost = temp;
                    
					// Items are appended on each submit.
					uploadQueue.items.addAll(mediaGallery.getMediaViews());
					
					if (editing) {
						blogWebService.editBlog(blogFeed.getBlogPk(), titleEdit.getText().toString(), messagePost, externalUrlPreview, security,
								new Listener<GenericJsonEntity>() {
							@Override
							public void onResponse(GenericJsonEntity response) {
								AppLog.log("updatePost", "response = " + response);
								item.setEnabled(true);
								hideProgress();
								// A failed or empty edit response leaves the screen open with the
								// action enabled again.
								if (response != null && response.isSuccess()) {
									
									final long postBlogPk = blogFeed.getBlogPk();
									
									// After a successful edit, each item already on the server
									// (a remote URL) that was removed here gets a delete request
									// to its image URL by pk. The responses are only logged.
									for (BlogMediaView itemView : mediaGallery.getMediaViews()) {
										if (itemView.isRemoteUrl() && itemView.disabled) {
											final String tag = itemView.media.getPk();
											
											String url = Uri.parse("https://api.service.example/rvil/api/v3/blogs/" + postBlogPk + "/images/" + tag).buildUpon()
													.build().toString();
											blogWebService.requestQueue.getCache().remove(url);
											JsonEntityRequest<GenericJsonEntity> request = new JsonEntityRequest<GenericJsonEntity>(url, GenericJsonEntity.class, new Listener<GenericJsonEntity>() {
												@Override
												public void onResponse(GenericJsonEntity response) {
													AppLog.debug(WritePostActivity.tag, "response = " + response);
												}
											}, new ErrorListener() {
												@Override
												public void onErrorResponse(VolleyError error) {
													AppLog.logException(WritePostActivity.tag, error);
												}
											});
											blogWebService.requestQueue.add(request);
										}
									}
									
									// Local media still to send; when there is any, the upload
									// panel is shown and the chain starts, otherwise the screen
									// closes at once.
									int totalPendingUpload = mediaGallery.countLoaded(); 
									
									if (totalPendingUpload > 0) {
										uploadLayout.setVisibility(View.VISIBLE);
										uploadText.setText(R.string.uploading_images);
										uploadSpinner.setVisibility(View.VISIBLE);
										uploadTick.setVisibility(View.GONE);
										
										uploadProgress.setMax(totalPendingUpload);
										uploadProgress.setProgress(0); 
										
										// This list is consumed by uploadMedia, which removes one
										// path per call.
										LinkedList<String> urls = mediaGallery.getSelectedUrls();

										
										// In edit mode the blogPk field holds the feed's pk, so
										// uploads go to the edited post.
										uploadMedia(blogPk, urls);
									} else {
										finish();
									}
								}
							}
						}, new ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								AppLog.logError(tag, "VolleyError", error);
								item.setEnabled(true);
								hideProgress();
							}
						});
					} else {
						//create
						blogWebService.createPost(titleEdit.getText().toString(), messagePost, mediaGallery.getMediaViews(), externalUrlPreview, security,
								uploadQueue, 
								new Listener<BlogPostResponse>() {
							@Override
							public void onResponse(BlogPostResponse response) {
								AppLog.log("createPost Test", "response = " + response);
								item.setEnabled(true);
								hideProgress();
								// Only a non-null response stores the new pk and closes; otherwise
								// the screen stays open with the action enabled.
								if (response != null) {
									blogPk = response.getBlogPk();
									finish();
								}
							}
						}, new ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								AppLog.logError(tag, "VolleyError", error);
								item.setEnabled(true);
								hideProgress();
							}
						});

					}

				}
				// Returning false leaves the click unconsumed, so the activity's normal menu
				// handling still runs.
				return false;
			}
		});
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Hides the soft keyboard tied to the title field whenever the screen pauses.
		CommonUtils.hideKeyboard(this, titleEdit);
	}

	/**
	 * Focuses the body field, the same effect as clicking editView.
	 */
	public void textRequestFocus(View view) {
		textEdit.requestFocus();
	}
}
