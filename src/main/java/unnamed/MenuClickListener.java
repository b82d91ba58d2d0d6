/*
 * Handles a choice in the post options dialog by mapping the chosen index to an action-listener
 * call, then dismisses the dialog whatever was chosen.
 */
package unnamed;

import android.content.DialogInterface;

import com.lorrevex.aisteps.rest.entity.blog.BlogFeed;
import com.lorrevex.aisteps.ui.blog.AiShareFragment;

final class MenuClickListener implements DialogInterface.OnClickListener {
    final BlogFeedAdapter adapter;
    final int position;
    final BlogFeed feed;

    MenuClickListener(BlogFeedAdapter adapter, int position, BlogFeed feed) {
        this.adapter = adapter;
        this.position = position;
        this.feed = feed;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Case numbers follow the order of the owner menus built by MoreClickListener: edit then
        // delete under USER_PROFILE, and hide, edit, delete elsewhere. An index with no case only
        // dismisses.
        if (AiShareFragment.ComesFrom.USER_PROFILE.equals(this.adapter.comesFrom)) {
            switch (which) {
                case 0:
                    this.adapter.listener.onEdit(this.position, this.feed);
                    break;
                case 1:
                    this.adapter.listener.onDelete(this.feed);
                    break;
            }
        } else {
            switch (which) {
                case 0:
                    this.adapter.listener.onHide(this.feed);
                    break;
                case 1:
                    this.adapter.listener.onEdit(this.position, this.feed);
                    break;
                case 2:
                    this.adapter.listener.onDelete(this.feed);
                    break;
            }
        }
        dialog.dismiss();
    }
}
