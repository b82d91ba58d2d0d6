/*
 * Base fragment for a chat with one remote party, whose sip id is read from the hosting
 * communication activity. Subclasses supply the layout, list view, swipe-refresh layout and
 * message adapter. This class wires the send bar, attaches the adapter to the list, and installs
 * the context-menu actions for editing and deleting. Broadcast receivers registered in onCreate
 * and removed in onDestroy push new and changed messages into the adapter. Swipe refresh and
 * onResume start history-loading tasks. Results from the edit screen (request code 3) and from
 * contact pickers update a message or create and extend conferences.
 */
package com.lorrevex.aisteps.ui.communication.chat.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.inject.Inject;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.chat.ChatMessageService;
import com.lorrevex.aisteps.core.receiver.ChatMessageChangeReceiver;
import com.lorrevex.aisteps.db.entity.messages.ChatMessage;
import com.lorrevex.aisteps.notification.NotificationService;
import com.lorrevex.aisteps.ntp.ServerTimeService;
import com.lorrevex.aisteps.recents.RecentsService;
import com.lorrevex.aisteps.rest.ContactsWebService;
import com.lorrevex.aisteps.sip.conference.ConferenceService;
import com.lorrevex.aisteps.ui.common.list.CustomListView;
import com.lorrevex.aisteps.ui.communication.AbstractCommunicationActivity;
import com.lorrevex.aisteps.ui.communication.chat.activity.EditChatMessageActivity;
import com.lorrevex.aisteps.ui.communication.chat.list.ChatListView;
import com.lorrevex.aisteps.ui.contacts.ContactsAddActivity.STATUS;
import com.lorrevex.aisteps.user.UserService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import roboguice.inject.InjectView;

import unnamed.AbstractMessageSender;
import unnamed.AppLog;
import unnamed.ChatMessageAdapter;
import unnamed.ChatMessageListener;
import unnamed.ChatMessageMenuListener;
import unnamed.CommunicationFragment;
import unnamed.DatabaseHistoryTask;
import unnamed.MessageCallback;
import unnamed.MessagesAfterDateLoader;
import unnamed.ListObserver;
import unnamed.NodeFilter;
import unnamed.NotificationSource;
import unnamed.ObservableList;
import unnamed.PullHistoryCallTask;
import unnamed.RemoteDisplayNameView;
import unnamed.SmileyManager;
import unnamed.ViewUtils;

