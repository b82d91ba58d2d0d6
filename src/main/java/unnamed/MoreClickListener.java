/*
 * Shows the post options dialog for a feed. Its entries depend on whether the viewer owns the post
 * and on where the list is shown. MenuAdapter draws the entries and MenuClickListener turns the
 * chosen index into an action.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.rest.entity.blog.BlogFeed;
import com.lorrevex.aisteps.ui.blog.AiShareFragment;

final class MoreClickListener implements View.OnClickListener {
    final BlogFeed feed;
    final int position;
    final BlogFeedAdapter adapter;

    MoreClickListener(BlogFeedAdapter adapter, BlogFeed feed, int position) {
        this.adapter = adapter;
        this.feed = feed;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        String[] items;
        final AlertDialog.Builder builder = new AlertDialog.Builder(this.adapter.getContext());
        // Ownership means the feed's customer pk equals the viewer pk. Owners get edit and delete,
        // plus hide outside USER_PROFILE; everyone else gets only hide.
        if (this.feed.getCustomerPk().equals(this.adapter.viewerPk)) {
            if (AiShareFragment.ComesFrom.USER_PROFILE.equals(this.adapter.comesFrom)) {
                items = new String[]{this.adapter.context.getString(R.string.edit), this.adapter.context.getString(R.string.delete)};
            } else {
                items = new String[]{this.adapter.context.getString(R.string.hide), this.adapter.context.getString(R.string.edit), this.adapter.context.getString(R.string.delete)};
            }
        } else {
            items = new String[]{this.adapter.context.getString(R.string.hide)};
        }
        builder.setAdapter(new MenuAdapter(this.adapter, this.adapter.getContext(), items, items), new MenuClickListener(this.adapter, this.position, this.feed));
        final AlertDialog dialog = builder.create();
        // A touch outside the dialog closes it without any action.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}
