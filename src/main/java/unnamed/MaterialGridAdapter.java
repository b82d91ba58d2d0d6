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

/**
 * Implementation of UI adapter for materials.
 *
 */
public final class MaterialGridAdapter extends ArrayAdapter<Material> {

    // Application context
    private Context context;
    // Layout id
    private int layoutResId;

    /**
     * Instantiate adapter.
     *
     * @param context
     * @param resource
     * @param objects
     */
    public MaterialGridAdapter(Context context, int resource, List<Material> objects) {
        super(context, resource, objects);
        // set field values
        this.context = context;
        // This one layout is inflated for every cell. The image and video grids pass different
        // layouts.
        layoutResId = resource;
    }

    /**
     * Adds list of materials to the adapter.
     *
     * @param materials
     */
    public void addMaterials(List<Material> materials) {
        // Items are added one by one. ArrayAdapter notifies the grid on each add unless
        // notify-on-change is turned off.
        for (Material material : materials) {
            // add material
            add(material);
        }
    }

    /**
     * Construct UI shown for materials grid.
     */
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View view = convertView;
        MaterialGridViewHolder holder;

        // check if view is null
        if (view == null) {
            // New cells are inflated here. A recycled convertView reuses the holder stored in its
            // tag.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(layoutResId, parent, false);
            // update view holder
            holder = new MaterialGridViewHolder();
            holder.view = view;
            // Both cell layouts must contain std_images_item_image, because the thumbnail is
            // looked up by this id.
            holder.thumbnailView = (ImageView) view.findViewById(R.id.std_images_item_image);
            view.setTag(holder);
        } else {
            // get view holder for view
            holder = (MaterialGridViewHolder) view.getTag();
        }

        // get material item
        final Material item = getItem(position);
        if (item != null) {
            // The square thumbnail is used here, while the click listeners use the full link.
            String thumbnailPath = item.getSquareThumbnail();
            // set thumbnail image
            ImageLoader.getInstance().displayImage(thumbnailPath, holder.thumbnailView);
        }

        return view;
    }
}