public abstract class AbstractChatFragment extends CommunicationFragment implements SwipeRefreshLayout.OnRefreshListener, NodeFilter,
        RemoteDisplayNameView {
    /**
     * Canonical class name used as the log tag by this class and by its anonymous listeners.
     */
    static final String TAG = AbstractChatFragment.class.getCanonicalName();
    @Inject
    protected ContactsWebService contactsWebService;
    @Inject
    protected ConferenceService conferenceService;
    @Inject
    protected UserService userService;
    @Inject
    protected NotificationService notificationService;
    @Inject
    protected ChatMessageService chatMessageService;
    /**
     * The view-injected fields are first used by setupSendBar, which runs from onViewCreated, so
     * they must be populated by then.
     */
    @InjectView(R.id.chat_senbdar_edittext)
    EditText editText;
    @InjectView(R.id.chat_sendbar)
    protected LinearLayout sendBar;
    /**
     * Used only by the edit text's click handler to force the keyboard open; hideKeyboard fetches
     * its own manager from the activity instead.
     */
    @Inject
    InputMethodManager inputMethodManager;
    private String sipId;
    @InjectView(R.id.chat_sendbar_btn)
    Button sendButton;
    @Inject
    private RecentsService recentsService;
    @Inject
    AbstractMessageSender messageSender;
    @Inject
    private ServerTimeService serverTimeService;
    @Inject
    private Context context;
    /**
     * Null whenever the receiver is not registered; registerReceivers checks for null to avoid
     * registering twice, and unregisterReceivers resets it.
     */
    private ChatMessagesRefreshedReceiver refreshedReceiver;
    /**
     * Keeps the last non-null display name passed to setRemoteDisplayName.
     */
    private String title;
    /**
     * Listens for changes of chat message and refreshes ui.
     */
    private ChatMessageChangeReceiver changeReceiver;
    /**
     * Fed by changeReceiver for the sent, delivered and sending-failed actions; it replaces the
     * matching item in the adapter so the message's shown state changes in place.
     */
    private final ChatMessageListener messageChangeListener = new ChatMessageListener() {

        @Override
        public void onChatMessage(ChatMessage chatMessage) {
            AppLog.debug(TAG, "onChatMessageChanged ");
            getMessageAdapter().updateItem(chatMessage);
        }
    };

    /**
     * Static nested class that holds the fragment explicitly and handles both the message-added
     * and messages-refreshed actions. Broadcasts whose EXTRA_CHAT_SIP_ID differs from this chat's
     * remote sip id are ignored.
     */
    public static class ChatMessagesRefreshedReceiver extends BroadcastReceiver {

        final AbstractChatFragment fragment;

        public ChatMessagesRefreshedReceiver(AbstractChatFragment fragment) {
            this.fragment = fragment;
        }

        private final String logTag = ChatMessagesRefreshedReceiver.class.getSimpleName();

        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.debug(logTag, "onReceive action = " + intent.getAction());
            String roomJid = intent.getStringExtra("EXTRA_CHAT_SIP_ID");
            if (fragment.getRemoteSipId().equals(roomJid)) {
                if ("ACTION_CHAT_MESSAGE_ADDED".equals(intent.getAction())) {
                    AppLog.info(logTag, "ACTION_CHAT_MESSAGE_ADDED = ACTION_CHAT_MESSAGE_ADDED");

                    // -1 is the default when the extra is missing, and that case is skipped.
                    // Otherwise the message is looked up through the service, and a null result
                    // adds nothing.
                    Long chatMessageId = intent.getLongExtra("EXTRA_CHAT_MESSAGE_ID", -1L);
                    AppLog.info(logTag, "chatMessageId = " + chatMessageId);
                    if (chatMessageId != -1L) {
                        ChatMessage chatMessage = fragment.chatMessageService.findMessage(chatMessageId);
                        AppLog.info(logTag, "ConferenceService.isSipIdAConference(getRemoteSipId()) = " + ConferenceService.isConferenceId(fragment.getRemoteSipId()));
                        // The conference and one-to-one branches differ only in what they log;
                        // both add the message the same way below.
                        if (ConferenceService.isConferenceId(fragment.getRemoteSipId())) {
                            AppLog.info(logTag, "fileTransferExist(chatMessage) = " + false);
                            AppLog.info(logTag, "Conference chatMessage = " + chatMessage);
                        } else {
                            AppLog.info(logTag, "Chat chatMessage = " + chatMessage);
                        }

                        if (chatMessage != null) {
                            AppLog.debug(logTag, "onReceive ACTION_CHAT_MESSAGE_ADDED chatMessage = " + chatMessage);
                            fragment.getMessageAdapter().addItem(chatMessage);
                        }
                    }
                } else if (intent.getAction().equals("ACTION_CHAT_MESSAGES_REFRESHED")) {
                    // Defaults to 0 (the epoch) when the extra is absent; that value is only used
                    // if the adapter holds no messages.
                    long lastMessageTimestamp = intent.getLongExtra("EXTRA_LAST_MESSAGE_TIMESTAMP", 0L);
                    // use the newest loaded message date, falling back to the broadcast timestamp
                    Calendar cal = Calendar.getInstance();
                    Date lastMessageDate = fragment.getLastMessageDate();
                    if (lastMessageDate == null) {
                        cal.setTimeInMillis(lastMessageTimestamp);
                    } else {
                        cal.setTime(lastMessageDate);
                    }
                    // The log calls getLastRecordDate, which falls back to the current time. With
                    // an empty list the logged date can therefore differ from cal, which uses the
                    // broadcast timestamp.
                    AppLog.debug(logTag, "refreshing list adapter for records after " + fragment.getLastRecordDate() + " time = "
                            + fragment.getLastRecordDate().getTime() + " remoteSipId = " + fragment.getRemoteSipId());
                    // The task is handed the activity and the computed calendar as its starting
                    // point.
                    new PullHistoryCallTask(fragment.getCommunicationActivity(), cal).execute();
                }
            }
        }
    }

    @Override
    public final boolean accept(NotificationSource item) {
        // accept only items for this chat's remote sip id
        return item.sipId.equals(getRemoteSipId());
    }

    /**
     * Layout resource inflated by onCreateView; it must contain the send bar, edit text and button
     * ids injected above.
     */
    public abstract int getLayoutResId();

    @Override
    public final void setRemoteDisplayName(String remoteDisplayName) {
        if (remoteDisplayName != null) {
            this.title = remoteDisplayName;
            if (getActivity() != null) {
                AppLog.debug(TAG, "setTitle  title = " + title);
                ActionBar actionBar = getActivity().getActionBar();
                if (actionBar != null) {
                    actionBar.setTitle(title);
                }
            }
        }
    }

    /**
     * Acts only when some view has focus. It hides the keyboard using both the edit text's window
     * token and the focused view's application window token, so it still works when focus is
     * outside the edit text.
     */
    public final void hideKeyboard() {
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getApplicationWindowToken(), 0);
        }
    }

    /**
     * Called from onViewCreated. A click sends text only if it is non-blank after trimming,
     * otherwise it shows a toast; the field is cleared in both cases.
     */
    protected void setupSendBar() {
        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (AbstractChatFragment.this.editText != null) {
                    // Clears any color filter on the pressed button view before handling the text.
                    ViewUtils.clearColorFilter(view);
                    String msg = AbstractChatFragment.this.editText.getText().toString();
                    // Example: "   " trims to "", so nothing is sent and the toast appears.
                    if (msg != null && !msg.trim().equals("")) {
                        // The untrimmed text is sent, so leading and trailing spaces are kept.
                        sendMessage(AbstractChatFragment.this.editText.getText().toString());
                    } else {
                        Toast.makeText(AbstractChatFragment.this.getActivity(), R.string.cant_send_empty_message, Toast.LENGTH_SHORT).show();
                    }
                    AbstractChatFragment.this.editText.setText("");
                }
            }

        });

        // Enables the send button only while the field holds any character. Whitespace-only text
        // enables it, and the click handler then rejects that text.
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    AbstractChatFragment.this.sendButton.setEnabled(false);
                } else {
                    AbstractChatFragment.this.sendButton.setEnabled(true);
                }

            }
        });

    }

    /**
     * Never returns null. With no loaded messages it uses the current time, so history loads start
     * from now.
     */
    protected final Date getLastRecordDate() {
        Date timestamp = getLastMessageDate();
        if (timestamp == null) {
            AppLog.debug(TAG, "getLastRecordDate no record = " + Calendar.getInstance().getTime().getTime());
            timestamp = Calendar.getInstance().getTime();
        }

        return timestamp;
    }

    /**
     * Treats the adapter item at position 0 as the latest message. Returns null when the adapter
     * is null or empty, which lets callers choose their own fallback.
     */
    protected final Date getLastMessageDate() {
        ChatMessageAdapter<ChatMessage> chatMessageAdapter = getMessageAdapter();
        Date timestamp = null;
        if (chatMessageAdapter != null && chatMessageAdapter.getCount() != 0) {
            ChatMessage chatMessage = chatMessageAdapter.getItem(0);
            AppLog.debug(TAG, "getLastRecordDate from last record chatMessage.getDate() = " + chatMessage.getDate().getTime());
            timestamp = chatMessage.getDate();
        }
        return timestamp;
    }

    /**
     * Unregisters this fragment's receivers.
     */
    protected void unregisterReceivers() {
        unregisterReceiverSafely(refreshedReceiver);
        refreshedReceiver = null;
        unregisterReceiverSafely(changeReceiver);
        changeReceiver = null;
    }

    /**
     * Unregister receiver and avoid exception when it is not registered
     * 
     * @param receiver
     *            receiver
     */
    protected final void unregisterReceiverSafely(BroadcastReceiver receiver) {
        try {
            getActivity().unregisterReceiver(receiver);
        } catch (Exception e) {
            AppLog.error(TAG, "error", e);
        }
    }

    /**
     * Registers this fragment's receivers.
     */
    protected void registerReceivers() {
        if (refreshedReceiver == null) {
            refreshedReceiver = new ChatMessagesRefreshedReceiver(this);
            IntentFilter intentKickFilter = new IntentFilter();
            intentKickFilter.addAction("ACTION_CHAT_MESSAGES_REFRESHED");
            intentKickFilter.addAction("ACTION_CHAT_MESSAGE_ADDED");
            getActivity().registerReceiver(refreshedReceiver, intentKickFilter);
        }
        if (changeReceiver == null) {
            changeReceiver = new ChatMessageChangeReceiver(messageChangeListener);
            IntentFilter intentKickFilter = new IntentFilter();
            intentKickFilter.addAction("ACTION_CHAT_MESSAGE_SENT");
            intentKickFilter.addAction("ACTION_CHAT_MESSAGE_DELIVERED");
            intentKickFilter.addAction("ACTION_CHAT_MESSAGE_SENDING_FAILED");
            getActivity().registerReceiver(changeReceiver, intentKickFilter);
        }
    }

    /**
     * Sending runs on a new thread so the UI thread does not wait on the sender. The callback only
     * logs success or failure and does not touch the list.
     */
    public void sendMessage(final String sipMessage) {
        AppLog.debug(TAG, "sendMessageFromOwner message = " + sipMessage + " dest = " + getRemoteSipId());
        new Thread() {
            public void run() {
                // getRemoteSipId is read again on the background thread, at the moment the message
                // is sent.
                messageSender.sendTextMessage(getRemoteSipId(), sipMessage,
                        new MessageCallback() {
                            @Override
                            public void onSuccess(String newMessageId) {
                                AppLog.debug(TAG, "sent message: " + sipMessage + " " + getRemoteSipId());
                            }
                            @Override
                            public void onError(Throwable throwable) {
                                AppLog.debug(TAG, "Message sending failed");
                            }
                        }, null);
            }
        }.start();
    }

    /**
     * The adapter must be available by onViewCreated, which attaches it to the list and registers
     * the list's observer on it.
     */
    public abstract ChatMessageAdapter<ChatMessage> getMessageAdapter();

    /**
     * Returns null when the fragment has no communication activity, for example after it is
     * detached.
     */
    public final String getRemoteSipId() {
        AbstractCommunicationActivity abstractCommunicationActivity = getCommunicationActivity();
        AppLog.debug(TAG, "getRemoteSipId activity =  " + abstractCommunicationActivity);

        if (abstractCommunicationActivity != null) {
            return abstractCommunicationActivity.getRemoteSipId();
        }
        return null;
    }

    public abstract ChatListView getListView();

    public abstract SwipeRefreshLayout getSwipeRefreshLayout();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLog.info(TAG, "onActivityResult = " + requestCode);
        if (3 == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // A missing position defaults to 0, and a negative one skips the list update. The
                // service is updated in either case.
                int itemIndex = data.getIntExtra("EXTRA_MESSAGE_POSITION", 0);
                ChatMessage chatMessage = (ChatMessage) data.getSerializableExtra("EXTRA_CHAT_MESSAGE");
                // Marks the edited message as sent in storage, keyed by its remote sip id and sip
                // call id.
                chatMessageService.updateChatMessageSent(chatMessage.getRemoteSipId(), chatMessage.getSipCallId());

                ChatListView listView = getListView();
                AppLog.debug(ChatListView.TAG, "update itemIndex = " + itemIndex);
                if (itemIndex >= 0) {
                    @SuppressWarnings("unchecked")
                    ChatMessageAdapter<ChatMessage> chatMessageAdapter = (ChatMessageAdapter<ChatMessage>) listView.adapter;
                    chatMessageAdapter.updateItemAt(chatMessage, itemIndex);
                }
            }
        } else {
            if (resultCode == Activity.RESULT_OK) {
                int status = data.getIntExtra("status", -1);
                List<String> items = data.getStringArrayListExtra("EXTRA_SIP_CONTACTS");

                // Nothing happens unless a status is present and at least one contact was picked.
                if (status != -1 && items != null && items.size() > 0) {
                    if (STATUS.SETTINGS_CREATE_CONFERENCE_ROOM.getValue() == status) {
                        conferenceService.createConference(getActivity(), items);
                    } else if (STATUS.CHAT_INVITE_USERS_TO_CONFERENCE_ROOM.getValue() == status) {
                        conferenceService.inviteUsers(getActivity(), getRemoteSipId(), items);
                    } else if (STATUS.CHAT_CREATE_CONFERENCE_ROOM.getValue() == status) {
                        // Return result after creation of conference room
                        // initiated by chat fragment
                        List<String> ids = new ArrayList<String>();
                        // The current remote party is put first, then the picked contacts; the
                        // chat activity is closed after creation starts.
                        ids.add(getRemoteSipId());
                        ids.addAll(items);
                        conferenceService.createConference(getActivity(), ids);
                        getActivity().finish();
                    } else if (STATUS.CALL_CREATE_CONFERENCE_ROOM_AND_ADD_CONTACT.getValue() == status) {
                        // Here the remote party is appended to the picked list itself, after the
                        // picked contacts.
                        items.add(getRemoteSipId());
                        conferenceService.createConference(getActivity(), items);
                    } else if (STATUS.CALL_CONFERENCE_ROOM_ADD_CONTACT.getValue() == status) {
                        conferenceService.inviteUsersDelayed(getActivity(), getRemoteSipId(), items);
                    }
                }
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.debug(TAG, "onCreate");
        getCommunicationActivity().onFragmentCreated();
        // create and register all receivers of this fragment
        registerReceivers();
        SmileyManager.init(getActivity());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        AppLog.debug(TAG, "onCreateOptionsMenu");
        boolean isProContact = false;
        if (getRemoteSipId() != null) {
            // Example: remote id "p42" counts as a pro contact and hides item 1. A null id leaves
            // isProContact false.
            if (getRemoteSipId().startsWith("p")) {
                isProContact = true;
            } else {
                isProContact = false;
            }
        }
        if (isAdded() && !getCommunicationActivity().joinedEvent && !isProContact) {
            MenuItem item1 = menu.add(Menu.NONE, 1, 0, getResources().getString(R.string.more_menu_add_contacts));
            item1.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }

        MenuItem item8 = menu.add(Menu.NONE, 8, 6, getResources().getString(R.string.more_menu_close));
        item8.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResId(), null);
        getCommunicationActivity().getActionBar().show();
        return view;
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy keeps getActivity available for unregisterReceiver.
        unregisterReceivers();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        AbstractCommunicationActivity activity = getCommunicationActivity();
        if (item.getItemId() == android.R.id.home && activity != null) {

            hideKeyboard();

            activity.onBackPressed();

        } else {
            switch (item.getItemId()) {
                case 8:
                    if (activity != null) {
                        activity.finish();
                    }
                    break;
                default:
                    handled = super.onOptionsItemSelected(item);
                    break;
            }
        }

        return handled;
    }

    @Override
    public void onPause() {
        AppLog.debug(TAG, "onPause");
        hideKeyboard();
        // Pairs with the add in onResume, so this chat stops filtering notifications once paused.
        notificationService.notificationFilters.remove(this);
        super.onPause();
    }

    @Override
    public void onRefresh() {
        AbstractCommunicationActivity activity = getCommunicationActivity();
        AppLog.debug(TAG, "onRefreshStarted getCommunicationActivity() = " + activity + " activity = " + getActivity()
                + " isDetached() = " + isDetached() + " view  " + getView());

        if (activity != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(getLastRecordDate());
            new DatabaseHistoryTask(activity, cal) {
                @Override
                public void handleLoadedMessages(List<ChatMessage> chatMessages) throws Exception {
                    super.handleLoadedMessages(chatMessages);
                    // The spinner is stopped only while the task still has an activity and a
                    // refresh layout exists.
                    if (this.activity != null && getSwipeRefreshLayout() != null) {
                        // remove sync indicator
                        getSwipeRefreshLayout().setRefreshing(false);
                    }
                }

                @Override
                public void onSuccess(Object t) throws Exception {
                    // The task result is cast unchecked to a message list before being handled.
                    handleLoadedMessages((List<ChatMessage>) t);
                }
            }.execute();
        } else {
            if (getSwipeRefreshLayout() != null) {
                // remove sync indicator
                getSwipeRefreshLayout().setRefreshing(false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLog.debug(TAG, "onResume");
        notificationService.notificationFilters.add(this);
        // Example: resumed at noon on the 10th, this gives noon on the 7th. Calendar.add rolls
        // back into the previous month when needed.
        final Calendar threeDaysAgo = Calendar.getInstance();
        threeDaysAgo.add(Calendar.DAY_OF_MONTH, -3);

        AppLog.debug(TAG, "getThreeDayHistory threeDaysAgo = " + threeDaysAgo.toString());

        // prefetch 3 days history for each chat fragment
        new MessagesAfterDateLoader(getCommunicationActivity(), threeDaysAgo).execute();

    }

    @Override
    public void onStop() {
        AppLog.debug(TAG, "onStop chatFragment");
        // Broadcasts ACTION_REFRESH_RECENT_CHATS each time the chat stops, so receivers of that
        // action can refresh the recent chats.
        getActivity().sendBroadcast(new Intent("ACTION_REFRESH_RECENT_CHATS"));
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupSendBar();
        final CustomListView customListView = getListView();
        ChatMessageAdapter<?> chatMessageAdapter = getMessageAdapter();
        customListView.adapter = chatMessageAdapter;
        AppLog.debug(CustomListView.TAG, "setListAdapter dataSetObserver = " + customListView.dataSetObserver
                + " listAdapter = " + chatMessageAdapter);
        final ListObserver observer = customListView.dataSetObserver;
        AppLog.debug(ObservableList.TAG, "ListView registerObserver observer class = " + observer.getClass().getName());
        chatMessageAdapter.observers.add(observer);
        getSwipeRefreshLayout().setOnRefreshListener(this);
        getSwipeRefreshLayout().setColorSchemeResources(R.color.swipe_refresh_color1, R.color.swipe_refresh_color2,
                R.color.swipe_refresh_color3, R.color.swipe_refresh_color4);
        getCommunicationActivity().onFragmentViewCreated();

        // Tapping the field forces the keyboard open, then scrolls the list to the bottom after a
        // 300 ms delay posted on the list.
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
                // scroll to bottom
                final ChatListView listView = getListView();
                if (listView != null) {
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.fullScroll(View.FOCUS_DOWN);
                        }
                    }, 300);
                }
            }
        });

        final ChatListView listView = getListView();
        if (listView != null) {
            // Edit opens EditChatMessageActivity with request code 3, whose result is handled in
            // onActivityResult. Both delete actions ask for confirmation first.
            listView.contextMenuListener = new ChatMessageMenuListener() {
                @Override
                public void onEditMessage(ChatMessage m) {
                    Intent intent = new Intent(getActivity(), EditChatMessageActivity.class);
                    intent.putExtra("EXTRA_CHAT_MESSAGE", m);
                    startActivityForResult(intent, 3);
                }

                @Override
                public void onDeleteMessage(final ChatMessage m) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getActivity().getString(R.string.delete_confirmation))
                            .setMessage(getActivity().getString(R.string.ask_delete))
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    try {
                                        // Deletes the message from storage by sip call id, then
                                        // finds its adapter position by matching ids. Example: ids
                                        // [5, 9, 12] with 9 deleted give position 1. Any exception
                                        // is logged.
                                        chatMessageService.deleteMessageByCallId(m.getSipCallId());
                                        ChatMessage chatMessage = m;
                                        @SuppressWarnings("unchecked")
                                        ChatMessageAdapter<ChatMessage> chatMessageAdapter = (ChatMessageAdapter<ChatMessage>) listView.adapter;
                                        // find item index
                                        int i = 0;
                                        int position = -1;
                                        Long chatMessageId = chatMessage.getId();
                                        while (i < listView.adapter.getCount()) {
                                            ChatMessage chatMessage2 = listView.adapter.getItem(i);

                                            if (chatMessageId.compareTo(chatMessage2.getId()) == 0) {
                                                position = i;
                                                break;
                                            }
                                            i++;
                                        }
                                        chatMessageAdapter.removeItem(position);
                                    } catch (Exception e) {
                                        AppLog.error(TAG, "error", e);
                                    }
                                }
                            })
                            .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    // Declining only closes the dialog and leaves storage and list
                                    // untouched.
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }

                @Override
                public void onDeleteChat(final ChatMessage m) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getActivity().getString(R.string.delete_confirmation))
                            .setMessage(getActivity().getString(R.string.ask_delete))
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    try {
                                        // Deletes every stored message of the chat, identified by
                                        // the message's chat sip id, then clears the adapter.
                                        chatMessageService.deleteMessagesByChat(m.getChatSipId());
                                        @SuppressWarnings("unchecked")
                                        ChatMessageAdapter<ChatMessage> chatMessageAdapter = (ChatMessageAdapter<ChatMessage>) listView.adapter;
                                        chatMessageAdapter.clear();
                                    } catch (Exception e) {
                                        AppLog.error(TAG, "error", e);
                                    }
                                }
                            })
                            .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    // Declining only closes the dialog; the chat stays intact.
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            };
        }

    }
}
