/*
 * Lets the user edit the text of one chat message and return it to the caller. The launching
 * intent must carry the serialized message under "EXTRA_CHAT_MESSAGE", because onCreate reads its
 * text into the edit box straight away. Save writes the edited text back into that message object
 * and returns it with RESULT_OK. Cancel and the back key both return RESULT_CANCELED with no data.
 */
package com.lorrevex.aisteps.ui.communication.chat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.db.entity.messages.ChatMessage;
import com.lorrevex.aisteps.ui.activity.BaseRoboFragmentActivity;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 *  Allows to edit current chat message.
 */
@ContentView(R.layout.activity_edit_chat_message)
public class EditChatMessageActivity extends BaseRoboFragmentActivity
{

	private static final String TAG = EditChatMessageActivity.class.getCanonicalName();

	@InjectView(R.id.msg_edit_text)
	private EditText messageEditText;

	private ChatMessage chatMessage;

	@Override
	public void onBackPressed()
	{
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	public void onCancelClick(View view)
	{
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		setTitle(getString(R.string.edit_message));

		// The message is held in a field so that onSaveClick can update the same object later.
		chatMessage =
				(ChatMessage) getIntent().getSerializableExtra("EXTRA_CHAT_MESSAGE");

		messageEditText.setText(chatMessage.getText());
	}

	public void onSaveClick(View view)
	{
		Intent intent = new Intent();
		// The edited text is set on the received message, which is then sent back as the result.
		chatMessage.setText(messageEditText.getText().toString());

		intent.putExtra("EXTRA_CHAT_MESSAGE", chatMessage);
		// The position string is copied back unchanged so the caller can tell which list entry was
		// edited.
		intent.putExtra("EXTRA_MESSAGE_POSITION",
			getIntent().getStringExtra("EXTRA_MESSAGE_POSITION"));

		setResult(RESULT_OK, intent);
		finish();
	}
}
