/*
 * Chat screen for SMS conversations that uses the current remote id as the phone number. It gives
 * the base fragment its layout, the injected list and refresh views, and an adapter created on
 * first use. Typed text goes through the injected message sender, with the sender and recipient
 * numbers attached as extras. A call action dials only numbers carrying an international prefix.
 * Send results are only logged; the user sees a toast when sending starts.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.inject.Inject;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.db.entity.messages.ChatMessage;
import com.lorrevex.aisteps.sip.api.communication.call.SipCallMaker;
import com.lorrevex.aisteps.ui.communication.chat.fragment.AbstractChatFragment;
import com.lorrevex.aisteps.ui.communication.chat.list.ChatListView;
import com.lorrevex.aisteps.user.UserService;
import com.lorrevex.aisteps.utils.StringUtils;

import roboguice.inject.InjectView;

public class SmsChatFragment extends AbstractChatFragment
{
    static final String 				    TAG = SmsChatFragment.class.getCanonicalName();
    @Inject
    private AbstractMessageSender 			messageService;
    protected ChatMessageAdapter<ChatMessage> adapter;
    @Inject
    private SipCallMaker          callMaker;

    @InjectView(R.id.custom_list)
    private ChatListView listView;
    @InjectView(R.id.ptr_layout)
    private SwipeRefreshLayout refreshLayout;

    private boolean isValidPhoneNumber( String pNumber )
    {
        // Any path that does not pass the prefix check leaves the result false, and each rejection
        // shows its own toast.
        boolean valid = false;
        try
        {
            if ( TextUtils.isEmpty( pNumber ) )
            {
                Toast.makeText( getActivity(), R.string.msg_please_enter_phone_number, Toast.LENGTH_SHORT ).show();
            }
            else if ( pNumber.startsWith( "00" ) || pNumber.startsWith( "+" ) )
            {
                valid = true;
            }
            else
            {
                Toast.makeText( getActivity(), R.string.msg_please_enter_country_code, Toast.LENGTH_SHORT ).show();
            }
        }
        catch (NumberFormatException nfe)
        {
            Toast.makeText( getActivity(), getString( R.string.number_not_correct ), Toast.LENGTH_SHORT ).show();
        }
        return valid;
    }

    @Override
    public final void sendMessage( String messageToSend )
    {
        // The toast appears before the send is attempted, whatever its outcome.
        Toast.makeText( getActivity(), "Sending message...", Toast.LENGTH_SHORT ).show();
        AbstractMessageSender sender = messageService;
        PhoneNumber phoneNumber = new PhoneNumber( getRemoteSipId() );
        // Both outcomes only write to the log; the user is not told whether sending succeeded.
        MessageCallback callback = new MessageCallback()
        {
            @Override
            public final void onSuccess( String _msgId )
            {
                AppLog.info( TAG, "onMessageSent sent" );
            }

            @Override
            public final void onError( final Throwable t )
            {
                AppLog.info( TAG, "message not sent" );
            }
        };
        // sender and recipient numbers travel along with the message
        Bundle extras = new Bundle();
        String recipient = phoneNumber.toString();
        UserService userService = sender.userService;
        // With no current account, the sender extra is stored as null.
        extras.putString( "cst-sender-mobile", userService.currentAccount != null ? userService.currentAccount.mobile : null );
        // The recipient extra holds the normalized number, while the address passed to
        // sendTextMessage is the plain string form.
        extras.putString( "cst-recipient-mobile", StringUtils.normalizePhoneNumber( phoneNumber.toString() ) );
        sender.sendTextMessage( recipient, messageToSend, callback, extras );
    }

    @Override
    public final int getLayoutResId()
    {
        return R.layout.activity_chat;
    }

    @Override
    public final ChatMessageAdapter<ChatMessage> getMessageAdapter()
    {
        // The adapter is created once and then reused for later requests.
        if ( adapter == null )
        {
            adapter = new ChatMessageAdapter<>( getActivity() );
        }
        return adapter;
    }

    @Override
    public final ChatListView getListView()
    {
        return listView;
    }

    @Override
    public final SwipeRefreshLayout getSwipeRefreshLayout()
    {
        return refreshLayout;
    }

    @Override
    public void onCreateOptionsMenu( Menu menu, MenuInflater inflater )
    {
        // Group 0, item id 0, order 0. Id 0 is what onOptionsItemSelected matches to place a call.
        // super is not called, so this method adds just this one item.
        MenuItem callItem = menu.add( 0, 0, 0, getResources().getString( R.string.call ) );
        callItem.setIcon( R.drawable.call );
        callItem.setShowAsAction( MenuItem.SHOW_AS_ACTION_ALWAYS );
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        boolean consumed = true;
        // The base fragment's handler is not consulted, and any id other than 0 reports not
        // consumed.
        switch ( item.getItemId() )
        {
            case 0:
            {
                if ( isValidPhoneNumber( getRemoteSipId() ) )
                {
                    // This is reached only after the prefix check passes. An invalid number just
                    // shows a toast, and the item still counts as consumed.
                    callMaker.makeOutgoingCall( new PhoneNumber( getRemoteSipId() ) );
                }
                break;
            }

            default:
                consumed = false;
                break;
        }
        return consumed;
    }
}
