/*
 * List adapter for "other" materials that shows each item's title in a row. Rows reuse a view
 * holder kept in the view's tag, and pages that arrive later are appended through addMaterials.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.rest.entity.Material;

import java.util.List;

public final class OtherMaterialsAdapter extends ArrayAdapter<Material> {

    private Context context;

    public OtherMaterialsAdapter(Context context, List<Material> materials) {
        super(context, R.layout.other_item, materials);
        this.context = context;
    }

    /**
     * Appends the materials in their given order through ArrayAdapter.add, keeping duplicates as
     * separate rows; the load listener calls notifyDataSetChanged afterwards.
     */
    public final void addMaterials(List<Material> materials) {
        for (Material material : materials) {
            add(material);
        }
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        OtherMaterialsViewHolder holder;

        // A row is inflated only when no recycled view is passed in, and its holder is stored as
        // the tag so reuse skips findViewById.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.other_item, parent, false);

            holder = new OtherMaterialsViewHolder();
            holder.view = convertView;

            holder.name = (TextView) convertView.findViewById(R.id.other_item_name);

            convertView.setTag(holder);
        } else {
            holder = (OtherMaterialsViewHolder) convertView.getTag();
        }

        Material material = getItem(position);
        // A null item leaves the row's previous text, so a recycled row would keep an earlier
        // title.
        if (material != null) {
            holder.name.setText(material.getTitle());
        }

        return convertView;
    }
}
