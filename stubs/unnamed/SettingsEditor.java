// Stand-in for the tlccomsip SIP library (a CSipSimple-style service over pjsua), which no registry
// serves; the app keeps this part of it in its own package. Written from the app's calls; the stack
// is com.tlccomsip.service.SipService.
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/** Writes the stack's settings (use_video, enable_tls, stun_server...) between startEditing and endEditing. */
public class SettingsEditor {
	public static final String PREFS_NAME = "com.tlccomsip_preferences";

	private final SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	public SettingsEditor(Context context) {
		preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public void startEditing() {
		editor = preferences.edit();
	}

	public void setBoolean(String key, boolean value) {
		editor().putBoolean(key, value);
	}

	public void setString(String key, String value) {
		editor().putString(key, value);
	}

	public void endEditing() {
		editor().commit();
		editor = null;
	}

	private SharedPreferences.Editor editor() {
		if (editor == null) {
			editor = preferences.edit();
		}
		return editor;
	}
}
