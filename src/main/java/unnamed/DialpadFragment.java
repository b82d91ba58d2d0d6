/*
 * Dial pad page: key presses edit the number field at its cursor, and the SMS and call keys
 * validate the normalized number before opening a chat with it or placing a SIP call. The
 * phonebook key starts a phone-contact picker, and onActivityResult puts the picked number into
 * the field. The soft keyboard is kept hidden both in onResume and on every touch of the field, so
 * input comes only from the keys. As an AccountSwitchListener it resets the field and, for a pro
 * account, shows the user's balance; as a ValueRange it gives its tab icon and title resources.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.inject.Inject;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.sip.api.communication.call.SipCallMaker;
import com.lorrevex.aisteps.ui.communication.chat.activity.ChatActivity;
import com.lorrevex.aisteps.ui.widgets.RobotoEditText;
import com.lorrevex.aisteps.ui.widgets.RobotoTextView;
import com.lorrevex.aisteps.user.UserService;

import java.math.BigDecimal;

import roboguice.inject.InjectView;

public class DialpadFragment extends BaseValueFragment implements View.OnClickListener, View.OnLongClickListener, AccountSwitchListener {
	private static final String TAG = DialpadFragment.class.getCanonicalName();
	@Inject private UserService userService;
	@Inject private SipCallMaker sipCallMaker;
	@InjectView(R.id.dialpad_callee_name) private RobotoTextView calleeNameView;
	@InjectView(R.id.dialpad_phonebook) private ImageView phonebookButton;
	@InjectView(R.id.dialpad_number1) private LinearLayout key1Layout;
	@InjectView(R.id.dialpad_number2) private LinearLayout key2Layout;
	@InjectView(R.id.dialpad_number3) private LinearLayout key3Layout;
	@InjectView(R.id.dialpad_number4) private LinearLayout key4Layout;
	@InjectView(R.id.dialpad_number5) private LinearLayout key5Layout;
	@InjectView(R.id.dialpad_number6) private LinearLayout key6Layout;
	@InjectView(R.id.dialpad_number7) private LinearLayout key7Layout;
	@InjectView(R.id.dialpad_number8) private LinearLayout key8Layout;
	@InjectView(R.id.dialpad_number9) private LinearLayout key9Layout;
	@InjectView(R.id.dialpad_number10) private LinearLayout key10Layout;
	@InjectView(R.id.dialpad_number0) private LinearLayout key0Layout;
	@InjectView(R.id.dialpad_number12) private LinearLayout key12Layout;
	@InjectView(R.id.dialpad_number_sms) private LinearLayout smsLayout;
	@InjectView(R.id.dialpad_number_call) private LinearLayout callLayout;
	@InjectView(R.id.dialpad_number_erase) private LinearLayout eraseLayout;

	@InjectView(R.id.dialpad_phonenumber) public RobotoEditText phoneNumberField;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Passes the touch to the field so cursor placement still works, then hides the soft
		// keyboard; returning true stops the default handling from opening it again.
		phoneNumberField.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.onTouchEvent(event);
				InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
				return true;
			}
		});

        // The digit, star and hash keys all take both a click and a long click, and this
        // fragment's onClick and onLongClick handle both.
        key1Layout.setOnClickListener(this);
        key1Layout.setOnLongClickListener(this);

        key2Layout.setOnLongClickListener(this);
        key2Layout.setOnClickListener(this);

        key3Layout.setOnLongClickListener(this);
        key3Layout.setOnClickListener(this);

        key4Layout.setOnLongClickListener(this);
        key4Layout.setOnClickListener(this);

        key5Layout.setOnLongClickListener(this);
        key5Layout.setOnClickListener(this);

        key6Layout.setOnLongClickListener(this);
        key6Layout.setOnClickListener(this);

        key7Layout.setOnLongClickListener(this);
        key7Layout.setOnClickListener(this);

        key8Layout.setOnLongClickListener(this);
        key8Layout.setOnClickListener(this);

        key9Layout.setOnLongClickListener(this);
        key9Layout.setOnClickListener(this);

        key10Layout.setOnLongClickListener(this);
        key10Layout.setOnClickListener(this);

        key0Layout.setOnLongClickListener(this);
        key0Layout.setOnClickListener(this);

        key12Layout.setOnLongClickListener(this);
        key12Layout.setOnClickListener(this);

		// SMS, call and phonebook take only a click; erase also takes a long click, which empties
		// the field.
		smsLayout.setOnClickListener(this);
		callLayout.setOnClickListener(this);
		eraseLayout.setOnClickListener(this);
		eraseLayout.setOnLongClickListener(this);
		phonebookButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		boolean validNumber;
        // Read and normalized on every click, before the switch, although only the SMS and call
        // branches use it.
        final String phoneNumber = CommonUtils.normalizePhoneNumber(phoneNumberField.getText().toString());
		switch (v.getId()) {
		case R.id.dialpad_number1:
			insertText("1");
			break;
		case R.id.dialpad_number2:
			insertText("2");
			break;
		case R.id.dialpad_number3:
			insertText("3");
			break;
		case R.id.dialpad_number4:
			insertText("4");
			break;
		case R.id.dialpad_number5:
			insertText("5");
			break;
		case R.id.dialpad_number6:
			insertText("6");
			break;
		case R.id.dialpad_number7:
			insertText("7");
			break;
		case R.id.dialpad_number8:
			insertText("8");
			break;
		case R.id.dialpad_number9:
			insertText("9");
			break;
		// The key with id number10 enters "*" and the one with id number12 enters "#".
		case R.id.dialpad_number10:
			insertText("*");
			break;
		case R.id.dialpad_number0:
			insertText("0");
			break;
		case R.id.dialpad_number12:
			insertText("#");
            break;
		case R.id.dialpad_number_sms:
			// Only a number that passes isValidNumber opens a chat, with the number itself as the
			// remote SIP id; a failing number only shows that check's toast.
			validNumber = isValidNumber(phoneNumber);
			if (validNumber) {
				Intent intent = new Intent(getActivity(), ChatActivity.class);
				intent.putExtra("EXTRA_REMOTE_SIP_ID", phoneNumber);
				startActivity(intent);
			}
			break;
		case R.id.dialpad_number_call:
			validNumber = isValidNumber(phoneNumber);
            if (validNumber) {
                // The call goes out through the injected SipCallMaker, using the normalized
                // number.
                sipCallMaker.makeOutgoingCall(new PhoneNumber(phoneNumber));
            }
			break;
		case R.id.dialpad_number_erase:
			// A single key-down delete acts like backspace at the cursor, so one press removes one
			// character or the selected text.
			KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
			phoneNumberField.dispatchKeyEvent(event);
			break;
		case R.id.dialpad_phonebook:
			// Asks the contacts app for a phone entry with request code 1; onActivityResult reads
			// the picked row.
			Intent intent = new Intent(Intent.ACTION_PICK,  ContactsContract.Contacts.CONTENT_URI);
			intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
			startActivityForResult(intent, 1);
		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_dialpad, null);
	}

	@Override
	public boolean onLongClick(View v) {
		// Long presses mostly repeat the short press. The exceptions are 1, which inserts a space,
		// 0, which inserts "+" for an international prefix, and erase, which empties the field.
		switch (v.getId()) {
		case R.id.dialpad_number1:
			insertText(" ");
			break;
		case R.id.dialpad_number2:
			insertText("2");
			break;
		case R.id.dialpad_number3:
			insertText("3");
			break;
		case R.id.dialpad_number4:
			insertText("4");
			break;
		case R.id.dialpad_number5:
			insertText("5");
			break;
		case R.id.dialpad_number6:
			insertText("6");
			break;
		case R.id.dialpad_number7:
			insertText("7");
			break;
		case R.id.dialpad_number8:
			insertText("8");
			break;
		case R.id.dialpad_number9:
			insertText("9");
			break;
		case R.id.dialpad_number10:
			insertText("*");
			break;
		case R.id.dialpad_number0:
			insertText("+");
			break;
		case R.id.dialpad_number12:
			insertText("#");
			break;
		case R.id.dialpad_number_erase:
			phoneNumberField.setText("");
			break;
		default:
			break;
		}
		// Returning true consumes each long press, so no click follows it.
		return true;
	}

	@Override
	public final void onAccountSwitched(boolean pro) {
		// The field may be null before the view is injected; otherwise the cursor moves to the end
		// and the field loses focus.
		if (phoneNumberField != null) {
			phoneNumberField.setSelection(phoneNumberField.getText().length());
			phoneNumberField.clearFocus();
		}
		// The balance is written only for a pro account and only while the fragment is attached.
		if (pro && getActivity() != null) {
			setBalance(userService.getUserBalance());
		}
	}

	@Override
	public final boolean isBalanceShown() {
		return true;
	}

	/**
	 * Returns a drawable id, which TabPagerAdapter reports as this page's tab type.
	 */
	@Override
	public final int getMinValue() {
		return R.drawable.dialpad;
	}

	/**
	 * Returns the string id that TabPagerAdapter resolves as this page's title.
	 */
	@Override
	public final int getMaxValue() {
		return R.string.tab_dialpad;
	}

	@Override
	public void onResume() {
		// Asks the window to keep the soft keyboard hidden while this page is shown.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result is read. The last segment of the picked URI is used as the phone row
		// id, so a URI ending in /57 gives "57".
		if (resultCode == Activity.RESULT_OK) {
			Uri uri = data.getData();
			String id = uri.getLastPathSegment();
			Cursor cursor = getActivity().getContentResolver().query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					null,
					ContactsContract.CommonDataKinds.Phone._ID + " = ?",
					new String[] { id },
					null);
			// getColumnIndexOrThrow throws IllegalArgumentException if the number column is
			// absent.
			int phoneIdx = cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER);
			try {
				// Only the first matching row is used, and an empty result leaves the field
				// unchanged; the cursor is closed in finally either way.
				if (cursor.moveToNext()) {
					String number = CommonUtils.normalizePhoneNumber(cursor.getString(phoneIdx));
					phoneNumberField.setText(number);
					phoneNumberField.setSelection(phoneNumberField.getText().length());
					phoneNumberField.clearFocus();
				}
			} finally {
				cursor.close();
			}
		}
	}

	/**
	 * Inserts at the selection start without replacing a selection: with "123" and the cursor
	 * after "1", inserting "9" gives "1923".
	 */
	private void insertText(CharSequence text) {
		int pos = phoneNumberField.getSelectionStart();
		phoneNumberField.getText().insert(pos, text);
	}

	/**
	 * Checks run in order and stop at the first failure, each with its own toast: first an empty
	 * number, then a missing "00" or "+" prefix, then isGlobalPhoneNumber. For example, "0612"
	 * fails the prefix check, while "+4930123" reaches the last check.
	 */
	private boolean isValidNumber(String phoneNumber) {
		boolean next = false;
		try {
			if (TextUtils.isEmpty(phoneNumber)) {
				Toast.makeText(getActivity(), R.string.msg_please_enter_phone_number, Toast.LENGTH_SHORT).show();
			} else if (!(phoneNumber.startsWith("00") || phoneNumber.startsWith("+"))) {
				Toast.makeText(getActivity(), R.string.msg_please_enter_country_code, Toast.LENGTH_SHORT).show();
			} else if (!android.telephony.PhoneNumberUtils.isGlobalPhoneNumber(phoneNumber)) {
				Toast.makeText(getActivity(), R.string.msg_please_enter_valid_number, Toast.LENGTH_SHORT).show();
			} else {
				next = true;
			}
		} catch (NumberFormatException ex) {
			Toast.makeText(getActivity(), getString(R.string.number_not_correct), Toast.LENGTH_SHORT).show();
		}
		return next;
	}

	/**
	 * Writes the balance into the callee-name line through a format string resource; does nothing
	 * before the view is injected.
	 */
	public final void setBalance(BigDecimal balance) {
		if (calleeNameView != null) {
			calleeNameView.setText(String.format(getString(R.string.balance_with_ai_baks), balance.toString()));
		}
	}
}
