/*
 * Base row for chat messages that binds a status line and a selectable bubble. setItem hides the
 * delivered label, then fills the status text by case. A pending message shows a clock and the
 * pending text. An SMS shows the sent text with a time, and if delivered, a delivered label plus a
 * listener callback. Any other message shows the time with a check icon. Times use the offset from
 * app preferences: hours and minutes within the last day, a date before that. Subclasses supply
 * the bubble background, which is reapplied whenever selection changes.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.prefs.ApplicationPreferences;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public abstract class MessageView<T extends MessageItem> extends ItemView<T>
{
    private static final String TAG = MessageView.class.getName();
    /**
     * The selection flag is stored before the bubble background is reapplied, so subclasses can
     * read it when choosing the background.
     */
    protected   boolean  selected = false;
    private             TextView                        statusView;
    public ViewGroup bubbleView;
    Context viewContext;

    public MessageView(final Context pContext, final LayoutInflater pLayoutInflater, final ViewGroup parent, final T pEntity )
    {
        super(pContext, pLayoutInflater, parent, pEntity);
        AppLog.debug( TAG, "<init> entity = " + pEntity );
        viewContext = pContext;
    }

    private static String getFormattedTime( MessageItem pItem )
    {
        AppLog.debug( TAG, "getFormattedTime entity = " + pItem );
        // The message instant is placed in a fixed-offset zone taken from preferences, so the
        // printed clock follows that offset, not the device zone.
        DateTime dateTime = new DateTime( pItem.getDate().getTime(), DateTimeZone.forOffsetHours( ApplicationPreferences.getTimeZoneOffset() ) );
        // The cutoff is now minus one day in the same offset. At 10:00, a message from 11:00
        // yesterday prints as "11:00", while one from 09:00 yesterday prints as a date.
        DateTime dayBefore = new DateTime( DateTimeZone.forOffsetHours( ApplicationPreferences.getTimeZoneOffset() ) ).minusDays( 1 );
        boolean after = dateTime.isAfter( dayBefore );
        AppLog.debug( TAG, "dateTime = " + dateTime.toString() + " dayBefore = " + dayBefore.toString() + " dateTime.isAfter(dayBefore) = " + after );
        // messages from the last day show only the time
        DateTimeFormatter fmt;
        if ( after )
        {
            fmt = DateTimeFormat.forPattern( "HH:mm" );
        }
        else
        {
            // Older messages show only the date, with no time of day.
            fmt = DateTimeFormat.forPattern( "YYYY-MM-dd" );
        }
        return fmt.print( dateTime );
    }

    @Override
    public void setItem( T pItem )
    {
        super.setItem( pItem );
        AppLog.info( "entity = " + pItem );
        // The label is hidden by default; only the delivered SMS branch shows it again.
        TextView deliveredView = (TextView) itemView.findViewById( R.id.chat_message_delivered );
        if ( deliveredView != null )
        {
            deliveredView.setVisibility( View.GONE );
        }
        if ( pItem.isPending() )
        {
            statusView.setText( R.string.pending );
            statusView.setCompoundDrawablesWithIntrinsicBounds( R.drawable.ic_clock_small, 0, 0, 0 );
        }
        else if ( pItem.isSms() )
        {
            statusView.setText( getFormattedTime( item ) );

            statusView.setText( R.string.sent );
            // The result reads as the sent text, a space, then the formatted time.
            statusView.setText( statusView.getText() + " " + getFormattedTime( item ) );

            statusView.setCompoundDrawablesWithIntrinsicBounds( 0, 0, 0, 0 );

            if ( pItem.isDelivered() )
            {
                TextView deliveredTextView = (TextView) itemView.findViewById(R.id.chat_message_delivered);
                if (deliveredTextView != null)
                {
                    deliveredTextView.setVisibility( View.VISIBLE );

                    deliveredTextView.setText( R.string.delivered );
                    deliveredTextView.setText( deliveredTextView.getText() + " " + getFormattedTime( item ) );
                }

                if ( listener != null )
                {
                    // The listener is told each time a delivered SMS is bound, not only on the
                    // first delivery.
                    listener.onMessageDelivered();
                }
            }
        }
        else
        {
            statusView.setText( getFormattedTime( item ) );
            statusView.setCompoundDrawablesWithIntrinsicBounds( R.drawable.ic_chat_check, 0, 0, 0 );
        }

        // The padding is in pixels and applies to whichever icon the branch above set.
        statusView.setCompoundDrawablePadding( 5 );
    }

    public final void setSelected( boolean pSelected )
    {
        selected = pSelected;
        // Before initViews runs, the bubble is null and only the flag is stored.
        if ( bubbleView != null )
        {
            bubbleView.setBackgroundResource( getBubbleBackgroundResId() );
        }
    }

    protected abstract int getBubbleBackgroundResId();

    @Override
    public void initViews()
    {
        // The shown subclasses call this through super.initViews() before finding their own views,
        // so statusView is set before setItem uses it.
        statusView = (TextView) itemView.findViewById( R.id.chat_message_time_and_status );
        bubbleView = (ViewGroup) itemView.findViewById( R.id.message_bubble );
    }
}
