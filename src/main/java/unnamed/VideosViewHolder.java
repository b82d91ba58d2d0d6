/*
 * Holds a row's root, player and title views so recycled rows skip lookups.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.lorrevex.aisteps.player.MediaPlayerView;

final class VideosViewHolder {

    View view;

    MediaPlayerView player;

    TextView title;
}
