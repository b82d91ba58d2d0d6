/*
 * List view that turns chat messages into row views and wires up per-row behaviour. createView
 * takes the message at a position from the adapter and asks createItemView for a view. That view
 * is plain or file transfer, and incoming or outgoing. It then attaches a long-press menu that
 * reports choices to contextMenuListener, plus a tap that clears selection. bindView slides rows
 * in from their side when their position is past the current item count, then defers to the
 * superclass. Subclasses such as ConferenceListView override createItemView only and keep this
 * menu and animation logic.
 */
package com.lorrevex.aisteps.ui.communication.chat.list;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.google.inject.Inject;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.db.entity.filetransfer.IncomingFileTransferRecord;
import com.lorrevex.aisteps.db.entity.filetransfer.OutgoingFileTransferRecord;
import com.lorrevex.aisteps.db.entity.messages.ChatMessage;
import com.lorrevex.aisteps.filetransfer.FileTransferDbService;
import com.lorrevex.aisteps.ui.common.list.CustomListView;
import com.lorrevex.aisteps.ui.widgets.BaseTextView;
import com.lorrevex.aisteps.user.UserService;

import java.util.ArrayList;
import java.util.List;

import roboguice.RoboGuice;

import unnamed.AnimatedItemView;
import unnamed.AppLog;
import unnamed.ChatMessageAdapter;
import unnamed.ChatMessageMenuListener;
import unnamed.ClearAnimationListener;
import unnamed.FileTransferItemView;
import unnamed.IncomingFileTransferItemView;
import unnamed.ItemView;
import unnamed.LeftChatMessageView;
import unnamed.MessageView;
import unnamed.OutgoingFileTransferItemView;
import unnamed.RightChatMessageView;

/**
 * Custom list view
 * specially for chat use case.
 * 
 * Shows a context menu on long click of a message.
 * 
 * Logic of presentation of chat messages is here.
 * 
 * ( it is important, this logic is re-used for conferences)
 */

public class ChatListView<T extends ChatMessage, A extends ChatMessageAdapter<T>, V extends MessageView<T>> extends CustomListView
{
    public static final String TAG = ChatListView.class.getName();

    /**
     * Every view built by createView is appended here and none is removed in this class; it is
     * created in initialize, which must run before createView.
     */
    protected List<MessageView<T>> listItemViews;

    /**
     * When null, no long-press menu is attached to rows built afterwards.
     */
    public ChatMessageMenuListener contextMenuListener;

    @Inject
    protected FileTransferDbService fileTransferDbService;
    @Inject
    protected UserService userService;

    private final int VIEW_TYPE_1 = 0;
    private final int VIEW_TYPE_2 = 1;
    private final int VIEW_TYPE_3 = 2;
    private final int VIEW_TYPE_4 = 3;

    /**
     * Each constructor builds the animation helper after the superclass constructor returns,
     * because bindView relies on it being set.
     */
    public ChatListView(Context context)
    {
        super(context);
        animationHelper = new AnimatedItemView(getContext());
    }

