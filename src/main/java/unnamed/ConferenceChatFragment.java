/*
 * Chat screen for a conference. It gives the base chat fragment its layout, the injected list and
 * pull-to-refresh views, and a message adapter created on first use. Its options menu adds a
 * send-file entry only while app logging is enabled. It handles two item ids after the base
 * fragment declines them. Id 1 opens the contact picker to build a conference room seeded with the
 * current remote id. Id 2 hides the keyboard and asks the hosting communication activity to send a
 * file.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.db.entity.messages.ChatMessage;
import com.lorrevex.aisteps.ui.communication.AbstractCommunicationActivity;
import com.lorrevex.aisteps.ui.communication.chat.fragment.AbstractChatFragment;
import com.lorrevex.aisteps.ui.communication.chat.list.ChatListView;
import com.lorrevex.aisteps.ui.contacts.ContactsAddActivity;
import com.lorrevex.aisteps.ui.contacts.ContactsAddActivity.STATUS;

import roboguice.inject.InjectView;

public class ConferenceChatFragment extends AbstractChatFragment
{
    private static final String 			  TAG = ConferenceChatFragment.class.getCanonicalName();
    protected ChatMessageAdapter<ChatMessage> adapter;

    @InjectView(R.id.custom_list)
    private ChatListView listView;
    @InjectView(R.id.ptr_layout)
    private SwipeRefreshLayout refreshLayout;

    @Override
    public final int getLayoutResId()
    {
        return R.layout.activity_chat;
    }

    @Override
    public final ChatMessageAdapter<ChatMessage> getMessageAdapter()
    {
        // The adapter is created on the first request and reused afterwards, so every caller
        // shares one instance.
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
        super.onCreateOptionsMenu( menu, inflater );

        if (AppLog.enabled)
        {
            // Group 0, id 2, order 5. Id 2 is the value matched in onOptionsItemSelected.
            MenuItem sendFileItem = menu.add( 0, 2, 5, getResources().getString(R.string.send_file) );
            sendFileItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }

    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        // Starts true so that the handled cases report consumption; only the default branch clears
        // it.
        boolean consumed = true;
        // The base fragment gets the first chance. When it returns true, the item counts as
        // consumed and the switch is skipped.
        if ( !super.onOptionsItemSelected(item) )
        {
            switch ( item.getItemId() )
            {
                case 1:
                {
                    Intent contactIntent = new Intent( getActivity(), ContactsAddActivity.class );
                    contactIntent.putExtra("status", STATUS.CHAT_CREATE_CONFERENCE_ROOM.getValue());
                    contactIntent.putExtra("force_contact_to_check", getRemoteSipId());
                    // The request code reuses the RESULT_FIRST_USER constant, whose value is 1.
                    startActivityForResult(contactIntent, Activity.RESULT_FIRST_USER);
                    break;
                }

                case 2:
                {
                    AbstractCommunicationActivity activity = getCommunicationActivity();
                    // When no communication activity is available, nothing happens, but the item
                    // is still reported as consumed.
                    if ( activity != null )
                    {
                        hideKeyboard();
                        activity.sendFile();
                    }
                    break;
                }
                default:
                    consumed = false;
            }
        }

        return consumed;
    }
}
