// Stand-in for the tlccomsip SIP library (a CSipSimple-style service over pjsua), which no registry
// serves. Written from the app's calls; the stack is com.tlccomsip.service.SipService.
package com.tlccomsip.api;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;

import unnamed.SipUriUtils;

/**
 * A SIP account, stored as a row of the "accounts" table (unnamed.SipDatabaseHelper) behind the
 * content provider com.tlccomsip.service.SipProfileProvider. The row id is also the stack's account
 * id.
 */
public class SipProfile {
	public static final String AUTHORITY = "com.tlccomsip.db";
	public static final Uri ACCOUNT_URI = Uri.parse("content://" + AUTHORITY + "/accounts");
	public static final Uri ACCOUNT_ID_URI_BASE = Uri.parse("content://" + AUTHORITY + "/accounts/");

	public long id = -1L;
	public int primaryKey = -1;
	public boolean active = true;
	public String wizard;
	public String displayName;
	public int priority;
	public String accId;
	public String regUri;
	public boolean mwiEnabled;
	public int publishEnabled;
	public int regTimeout;
	public int kaInterval;
	public String pidfTupleId;
	public boolean allowContactRewrite;
	public int contactRewriteMethod;
	public int transport;
	public String defaultUriScheme;
	public int useSrtp;
	public int useZrtp;
	public String[] proxies;
	public int regUseProxy;
	public String realm;
	public String scheme;
	public String username;
	public int dataType;
	public String data;
	public boolean initialAuth;
	public int sipStack;
	public int regDelayBeforeRefresh;
	public int tryCleanRegisters;
	public Bitmap icon;
	public boolean useRfc5626;
	public String rfc5626InstanceId;
	public int vidInAutoShow;
	public int vidOutAutoTransmit;
	public int rtpPort;
	public int rtpEnableQos;
	public int rtpQosDscp;
	public boolean allowViaRewrite;
	public boolean allowSdpNatRewrite;
	public int sipStunUse;
	public int mediaStunUse;
	public int iceCfgUse;
	public int iceCfgEnable;
	public int turnCfgUse;
	public int turnCfgEnable;
	public String turnCfgServer;
	public String turnCfgUser;
	public String turnCfgPassword;
	public int ipv6MediaUse;

	/** Column of the accounts table, field of this class. "proxy" holds the proxies joined by '|'. */
	private static final String[][] COLUMNS = {
		{"id", "id"}, {"active", "active"}, {"wizard", "wizard"}, {"display_name", "displayName"},
		{"priority", "priority"}, {"acc_id", "accId"}, {"reg_uri", "regUri"}, {"mwi_enabled", "mwiEnabled"},
		{"publish_enabled", "publishEnabled"}, {"reg_timeout", "regTimeout"}, {"ka_interval", "kaInterval"},
		{"pidf_tuple_id", "pidfTupleId"}, {"allow_contact_rewrite", "allowContactRewrite"},
		{"contact_rewrite_method", "contactRewriteMethod"}, {"transport", "transport"},
		{"default_uri_scheme", "defaultUriScheme"}, {"use_srtp", "useSrtp"}, {"use_zrtp", "useZrtp"},
		{"proxy", "proxies"}, {"reg_use_proxy", "regUseProxy"}, {"realm", "realm"}, {"scheme", "scheme"},
		{"username", "username"}, {"datatype", "dataType"}, {"data", "data"}, {"initial_auth", "initialAuth"},
		{"sip_stack", "sipStack"}, {"reg_dbr", "regDelayBeforeRefresh"}, {"try_clean_reg", "tryCleanRegisters"},
		{"use_rfc5626", "useRfc5626"}, {"rfc5626_instance_id", "rfc5626InstanceId"},
		{"vid_in_auto_show", "vidInAutoShow"}, {"vid_out_auto_transmit", "vidOutAutoTransmit"},
		{"rtp_port", "rtpPort"}, {"rtp_enable_qos", "rtpEnableQos"}, {"rtp_qos_dscp", "rtpQosDscp"},
		{"allow_via_rewrite", "allowViaRewrite"}, {"allow_sdp_nat_rewrite", "allowSdpNatRewrite"},
		{"sip_stun_use", "sipStunUse"}, {"media_stun_use", "mediaStunUse"}, {"ice_cfg_use", "iceCfgUse"},
		{"ice_cfg_enable", "iceCfgEnable"}, {"turn_cfg_use", "turnCfgUse"}, {"turn_cfg_enable", "turnCfgEnable"},
		{"turn_cfg_server", "turnCfgServer"}, {"turn_cfg_user", "turnCfgUser"}, {"turn_cfg_pwd", "turnCfgPassword"},
		{"ipv6_media_use", "ipv6MediaUse"},
	};

