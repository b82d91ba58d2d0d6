/*
 * Handles a tap on a whole feed row. Event posts open EventDetailsActivity with the event pk, as
 * EventClickListener does; other posts go to the action listener's onOpen with the bound position
 * and true.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.lorrevex.aisteps.rest.entity.blog.BlogFeed;
import com.lorrevex.aisteps.ui.events.EventDetailsActivity;

final class PostClickListener implements View.OnClickListener {
    final BlogFeedAdapter adapter;
    final BlogFeed feed;
    final int position;

    PostClickListener(BlogFeedAdapter adapter, BlogFeed feed, int position) {
        this.adapter = adapter;
        this.feed = feed;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        if (this.feed.isEvent()) {
            Intent eventDetails = new Intent(this.adapter.getContext(), EventDetailsActivity.class);
            eventDetails.putExtra("EXTRA_EVENT_PK", this.feed.getEvent().getEventPk());
            this.adapter.getContext().startActivity(eventDetails);
            // Returning here keeps event posts from also reaching onOpen.
            return;
        }
        this.adapter.listener.onOpen(this.position, this.feed, true);
    }
}
