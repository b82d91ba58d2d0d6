/*
 * Conference variant of the chat list that keeps the parent's menu, tap and animation handling but
 * chooses conference-specific row views. Messages without a transfer id become left or right
 * conference bubbles depending on direction. Transfer messages load their record from the transfer
 * service. Outgoing ones pick a finished view or an in-progress row view from the record's state.
 * Each transfer view is registered as a service listener and, from API 12, unregistered when
 * detached from the window.
 */
package com.lorrevex.aisteps.ui.communication.chat.list;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.lorrevex.aisteps.db.entity.filetransfer.IncomingFileTransferRecord;
import com.lorrevex.aisteps.db.entity.filetransfer.OutgoingFileTransferRecord;
import com.lorrevex.aisteps.db.entity.messages.ChatMessage;
import com.lorrevex.aisteps.ui.communication.chat.list.view.FileTransferState;

import unnamed.AppLog;
import unnamed.ContactAwareChatAdapter;
import unnamed.ConferenceFinishedFileTransferView;
import unnamed.ConferenceLeftMessageView;
import unnamed.ConferenceRightMessageView;
import unnamed.FileTransferItemView;
import unnamed.IncomingConferenceFileTransferView;
import unnamed.MessageView;
import unnamed.OutgoingFileTransferRowView;

/**
 * Conference view or simply Chat views with conference specific message and file transfer rows.
 */
public class ConferenceListView<T extends ChatMessage, A extends ContactAwareChatAdapter<T>, V extends MessageView<T>>
	extends ChatListView<T, A, V>
{

	private static final String TAG7 = ConferenceListView.class.getName();

	public ConferenceListView(Context context)
	{
		super(context);
	}

	public ConferenceListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ConferenceListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/**
	 * Final, so the conference row choice cannot be changed again in a subclass; the parent's
	 * createView calls this for every row.
	 */
	@Override
	public final V createItemView(T chatMessage)
	{
		AppLog.d(TAG7, "createItemViewForChatMessage  " + chatMessage);
		MessageView<T> view;
		// An empty or null transfer id means a plain text message.
		if (TextUtils.isEmpty(chatMessage.getFileTransferId()))
		{
            if (chatMessage.isIncoming()) {
				view = new ConferenceLeftMessageView<T>(getContext(), avatarService, chatMessage);
            } else {
				view = new ConferenceRightMessageView<T>(getContext(), avatarService, chatMessage);
			}
        } else
        {
            AppLog.d(TAG7, "createView FileTransferListEntity isOutgoing = " + chatMessage.isIncoming() + " fileTransferId = "
                             + chatMessage.getFileTransferId());
            // Incoming transfers always use one view type, whatever the record's state.
            if (chatMessage.isIncoming())
            {
                IncomingFileTransferRecord fileTransferRecord =
                                fileTransferDbService.getIncomingFileTransferRecord(chatMessage.getFileTransferId());
                view =
                                new IncomingConferenceFileTransferView<T>(getContext(),
                                                                           avatarService,
                                                                           fileTransferRecord,
                                                                           chatMessage);
            } else
            {
                OutgoingFileTransferRecord fileTransferRecord =
                                fileTransferDbService.getOutgoingFileTransferRecord(chatMessage.getFileTransferId());
                // Example: a record whose state is FINISHED gets the finished view. A record in
                // any other state, or a missing record (null), falls through to the row view,
                // which then receives null as its record.
                if (fileTransferRecord != null && FileTransferState.FINISHED.equals(fileTransferRecord.getState()))
                {
                    view =
                                    new ConferenceFinishedFileTransferView<T>(getContext(),
                                                                               avatarService,
                                                                               fileTransferRecord,
                                                                               chatMessage);
                } else
                {
                    view =
                                    new OutgoingFileTransferRowView<T>(getContext(),
                                                                        avatarService,
                                                                        fileTransferRecord,
                                                                        chatMessage);

                }
            }
            // The cast requires every transfer view built above to be a FileTransferItemView.
            fileTransferDbService.addListener((FileTransferItemView<T>) view);
            // Removal on detach is set up only where attach-state callbacks exist, API 12 and
            // later.
            if (Build.VERSION.SDK_INT >= 12)
            {
                final MessageView<T> finalView = view;
                view.itemView.addOnAttachStateChangeListener(new OnAttachStateChangeListener()
                {

                    @TargetApi(12)
                    @Override
                    public void onViewAttachedToWindow(View v)
                    {
                        // ignored
                    }

                    @TargetApi(12)
                    @Override
                    public void onViewDetachedFromWindow(View v)
                    {
                        fileTransferDbService.removeListener((FileTransferItemView<T>) finalView);

                    }
                });
            }
		}

        // Unchecked cast; the caller's V must fit the concrete view built above, or the mismatch
        // surfaces as a ClassCastException where the result is used.
        return (V) view;
	}
}
