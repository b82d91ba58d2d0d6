package com.lorrevex.aisteps.ui.common.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.google.inject.Inject;
import com.lorrevex.aisteps.db.entity.messages.ChatMessage;
import com.lorrevex.aisteps.rest.AvatarService;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppLog;
import unnamed.CustomListAdapter;
import unnamed.ItemView;
import unnamed.ListItem;
import unnamed.ListObserver;

/**
 * Scrolling list of item views driven by a CustomListAdapter. The owner sets adapter and adds
 * dataSetObserver to the adapter's observers; every change of the adapter then builds, replaces or
 * removes the row at the same position. Rows are built by createView and placed by bindView.
 * Subclasses fill their injected fields (avatarService) in initialize.
 */
public abstract class CustomListView extends ScrollView
{
    public static final String TAG = CustomListView.class.getName();

    /** The adapter whose items are shown. */
    public CustomListAdapter<? extends ChatMessage> adapter;

    /** Row views in list order. */
    protected List<ItemView> items;

    /** Observer to register with the adapter. */
    public ListObserver dataSetObserver;

    @Inject
    protected AvatarService avatarService;

    private LinearLayout container;

    public CustomListView(Context context)
    {
        super(context);
        initialize(context);
    }

    public CustomListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialize(context);
    }

    public CustomListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initialize(context);
    }

    protected void initialize(Context context)
    {
        items = new ArrayList<ItemView>();
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        addView(container, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        dataSetObserver = new RowObserver();
    }

    /**
     * Builds the row for the adapter item at position.
     */
    public abstract ItemView createView(int position);

    /**
     * Places a row built by createView at position.
     */
    protected void bindView(ItemView itemView, int position)
    {
        int index = Math.min(Math.max(position, 0), items.size());
        items.add(index, itemView);
        container.addView(itemView.itemView, index, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // A row added at the end is the newest one: bring it into sight.
        if (index == items.size() - 1)
        {
            post(new ScrollDown());
        }
    }

    private final class ScrollDown implements Runnable
    {
        @Override
        public void run()
        {
            fullScroll(FOCUS_DOWN);
        }
    }

    /**
     * Keeps the rows in step with the adapter.
     */
    private final class RowObserver implements ListObserver<ListItem>
    {
        @Override
        public void onItemUpdated(ListItem item, int position)
        {
            if (position >= 0 && position < items.size())
            {
                items.get(position).setItem(item);
            }
        }

        @Override
        public void onItemAdded(ListItem item, int position)
        {
            AppLog.debug(TAG, "onItemAdded position = " + position + " rows = " + items.size());
            bindView(createView(position), position);
        }

        @Override
        public void onItemRemoved(int position)
        {
            if (position >= 0 && position < items.size())
            {
                items.remove(position);
                container.removeViewAt(position);
            }
        }

        @Override
        public void onListCleared()
        {
            items.clear();
            container.removeAllViews();
        }
    }
}
