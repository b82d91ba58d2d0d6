/*
 * Adapts EventItem objects into list rows for a SliderListFragment, with a second row type for a
 * loading indicator. getItemViewType decides from the fragment's hasSlider and sliderData.hasMore
 * whether the last position is the loading row, and getView renders either that row or an item row
 * through an ItemViewHolder cached on the view's tag. Item images are loaded with Universal Image
 * Loader, and an item with no image gets a coloured tile showing its name.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.rest.entity.category.EventItem;
import com.nostra13.universalimageloader.core.ImageLoader;

public final class CategoryItemAdapter extends ItemArrayAdapter<EventItem> {
    private Context context;
    private SliderListFragment fragment;
    private int layoutResId;

    public CategoryItemAdapter(SliderListFragment fragment, int layoutId) {
        super(fragment.getActivity(), layoutId);
        this.layoutResId = layoutId;
        this.context = fragment.getActivity();
        this.fragment = fragment;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // ListView passes back only a convertView of the same view type, so each branch can reuse
        // the view it gets.
        if (getItemViewType(position) == 1) {
            if (convertView == null) {
                convertView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_item_stream_status, parent, false);
            }
            convertView.findViewById(android.R.id.progress).setVisibility(View.VISIBLE);
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(R.string.loading);
        } else {

            ItemViewHolder holder;
            // New item rows are inflated from the layout id given to the constructor and their
            // child views cached in a holder on the tag; recycled rows read the holder back.
            if (convertView == null) {
                convertView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(this.layoutResId, parent, false);
                holder = new ItemViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.category_item_icon);
                holder.title = (TextView) convertView.findViewById(R.id.category_item_title);
                holder.description = (TextView) convertView.findViewById(R.id.category_item_description);
                holder.name = (TextView) convertView.findViewById(R.id.category_item_name);
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }
            convertView.setBackgroundResource(R.drawable.slider_white_selector);
            EventItem item = getItem(position);
            // A null item leaves the row's views as the holder already has them.
            if (item != null) {
                // The preview image wins over the full image; either way the name overlay is
                // hidden, since a recycled row may still show it from an item that had no image.
                if (!TextUtils.isEmpty(item.getImagePreview())) {
                    ImageLoader.getInstance().displayImage(item.getImagePreview(), holder.icon);
                    holder.name.setVisibility(View.GONE);
                } else if (!TextUtils.isEmpty(item.getImage())) {
                    ImageLoader.getInstance().displayImage(item.getImage(), holder.icon);
                    holder.name.setVisibility(View.GONE);
                } else {
                    // Cancelling the pending load keeps an image requested for the row's previous
                    // item from arriving on top of the colour tile.
                    ImageLoader.getInstance().cancelDisplayTask(holder.icon);
                    holder.icon.setImageBitmap(null);
                    holder.icon.setBackgroundColor(CommonUtils.colorFromHex(item.getNoImageColor()));
                    holder.name.setVisibility(View.VISIBLE);
                    holder.name.setText(item.getName());
                }
                holder.title.setText(item.getTitle());
                holder.description.setText(item.getDesc(this.context));
            }
        }
        return convertView;
    }

    @Override
    public final int getViewTypeCount() {
        return 2;
    }

    // The last row is a loading row while more data can be fetched
    @Override
    public final int getItemViewType(int position) {
        int i = 1;
        // Example: with 10 items, hasSlider false and sliderData.hasMore true, iterations is 1, so
        // positions 0 to 8 are item rows (type 0) and position 9 is the loading row (type 1); when
        // hasSlider is true, sliderData is null or hasMore is false, iterations is 0 and every
        // position is an item row.
        int iterations = (this.fragment.hasSlider() || this.fragment.sliderData == null || !this.fragment.sliderData.hasMore())?0:1;
         if(position < this.getCount() - iterations){
             i = 0;
         }
        return i;
    }
}
