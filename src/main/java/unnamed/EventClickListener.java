/*
 * Opens EventDetailsActivity for the captured feed's event, passing its event pk as the
 * EXTRA_EVENT_PK extra. getView attaches it to the event info view only for event posts, so
 * getEvent is expected to be non-null here.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.lorrevex.aisteps.rest.entity.blog.BlogFeed;
import com.lorrevex.aisteps.ui.events.EventDetailsActivity;

final class EventClickListener implements View.OnClickListener {
    final BlogFeedAdapter adapter;
    final BlogFeed feed;

    EventClickListener(BlogFeedAdapter adapter, BlogFeed feed) {
        this.adapter = adapter;
        this.feed = feed;
    }

    @Override
    public final void onClick(View view) {
        Intent eventDetails = new Intent(this.adapter.getContext(), EventDetailsActivity.class);
        eventDetails.putExtra("EXTRA_EVENT_PK", this.feed.getEvent().getEventPk());
        this.adapter.getContext().startActivity(eventDetails);
    }
}
