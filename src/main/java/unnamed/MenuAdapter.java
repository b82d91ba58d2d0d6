/*
 * Row adapter for the post options dialog: it shows each label from items, gives the Delete entry
 * the recents_dark_red colour, and leaves the others in the layout's original text colours.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lorrevex.aisteps.R;

final class MenuAdapter extends ArrayAdapter<CharSequence> {
    /**
     * Reassigned on every getView call to the holder of the row being bound; it carries nothing
     * between calls.
     */
    MenuViewHolder holder;
    final String[] items;
    final BlogFeedAdapter adapter;

    /**
     * MoreClickListener passes the same array as objects and items, so their positions match.
     */
    MenuAdapter(BlogFeedAdapter adapter, Context context, CharSequence[] objects, String[] items) {
        super(context, R.layout.blog_post_menu_item, objects);
        this.adapter = adapter;
        this.items = items;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.blog_post_menu_item, null);
            this.holder = new MenuViewHolder(this);
            this.holder.title = (TextView) convertView.findViewById(R.id.title);
            // The original colour list is saved in the tag, so a recycled row that last showed
            // Delete can go back to it.
            this.holder.title.setTag(this.holder.title.getTextColors());
            convertView.setTag(this.holder);
        } else {
            this.holder = (MenuViewHolder) convertView.getTag();
        }
        // The colour is chosen by comparing the label with R.string.delete, each time a row is bound.
        if (this.items[position].equals(getContext().getString(R.string.delete))) {
            this.holder.title.setTextColor(getContext().getResources().getColor(R.color.recents_dark_red));
        } else {
            this.holder.title.setTextColor((ColorStateList) this.holder.title.getTag());
        }
        this.holder.title.setText(this.items[position]);
        return convertView;
    }
}
