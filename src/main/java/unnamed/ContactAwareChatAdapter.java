/*
 * Chat message adapter whose display-name service, avatar service and context are injected through
 * RoboGuice. It logs each added item together with whether the add succeeded. It also keeps a
 * listener list and can unregister a display-name broadcast receiver from the injected context.
 * Unregistering does nothing when no receiver is set, and it swallows any exception the platform
 * raises.
 */
package unnamed;

import android.content.Context;

import com.google.inject.Inject;
import com.lorrevex.aisteps.core.receiver.DisplayNameChangedReceiver;
import com.lorrevex.aisteps.db.entity.messages.ChatMessage;
import com.lorrevex.aisteps.rest.AvatarService;
import com.lorrevex.aisteps.rest.DisplayNameService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import roboguice.RoboGuice;

public class ContactAwareChatAdapter<T extends ChatMessage> extends ChatMessageAdapter<T>
{
    private final static String TAG = ContactAwareChatAdapter.class.getName();
    @Inject
    private                     DisplayNameService                      displayNameService;
    @Inject
    private                     AvatarService                           avatarService;
    @Inject
    private                     Context                     context;

    private List<StringPairListener>                listeners;

    private DisplayNameChangedReceiver displayNameReceiver;

    public static void initialize()
    {

    }
    public ContactAwareChatAdapter( Context context )
    {
        super( context );
        // Injection runs after the super constructor, so the injected fields are still null while
        // the parent is being constructed.
        RoboGuice.injectMembers( context, this );
        listeners = new ArrayList<>();
    }

    @Override
    public final void clear()
    {
        super.clear();
    }

    @Override
    public final void addAll( Collection pItems )
    {
        super.addAll( pItems );
    }

    @Override
    public final boolean addItem( T pItem )
    {
        ChatMessage chatMessage = (ChatMessage) pItem;
        // Returns whatever the parent add reports; the log line records that result alongside the
        // item.
        boolean added = super.addItem( (T) chatMessage );
        AppLog.debug( TAG, "item was added ? = " + added + " item = " + chatMessage );
        return added;
    }

    public final void unregisterDisplayNameReceiver()
    {
        if ( displayNameReceiver != null )
        {
            try
            {
                // Unregistering a receiver that is not registered throws IllegalArgumentException,
                // which the empty catch absorbs.
                context.unregisterReceiver( displayNameReceiver );
            }
            catch ( Exception ignored ){}
        }
    }

}