	public SipProfile() {
	}

	/** Values for an insert or update; a profile not stored yet (id -1) leaves the id to the database. */
	public ContentValues getDbContentValues() {
		ContentValues values = new ContentValues();
		try {
			for (String[] column : COLUMNS) {
				Object value = SipProfile.class.getField(column[1]).get(this);
				if ("id".equals(column[0])) {
					if (id != -1L) {
						values.put("id", id);
					}
				} else if (value instanceof String[]) {
					values.put(column[0], TextUtils.join("|", (String[]) value));
				} else if (value instanceof Boolean) {
					values.put(column[0], ((Boolean) value) ? 1 : 0);
				} else if (value instanceof Integer) {
					values.put(column[0], (Integer) value);
				} else {
					values.put(column[0], (String) value);
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		return values;
	}

	private static SipProfile fromCursor(Cursor c) {
		SipProfile profile = new SipProfile();
		try {
			for (String[] column : COLUMNS) {
				int index = c.getColumnIndex(column[0]);
				if (index < 0 || c.isNull(index)) {
					continue;
				}
				Field field = SipProfile.class.getField(column[1]);
				Class<?> type = field.getType();
				if (type == long.class) {
					field.setLong(profile, c.getLong(index));
				} else if (type == int.class) {
					field.setInt(profile, c.getInt(index));
				} else if (type == boolean.class) {
					field.setBoolean(profile, c.getInt(index) != 0);
				} else if (type == String[].class) {
					field.set(profile, TextUtils.split(c.getString(index), "\\|"));
				} else {
					field.set(profile, c.getString(index));
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		profile.primaryKey = (int) profile.id;
		return profile;
	}

	private static ArrayList<SipProfile> query(Context context, Uri uri, String[] projection) {
		ArrayList<SipProfile> profiles = new ArrayList<SipProfile>();
		Cursor c = context.getContentResolver().query(uri, projection, null, null, "id");
		if (c != null) {
			try {
				while (c.moveToNext()) {
					profiles.add(fromCursor(c));
				}
			} finally {
				c.close();
			}
		}
		return profiles;
	}

	public static ArrayList<SipProfile> getAllProfiles(Context context) {
		return query(context, ACCOUNT_URI, null);
	}

	/** The profile at a content Uri (ACCOUNT_ID_URI_BASE + id), or null. */
	public static SipProfile getProfile(Context context, Uri uri, String[] projection) {
		ArrayList<SipProfile> profiles = query(context, uri, projection);
		return profiles.isEmpty() ? null : profiles.get(0);
	}

	/** The profile of a stack account id (the row id), or null. */
	public static SipProfile getProfileFromAccountId(Context context, int accountId, String[] projection) {
		return getProfile(context, ContentUris.withAppendedId(ACCOUNT_ID_URI_BASE, accountId), projection);
	}

	/** User part of the account's acc_id, e.g. "100" for "<sip:100@vod.service.example>". */
	public String getSipUserName() {
		return accId != null ? SipUriUtils.extractSipId(accId) : username;
	}

	/** The SIP id the account registers with. */
	public String getSipId() {
		return username;
	}

	@Override
	public String toString() {
		return "SipProfile[id=" + id + ", accId=" + accId + ", active=" + active + "]";
	}
}
