/*
 * Grid adapter for image materials. Each cell shows the material's square thumbnail through the
 * shared Universal Image Loader instance, and recycled cells reuse a holder kept in the view's
 * tag.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.rest.entity.Material;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public final class ProImagesAdapter extends ArrayAdapter<Material> {

    private Context context;

    public ProImagesAdapter(Context context, List<Material> materials) {
        super(context, R.layout.pro_images_item, materials);
        this.context = context;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ProImagesViewHolder holder;

        // A cell is inflated only when no recycled view is passed in; its holder is stored as the
        // tag so later reuse skips findViewById.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.pro_images_item, parent, false);

            holder = new ProImagesViewHolder();
            holder.view = convertView;

            holder.thumbnail = (ImageView) convertView.findViewById(R.id.pro_images_item_image);

            convertView.setTag(holder);
        } else {
            holder = (ProImagesViewHolder) convertView.getTag();
        }

        Material material = getItem(position);
        // A null item leaves whatever image the recycled cell last showed.
        if (material != null) {
            String thumbnail = material.getSquareThumbnail();
            // Loads the image asynchronously and sets it on the cell's image view when it is
            // ready.
            ImageLoader.getInstance().displayImage(thumbnail, holder.thumbnail);
        }

        return convertView;
    }
}