    public ChatListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        animationHelper = new AnimatedItemView(getContext());
    }

    public ChatListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        animationHelper = new AnimatedItemView(getContext());
    }

    @Override
    public final ItemView createView(final int position)
    {
        // The adapter is cast to the declared adapter type A to fetch the message at this
        // position.
        final ChatMessage message = (ChatMessage) (((A) adapter).getItem(position));
        AppLog.d(TAG, "createView position = " + position + " listAdapter.getCount() = "
            + ((A) adapter).getCount() + " chatMessage = " + message);
        final V messageView = createItemView((T) message);

        if (contextMenuListener != null) {
            OnLongClickListener longListener = new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    AppLog.i(TAG, (Object) ("chatMessage = " + message));
                    // The row is highlighted while the menu is open and cleared by cancel, the
                    // cancel entry or a tap on the row.
                    messageView.setSelected(true);

                    CharSequence[] items = { getContext().getString(R.string.edit_message),
                            getContext().getString(R.string.delete_message),
                            getContext().getString(R.string.remove_all_message),
                            getContext().getString(R.string.cancel) };

                    CharSequence[] itemsFailed =
                            { getContext().getString(R.string.delete_message),
                                    getContext().getString(R.string.remove_all_message),
                                    getContext().getString(R.string.cancel) };

                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    // Dismissing the dialog without choosing, for example with the back key, also
                    // clears the highlight.
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface arg0) {
                            messageView.setSelected(false);
                        }
                    });
                    // The shown list has three entries, so the edit case below is never reached
                    // from this dialog.
                    builder.setItems(itemsFailed, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            // The index is shifted by one to match the case numbers. Example:
                            // tapping "delete message" at index 0 gives case 1 (delete one
                            // message), index 1 gives case 2 (delete the chat), and index 2 gives
                            // case 3 (cancel, clear highlight).
                            switch (item + 1) {
                            case 0:
                                contextMenuListener.onEditMessage(message);
                                break;
                            case 1:
                                contextMenuListener.onDeleteMessage(message);
                                break;
                            case 2:
                                contextMenuListener.onDeleteChat(message);
                                break;
                            case 3:
                                messageView.setSelected(false);
                                break;
                            default:
                                break;
                            }
                            // The dialog is closed after every choice; only the cancel entry
                            // removes the highlight.
                            dialog.dismiss();
                        }
                    }).create().show();

                    // Returning false leaves the long click unconsumed by this listener.
                    return false;
                }
            };
            messageView.bubbleView.setOnLongClickListener(longListener);
            // Direct text children get the same listener so that a long press on the text itself
            // also opens the menu, not only a press on the bubble background.
            for (int i = 0; i < messageView.bubbleView.getChildCount(); i++) {
                View child = messageView.bubbleView.getChildAt(i);
                if (child instanceof BaseTextView) {
                    ((BaseTextView) child).setOnLongClickListener(longListener);
                }
            }
        }
        // A normal tap anywhere on the row drops the highlight left by the menu.
        messageView.itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                messageView.setSelected(false);
            }
        });

        // The view is kept in listItemViews before it is handed back to the list.
        listItemViews.add(messageView);
        return messageView;
    }

    /**
     * Creates chat item reflecting {@link ChatMessage} object for incoming, outgoing message, and file transfer row.
     * @param chatMessage chat message argument
     * @return Use case specific views, see {@link ConferenceListView#createItemView(ChatMessage)} for additional implementation
     */
    public V createItemView(T chatMessage) {
        AppLog.d(TAG, "createItemViewForChatMessage  " + chatMessage);
        MessageView<T> view;
        // Four cases: an empty transfer id gives a left (incoming) or right (outgoing) text
        // bubble. Otherwise the incoming or outgoing transfer record is looked up by that id and
        // passed to the matching transfer view.
        if (TextUtils.isEmpty(chatMessage.getFileTransferId())) {
            AppLog.d(TAG, "createView ChatListEntity isOutgoing = " + chatMessage.isIncoming());
            if (chatMessage.isIncoming()) {
                view = new LeftChatMessageView<T>(getContext(), avatarService, chatMessage);
            } else {
                view = new RightChatMessageView<T>(getContext(), avatarService, chatMessage);
            }
        } else {
            AppLog.d(TAG, "createView FileTransferListEntity isOutgoing = "
                    + chatMessage.isIncoming() + " fileTransferId = "
                    + chatMessage.getFileTransferId());
            if (chatMessage.isIncoming()) {
                IncomingFileTransferRecord fileTransferRecord =
                        fileTransferDbService.getIncomingFileTransferRecord(chatMessage
                                .getFileTransferId());
                view = new IncomingFileTransferItemView<T>(getContext(), avatarService,
                        fileTransferRecord, chatMessage);
            } else {
                OutgoingFileTransferRecord fileTransferRecord =
                        fileTransferDbService.getOutgoingFileTransferRecord(chatMessage
                                .getFileTransferId());
                view = new OutgoingFileTransferItemView<T>(getContext(), avatarService,
                        fileTransferRecord, chatMessage);
            }
            // Transfer views are registered with the transfer service so they can receive its
            // updates.
            fileTransferDbService.addListener((FileTransferItemView<T>) view);
            // Attach-state callbacks exist from API 12, so only there is the view unregistered
            // when it leaves the window.
            if (Build.VERSION.SDK_INT >= 12) {
                final MessageView<T> finalView = view;
                view.itemView.addOnAttachStateChangeListener(new OnAttachStateChangeListener() {

                    @TargetApi(12)
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        // ignored
                    }

                    @TargetApi(12)
                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        fileTransferDbService.removeListener((FileTransferItemView<T>) finalView);
                    }
                });
            }
        }
        return (V) view;
    }

    @Override
    protected final void initialize(Context context)
    {
        super.initialize(context);

        // This fills the injected fields, the transfer service and user service, which
        // createItemView uses.
        RoboGuice.injectMembers(context, this);

        listItemViews = new ArrayList<MessageView<T>>();
    }


    /**
     * Supplies the context for loading animations and is handed to each animation's
     * ClearAnimationListener.
     */
    private AnimatedItemView animationHelper;

    @Override
    protected final void bindView(ItemView itemView, int position)
    {
        final MessageView<T> messageView = (MessageView<T>) itemView;
        AppLog.d(TAG, "isNewMessage position = " + position + " listItemViews.size() = "
                + items.size());

        // A position at or beyond the current item count counts as new. Example: with 5 items,
        // position 5 is animated and position 3 is not.
        boolean isNewMessage = items.size() <= position;

        if (isNewMessage) {
            // animate newly added messages in from their side
            AnimatedItemView helper = animationHelper;
            View view = messageView.itemView;
            boolean incoming = messageView.item.isIncoming();
            // Both animations are loaded on every new bind, but only the one for the message's
            // side is started.
            Animation rightAnimation = AnimationUtils.loadAnimation(helper.context, R.anim.accelerate_right);
            Animation leftAnimation = AnimationUtils.loadAnimation(helper.context, R.anim.accelerate_left);
            // Fill-after keeps each row at its end position until the listener clears the
            // animation.
            rightAnimation.setFillAfter(true);
            leftAnimation.setFillAfter(true);
            // Incoming messages enter from the left and outgoing ones from the right, matching
            // their bubble side.
            if (incoming) {
                view.startAnimation(leftAnimation);
                leftAnimation.setAnimationListener(new ClearAnimationListener(helper, view));
            } else {
                view.startAnimation(rightAnimation);
                rightAnimation.setAnimationListener(new ClearAnimationListener(helper, view));
            }
        }

        // The superclass binding runs after the animation has started, for new and existing rows
        // alike.
        super.bindView(messageView, position);
    }
}
