package com.lorrevex.aisteps.ui.communication.chat.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.db.entity.conference.ConferenceMember;
import com.lorrevex.aisteps.db.entity.messages.ChatMessage;
import com.lorrevex.aisteps.ui.communication.chat.list.ChatListView;
import com.lorrevex.aisteps.ui.communication.chat.list.ConferenceListView;
import com.lorrevex.aisteps.ui.contacts.ContactsAddActivity;
import com.lorrevex.aisteps.ui.contacts.ContactsAddActivity.STATUS;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

import unnamed.AppLog;
import unnamed.ChatMessageAdapter;
import unnamed.ConferenceViewListener;
import unnamed.ContactAwareChatAdapter;

/**
 * Chat of a conference room: rows show each member's name and avatar (ConferenceListView with a
 * ContactAwareChatAdapter). Shown on its own in ChatActivity, or inside a pro event call screen,
 * which calls setup() and sets itself as listener: there, once the user starts typing, the host
 * is asked to give the chat the whole space.
 */
public class ConferenceFragment extends AbstractChatFragment
{
    private static final String TAG = ConferenceFragment.class.getCanonicalName();

    public ConferenceViewListener listener;

    private boolean embedded = false;

    private ContactAwareChatAdapter<ChatMessage> adapter;

    @InjectView(R.id.custom_list)
    private ConferenceListView listView;
    @InjectView(R.id.ptr_layout)
    private SwipeRefreshLayout refreshLayout;

    /**
     * Prepares the fragment to live inside another screen (a call): it adds no options menu of
     * its own, the host's menu stays in charge.
     */
    public final void setup()
    {
        embedded = true;
        setHasOptionsMenu(false);
    }

    @Override
    public int getLayoutResId()
    {
        return R.layout.fragment_conference_chat;
    }

    @Override
    public final ChatMessageAdapter<ChatMessage> getMessageAdapter()
    {
        if (adapter == null)
        {
            adapter = new ContactAwareChatAdapter<ChatMessage>(getActivity());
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
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        if (embedded)
        {
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener()
            {
                @Override
                public void onFocusChange(View v, boolean hasFocus)
                {
                    if (hasFocus && listener != null)
                    {
                        listener.setupViews();
                    }
                }
            });
        }
    }

    /**
     * The send-file entry of the one-to-one chat (ConferenceChatFragment), id 2, for the room:
     * the file goes to each member (AbstractCommunicationActivity.onActivityResult). Id 9 leaves
     * the room.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        if (AppLog.enabled)
        {
            menu.add(0, 2, 5, getResources().getString(R.string.send_file)).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }
        menu.add(0, 9, 5, getResources().getString(R.string.more_menu_leave)).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
    }

    /**
     * Id 1 (add contacts, from the base menu) opens the contact picker to invite users to this
     * room, the room's members left out; the answer comes back to AbstractChatFragment's
     * onActivityResult.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (super.onOptionsItemSelected(item))
        {
            return true;
        }
        if (item.getItemId() == 1)
        {
            ArrayList<String> members = new ArrayList<String>();
            List<ConferenceMember> conferenceMembers = conferenceService.getConferenceMembers(getRemoteSipId());
            if (conferenceMembers != null)
            {
                for (ConferenceMember member : conferenceMembers)
                {
                    members.add(member.getConferenceMemberSipId());
                }
            }
            Intent contactIntent = new Intent(getActivity(), ContactsAddActivity.class);
            contactIntent.putExtra("status", STATUS.CHAT_INVITE_USERS_TO_CONFERENCE_ROOM.getValue());
            contactIntent.putStringArrayListExtra("contacts_in_conference", members);
            startActivityForResult(contactIntent, Activity.RESULT_FIRST_USER);
            return true;
        }
        if (item.getItemId() == 9)
        {
            conferenceService.leaveConference(getRemoteSipId());
            if (getCommunicationActivity() != null)
            {
                getCommunicationActivity().finish();
            }
            return true;
        }
        if (item.getItemId() != 2)
        {
            return false;
        }
        if (getCommunicationActivity() != null)
        {
            hideKeyboard();
            getCommunicationActivity().sendFile();
        }
        return true;
    }

    @Override
    public void onDestroy()
    {
        if (adapter != null)
        {
            adapter.unregisterDisplayNameReceiver();
        }
        super.onDestroy();
    }
}
