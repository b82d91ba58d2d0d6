/*
 * Runs when the share or update menu item is tapped: it copies the trimmed text from the edit
 * field into the draft, then either edits an existing post or sends a new share as query
 * parameters on the blog API URL. Progress is shown and the item disabled before either request,
 * and the listeners enable it again.
 */
package com.lorrevex.aisteps.ui.blog;

import android.net.Uri;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.Toast;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.rest.BlogWebService;
import com.lorrevex.aisteps.rest.entity.blog.BlogShareResponse;

import unnamed.AppLog;
import unnamed.JacksonRequest;
import unnamed.ShareDraft;

final class SharePostActivity$2
  implements MenuItem.OnMenuItemClickListener
{
  final SharePostActivity activity;
  final MenuItem menuItem;

  SharePostActivity$2(SharePostActivity activity, MenuItem menuItem)
  {
    this.activity = activity;
    this.menuItem = menuItem;
  }

  @Override
  public final boolean onMenuItemClick(MenuItem item)
  {
    this.activity.shareDraft.link = this.activity.postEditText.getText().toString().trim();
    // Because the text is trimmed first, text made only of spaces counts as empty: a toast is
    // shown, nothing is sent and the item stays enabled.
    if (TextUtils.isEmpty(this.activity.shareDraft.link))
    {
      Toast.makeText(this.activity.getApplicationContext(), R.string.please_enter_text, Toast.LENGTH_LONG).show();
    }
    else
    {
      this.activity.showProgress();
      this.menuItem.setEnabled(false);
      // isUpdate is set in onCreate when the screen was opened with existing share text.
      if (this.activity.isUpdate)
      {
        // The post pk comes from the launching intent, or 0 if that extra is absent; only the text
        // is passed along with it.
        this.activity.blogWebService.editBlog(Long.valueOf(this.activity.getIntent().getLongExtra("blogPk", 0L)), "", this.activity.shareDraft.link, null, null, new SharePostActivity$2$1(this), new SharePostActivity$2$2(this));
      }
      else
      {
        BlogWebService service = this.activity.blogWebService;
        ShareDraft draft = this.activity.shareDraft;
        SharePostActivity$2$3 responseListener = new SharePostActivity$2$3(this, this.activity);
        SharePostActivity$2$4 errorListener = new SharePostActivity$2$4(this, this.activity);
        Uri.Builder builder = Uri.parse(BlogWebService.blogApiUrl).buildUpon();
        builder.appendQueryParameter("action", draft.shareType);
        // blog_pk and customer_pk are read from the draft's text and title fields, which onCreate
        // filled with the feed's blog pk and the user id.
        builder.appendQueryParameter("blog_pk", draft.text);
        builder.appendQueryParameter("customer_pk", draft.title);
        builder.appendQueryParameter("security", draft.security.getName());
        builder.appendQueryParameter("text", draft.link);
        builder.appendQueryParameter("type", draft.profile.getValue());
        String url = builder.build().toString();
        AppLog.log("sharePost url", (Object) url);
        // drop any cached response so the share always reaches the server
        service.requestQueue.getCache().remove(url);
        JacksonRequest request = new JacksonRequest<>(url, BlogShareResponse.class, responseListener, errorListener);
        service.requestQueue.add(request);
      }
    }
    // Returning false does not consume the click, so other handling of the item can still run.
    return false;
  }
}
