/*
 * List adapter for video materials. Each row binds a media player view to the material's link and
 * rectangular thumbnail and shows its title, and rows reuse a holder kept in the view's tag. Pages
 * that arrive later are appended through addMaterials.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.player.MediaPlayerView;
import com.lorrevex.aisteps.rest.entity.Material;

import java.util.List;

public final class VideosAdapter extends ArrayAdapter<Material> {

    private Context context;

    public VideosAdapter(Context context, List<Material> materials) {
        super(context, R.layout.videos_item, materials);
        this.context = context;
    }

    /**
     * Appends the materials in their given order through ArrayAdapter.add, keeping duplicates; the
     * load listener calls notifyDataSetChanged afterwards.
     */
    public final void addMaterials(List<Material> materials) {
        for (Material material : materials) {
            add(material);
        }
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        VideosViewHolder holder;

        // A row is inflated only when no recycled view is passed in; its holder is stored as the
        // tag so later reuse skips both findViewById calls.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.videos_item, parent, false);

            holder = new VideosViewHolder();
            holder.view = convertView;

            holder.player = (MediaPlayerView) convertView.findViewById(R.id.pro_videos_item);
            holder.title = (TextView) convertView.findViewById(R.id.pro_videos_item_image_text);

            convertView.setTag(holder);
        } else {
            holder = (VideosViewHolder) convertView.getTag();
        }

        Material material = getItem(position);
        // A null item leaves the recycled row showing its earlier media and title.
        if (material != null) {
            // The player is given new media on every bind, so a recycled row switches to the
            // material now at this position.
            holder.player.setMedia(material.getLink(), material.getRectThumbnail());
            holder.title.setText(material.getTitle());
        }

        return convertView;
    }
}
