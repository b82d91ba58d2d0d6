/*
 * Binds a list of conference participants to rows that hold a name and three checkboxes for text,
 * voice and video. The adapter owns the users list, and each row gets fresh listener objects that
 * send checkbox changes to the shared ConferenceCommands. setVideoDisplayedForUser marks which
 * user's video is shown and redraws the list. The video checkbox then reflects that flag and
 * nothing else.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lorrevex.aisteps.R;

import java.util.ArrayList;
import java.util.List;

public class ConferenceControlAdapter extends BaseAdapter {

	static final String TAG = ConferenceControlAdapter.class.getName();
	
	/**
	 * Shared by every row listener, which reaches it through the adapter; it may be null, and in
	 * that case the listeners send nothing.
	 */
	final ConferenceCommands conferenceController;
	/**
	 * Read by position from getView, so its order is the row order.
	 */
	public List<ConferenceUser> users;
    private LayoutInflater inflater;
    
    public ConferenceControlAdapter(Context context,
    		final ConferenceCommands conferenceController) {
        this.conferenceController = conferenceController;
    	inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		users = new ArrayList<ConferenceUser>();
    }
    
    public final void setVideoDisplayedForUser(String remoteSipId) {
    	AppLog.debug(TAG, "setVideoDisplayedForUser remoteSipId = " +remoteSipId);
    	// Marks only the user whose sipId matches and clears every other user, so at most one row
    	// shows video. addUser rejects duplicate sipIds, so no two users can match.
    	synchronized (users) {
    		for (ConferenceUser user: users) {
    			
    			AppLog.debug(TAG, "setVideoDisplayedForUser = " +user.sipId.equals(remoteSipId));
    			
    			user.videoEnabled = user.sipId.equals(remoteSipId);
    		}	
		}
        
        notifyDataSetChanged();
    }
    
    /**
     * Duplicates are found through ConferenceUser.equals, which compares only sipId. This does not
     * call notifyDataSetChanged.
     */
    public final void addUser(ConferenceUser user) {
    	if (!users.contains(user)) {
    		users.add(user);
		}
    }

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.toArray()[position];
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids change when users are reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        ConferenceRowHolder holder;
        
		// Rows are recycled: a new row is inflated and its views are cached in a holder tag, and a
		// reused row reads the holder back.
		if(null == convertView) {
			convertView = inflater.inflate(R.layout.conference_control_list_item, parent, false);
			holder = new ConferenceRowHolder(this);
			holder.userName = (TextView) convertView.findViewById(R.id.conference_control_user_name);
			holder.textMuteBox = (CheckBox) convertView.findViewById(R.id.conference_control_toggle_text_mute);
			holder.voiceMuteBox = (CheckBox) convertView.findViewById(R.id.conference_control_toggle_voice_mute);
			holder.videoBox = (CheckBox) convertView.findViewById(R.id.conference_control_toggle_video);
			convertView.setTag(holder);
		} else {
			holder = (ConferenceRowHolder) convertView.getTag();
		}
		
		final ConferenceUser user = users.get(position);
		
		// Listeners are detached before setChecked, because otherwise a recycled row's old
		// listener would fire for the previous user when its box is set programmatically.
		holder.textMuteBox.setOnCheckedChangeListener(null);
		holder.voiceMuteBox.setOnCheckedChangeListener(null);
		holder.videoBox.setOnCheckedChangeListener(null);
		holder.userName.setText(user.displayName);
		// A checked text box means text is enabled; TextMuteListener sends the negated state.
		holder.textMuteBox.setChecked(user.textEnabled);
		holder.voiceMuteBox.setChecked(user.voiceMuted);
		holder.videoBox.setChecked(user.videoEnabled);
		
		// New listeners are bound to this row's user, so a change reaches the controller with the
		// right sipId.
		holder.textMuteBox.setOnCheckedChangeListener(new TextMuteListener(this, user));
		holder.videoBox.setOnCheckedChangeListener(new VideoToggleListener(this, user));
		holder.voiceMuteBox.setOnCheckedChangeListener(new VoiceMuteListener(this, user));
		
        return convertView;
	}
}
