package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.google.inject.Inject;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.prefs.ApplicationPreferences;
import com.lorrevex.aisteps.recents.RecentCallEvent;
import com.lorrevex.aisteps.recents.RecentEvent;
import com.lorrevex.aisteps.rest.DisplayNameService;
import com.lorrevex.aisteps.rest.entity.ContactDisplayNameResponse;
import com.lorrevex.aisteps.sip.conference.ConferenceService;

import java.sql.SQLException;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import roboguice.RoboGuice;

/**
 * ArrayAdapter of recent events. Each row shows the start time, the resolved name and the event
 * type, with failed calls in dark red.
 */
public class RecentEventAdapter<T extends RecentEvent, C extends RecentEventItem<T>> extends ArrayAdapter<C> {
    @Inject
    private DisplayNameService displayNameService;

    @Inject
    private ConferenceService conferenceService;

    private LayoutInflater inflater;
    private Context context;
    static final String TAG = RecentEventAdapter.class.getName();

    private final DateTimeFormatter timeFormatter;

    public RecentEventAdapter(Context context) {
        super(context, R.layout.recentevent_list_item);
        
        // Day/month and 24-hour time. For example, 7 March at 14:05 shows as "07/03 14:05".
        this.timeFormatter = DateTimeFormat.forPattern("dd/MM HH:mm");
        this.context = context;
        // Injection needs the context and must happen before any getView uses displayNameService.
        RoboGuice.injectMembers(context, this);
        this.inflater = LayoutInflater.from(context);
    }

    /** Binds the name to the text view
     * override this method so that it uses the proper visual concept.
     *
     * @param name name resolved from the phone number, the local store or the name service
     * @param titleTextView the text view to bind the name to
     * @param position position in list if you need it
     */
    protected void bindName(String name, TextView titleTextView, int position) {
        titleTextView.setText(name);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final RecentEventItem recentEventItem = getItem(position);
        final RecentEvent recentEvent = recentEventItem.getRecentEvent();
        final RecentEventViewHolder viewHolder;

        View newConvertView = convertView;
        //if the convertView is a RecentCallEvent and if isKO doesn't match the one of the actual item,
        //we need to get a new view to apply the red color.
        if (newConvertView != null && (isSuccessfulCall(((RecentEventViewHolder)newConvertView.getTag()).item.getRecentEvent()) != isSuccessfulCall(recentEvent)
                || (((RecentEventViewHolder)newConvertView.getTag()).item.getRecentEvent() instanceof RecentCallEvent) != (recentEvent instanceof RecentCallEvent))) {
            newConvertView = null;
        }
        
        if (newConvertView == null) {
            newConvertView = inflater.inflate(R.layout.recentevent_list_item, parent, false);

            viewHolder = new RecentEventViewHolder(this);
            viewHolder.titleView = (TextView)newConvertView.findViewById(R.id.calllog_item_title);
            viewHolder.callTypeView = (TextView)newConvertView.findViewById(R.id.calllog_item_calltype);
            viewHolder.timeView = (TextView)newConvertView.findViewById(R.id.calllog_item_time);
            // item is set only when a row is inflated. It stays accurate for the success check
            // because a row is reused only when that status matches.
            viewHolder.item = recentEventItem;
            newConvertView.setTag(viewHolder);
        }
        else {
            viewHolder = (RecentEventViewHolder)newConvertView.getTag();
        }
        
        // The offset is in whole hours, so 2 gives UTC+02:00. Joda rejects values outside -23 to
        // 23.
        DateTimeZone tzOffset = DateTimeZone.forOffsetHours(ApplicationPreferences.getTimeZoneOffset());
        //currently only showing start time
        DateTime dateTime = new DateTime(recentEvent.getStartTime().getTime(), tzOffset);
        viewHolder.timeView.setText(timeFormatter.print(dateTime));
        String sipId = recentEvent.getSipId();
        final TextView titleView = viewHolder.titleView;
        titleView.setTag(sipId);

        try {
            // A sipId that parses as a phone number is shown as that number. Otherwise the name
            // comes from the local store, then from the name service.
            PhoneNumber number = new PhoneNumber(sipId);
            bindName(number.toString(), titleView, position);
            AppLog.debug(TAG, "resolveContactName() conf  is a phoneNumber " + number.toString());
        } catch (NumberFormatException ex) {
            String contactName = null;
            try {
                contactName = displayNameService.getLocalDisplayName(sipId);
            } catch (SQLException e) {
                AppLog.error(TAG, "setContactNameBySipIdToTextView  sipId = "+ sipId, e);
            }
            
            if (!TextUtils.isEmpty(contactName)) {
                bindName(contactName, titleView, position);
                AppLog.debug(TAG, "resolveContactName() is a contactName from db not null contactName = " + contactName);

            } else {
                // Only fetch name from rest if this is not a conference (id)
                if (!ConferenceService.isConferenceId(sipId)) {
                    displayNameService.getContactNameFromRest(sipId,

                        new Response.Listener<ContactDisplayNameResponse>() {
                            // The answer arrives later and is bound using the position captured
                            // when the request was made.
                            @Override
                            public void onResponse(ContactDisplayNameResponse contactData) {
                                AppLog.debug(TAG, "onResponse contactData = " + contactData.getDisplayName());
                                if (titleView != null && sipId.equals(titleView.getTag())) {
                                    bindName(contactData.getDisplayName(), titleView, position);
                                }
                            }
                        },

                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                AppLog.error(TAG, "Could not resolve name from rest", volleyError);
                            }
                        }
                    );
                }
            }
        }
        
        // getValue() is used as a string resource id.
        viewHolder.callTypeView.setText(context.getString(recentEvent.getType().getValue()));

        //calls must be red if ko
        if (recentEvent instanceof RecentCallEvent && !isSuccessfulCall(recentEvent)) {
            viewHolder.titleView.setTextColor(getContext().getResources().getColor(R.color.recents_dark_red));
        }

        return newConvertView;
    }

    /**
     * Items are added one at a time, and each add notifies the list while notifyOnChange is on,
     * which is the ArrayAdapter default.
     */
    public final void addItems(List<C> newItems) {
        for (C newItem : newItems) {
            add(newItem);
        }
    }

    /**
     * Returns false for any event that is not a call, so getView also compares the event kind
     * before reusing a row. Only RecentCallEvent rows are colored red in getView.
     */
    private static boolean isSuccessfulCall(RecentEvent recentEvent) {
        return recentEvent instanceof RecentCallEvent && ((RecentCallEvent)recentEvent).isSuccessful();
    }
}
