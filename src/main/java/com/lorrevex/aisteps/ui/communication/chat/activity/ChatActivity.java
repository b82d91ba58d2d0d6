/*
 * Chat screen that gives its communication base class a chat fragment as content, and passes the
 * remote party's display name both to the base class and to that fragment.
 */
package com.lorrevex.aisteps.ui.communication.chat.activity;

import android.support.v4.app.Fragment;

import com.lorrevex.aisteps.ui.communication.AbstractCommunicationActivity;

public class ChatActivity extends AbstractCommunicationActivity
{

	private static final String TAG = ChatActivity.class.getName();

	@Override
	public final void setRemoteDisplayName(String remoteDisplayName)
	{
		super.setRemoteDisplayName(remoteDisplayName);

		// The name is forwarded after the base class has handled it, so the fragment shows the
		// same value.
		getChatFragment().setRemoteDisplayName(remoteDisplayName);
	}

	@Override
	public final Fragment createFragment()
	{
		return getChatFragment();
	}
}
