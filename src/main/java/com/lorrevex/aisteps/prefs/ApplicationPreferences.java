package com.lorrevex.aisteps.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.lorrevex.aisteps.core.service.BackgroundApplicationService;

import java.util.Date;
import java.util.TimeZone;

import unnamed.AppLog;

/**
 * Stores and retrieves application preferences. See SharedPreferences.
 *
 */
@Singleton
public class ApplicationPreferences {
	
	private static final String logTag = ApplicationPreferences.class.getName();
	
	private final Context context;
	
	@Inject
	public SharedPreferences preferences;
	
	@Inject
	public ApplicationPreferences(final Context context) {
		this.context = context;
	}
	
	/**
	 * Sets the flag that indicates that the Sip service should be running.
	 * @param value - state of the preference value.
	 */
	public final void setSipServiceShouldBeRunning(final boolean value) {
		AppLog.debug(logTag, "setSipServiceShouldBeRunning " + value);
		
		if (value) {
			BackgroundApplicationService.startService(context);
		} else {
			BackgroundApplicationService.cancelService(context);
		}
		
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("SIP_SERVICE_SHOULD_BE_RUNNING", value);
		// commit() writes synchronously, so the flag is persisted by the time this method returns.
		editor.commit();
	}

	/**
	 * Returns the state of the {@link ApplicationPreferences#setSipServiceShouldBeRunning(boolean)} preference value.
	 * @return the state of the {@link ApplicationPreferences#setSipServiceShouldBeRunning(boolean)} preference value.
	 */
	public final boolean isSipServiceShouldBeRunning() {
		return preferences.getBoolean("SIP_SERVICE_SHOULD_BE_RUNNING", false);
	}
	
	public final String getStdSip() {
		// Returns an empty string, not null, when STD_SIP was never stored.
		return preferences.getString("STD_SIP", "");
	}
	
	/**
	 * Returns the current UTC offset in whole hours, adding one hour while daylight time is in
	 * effect.
	 */
	public static int getTimeZoneOffset() {
		
		TimeZone timeZone = TimeZone.getDefault();
		
		// Integer division drops the minutes. A raw offset of +5:30 (19800000 ms) gives 5.
		int rawOffset = timeZone.getRawOffset() / 3600000;
		
		AppLog.debug(logTag, "timeZone = " + timeZone.getDisplayName() + " rawOffset = " + rawOffset + " timeZone.getRawOffset() = " + timeZone.getRawOffset());
		
		Date date1 = new Date();
		
		// Daylight saving counts as exactly one extra hour. A raw +1 becomes 2 in summer.
		if (timeZone.inDaylightTime(date1)) {
			rawOffset++;
		}
		
		AppLog.debug(logTag, "getTimeZoneOffset " + rawOffset);
		
		return rawOffset;
	}
}
