/*
 * Creates and migrates the SQLite database of accounts, call logs, outgoing filters and messages.
 * SQLiteOpenHelper calls onCreate on a new file and onUpgrade when the stored version is below 41.
 * onUpgrade applies, in ascending order, every step whose threshold is above the stored version.
 * It then calls onCreate so that dropped tables come back in their current shape. Each step
 * catches and logs its own SQLiteException, so one failed step does not stop the later ones.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public final class SipDatabaseHelper extends SQLiteOpenHelper {
	public SipDatabaseHelper(Context context) {
		// 41 is the current schema version. Raising it makes the next open call onUpgrade with the
		// stored number.
		super(context, "com.tlccomsip.db", null, 41);
	}

	/**
	 * Every statement uses IF NOT EXISTS. Run on an existing database, as onUpgrade does at its
	 * end, this only creates missing tables and never adds columns to an existing one.
	 */
	@Override
	public final void onCreate(SQLiteDatabase db) {
		// This accounts schema is the end state of all upgrade steps. New installs get only these
		// columns, while upgraded ones get them through the ALTER steps, so a column added here
		// needs a matching onUpgrade step, and the reverse. acc_id is the only NOT NULL column, so
		// inserts must supply it.
		db.execSQL("CREATE TABLE IF NOT EXISTS accounts (id INTEGER PRIMARY KEY AUTOINCREMENT,active INTEGER,wizard TEXT,display_name TEXT,priority INTEGER,acc_id TEXT NOT NULL,reg_uri TEXT,mwi_enabled BOOLEAN,publish_enabled INTEGER,reg_timeout INTEGER,ka_interval INTEGER,pidf_tuple_id TEXT,force_contact TEXT,allow_contact_rewrite INTEGER,contact_rewrite_method INTEGER,contact_params TEXT,contact_uri_params TEXT,transport INTEGER,default_uri_scheme TEXT,use_srtp INTEGER,use_zrtp INTEGER,proxy TEXT,reg_use_proxy INTEGER,realm TEXT,scheme TEXT,username TEXT,datatype INTEGER,data TEXT,initial_auth INTEGER,auth_algo TEXT,sip_stack INTEGER,vm_nbr TEXT,reg_dbr INTEGER,try_clean_reg INTEGER,use_rfc5626 INTEGER DEFAULT 1,rfc5626_instance_id TEXT,rfc5626_reg_id TEXT,vid_in_auto_show INTEGER DEFAULT -1,vid_out_auto_transmit INTEGER DEFAULT -1,rtp_port INTEGER DEFAULT -1,rtp_enable_qos INTEGER DEFAULT -1,rtp_qos_dscp INTEGER DEFAULT -1,rtp_bound_addr TEXT,rtp_public_addr TEXT,android_group TEXT,allow_via_rewrite INTEGER DEFAULT 0,allow_sdp_nat_rewrite INTEGER  DEFAULT 0,sip_stun_use INTEGER DEFAULT -1,media_stun_use INTEGER DEFAULT -1,ice_cfg_use INTEGER DEFAULT -1,ice_cfg_enable INTEGER DEFAULT 0,turn_cfg_use INTEGER DEFAULT -1,turn_cfg_enable INTEGER DEFAULT 0,turn_cfg_server TEXT,turn_cfg_user TEXT,turn_cfg_pwd TEXT,ipv6_media_use INTEGER DEFAULT 0,wizard_data TEXT);");
		// account_id, status_code and status_text reach older databases through the version 28
		// step.
		db.execSQL("CREATE TABLE IF NOT EXISTS calllogs (_id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,numberlabel TEXT,numbertype INTEGER,date INTEGER,duration INTEGER,new INTEGER,number TEXT,type INTEGER,account_id INTEGER,status_code INTEGER,status_text TEXT);");
		db.execSQL("CREATE TABLE IF NOT EXISTS outgoing_filters (_id INTEGER PRIMARY KEY AUTOINCREMENT,priority INTEGER,account INTEGER,matches TEXT,replace TEXT,action INTEGER);");
		db.execSQL("CREATE TABLE IF NOT EXISTS messages (id INTEGER PRIMARY KEY AUTOINCREMENT,sender TEXT,receiver TEXT,contact TEXT,body TEXT,mime_type TEXT,type INTEGER,date INTEGER,status INTEGER,read BOOLEAN,full_sender TEXT);");
	}

	/**
	 * Steps are cumulative, not chained by exact version. A database stored at 20 runs the steps
	 * for 22, 23 and every later threshold. One stored at 40 runs no step and only gets the
	 * closing onCreate. Inside one try block, a failing statement skips the rest of that block,
	 * but later blocks still run.
	 */
	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		AppLog.debug("SIP ACC_DB", "Upgrading database from version " + oldVersion + " to " + newVersion);

		// At a stored version of 0 or below, accounts is dropped. The ALTER and UPDATE steps on
		// accounts that follow then fail on the missing table and are logged, and the closing
		// onCreate builds the table again with all columns.
		if (oldVersion <= 0)
			db.execSQL("DROP TABLE IF EXISTS accounts");
		if (oldVersion < 5) {
			try {
				db.execSQL("ALTER TABLE accounts ADD ka_interval INTEGER");
			}
			catch (SQLiteException e) {
				AppLog.log("SIP ACC_DB", "Upgrade fail... maybe a crappy rom...", e);
			}
		}
		// outgoing_filters is dropped, not altered, so its rows are lost. The closing onCreate
		// recreates it empty.
		if (oldVersion < 6)
			db.execSQL("DROP TABLE IF EXISTS outgoing_filters");
		if (oldVersion < 10) {
			try {
				db.execSQL("ALTER TABLE accounts ADD allow_contact_rewrite INTEGER");
				db.execSQL("ALTER TABLE accounts ADD contact_rewrite_method INTEGER");
			}
			catch (SQLiteException e) {
				AppLog.log("SIP ACC_DB", "Upgrade fail... maybe a crappy rom...", e);
			}
		}
		if (oldVersion < 13)
			try {
				db.execSQL("ALTER TABLE accounts ADD transport INTEGER");
				// Maps the older flags onto transport: prevent_tcp=1 gives 1, use_tcp=1 gives 2,
				// and both 0 gives 0. The use_tcp update runs second, so a row with both flags set
				// ends at 2. If a flag column is absent, the UPDATE throws and the remaining
				// UPDATEs here are skipped.
				db.execSQL("UPDATE accounts SET transport=1 WHERE prevent_tcp=1");
				db.execSQL("UPDATE accounts SET transport=2 WHERE use_tcp=1");
				db.execSQL("UPDATE accounts SET transport=0 WHERE use_tcp=0 AND prevent_tcp=0");
			}
			catch (SQLiteException e) {
				AppLog.log("SIP ACC_DB", "Upgrade fail... maybe a crappy rom...", e);
			}
		if (oldVersion < 17) {
			try {
				// Overwrites ka_interval on every existing account, including values set since the
				// version 5 step.
				db.execSQL("UPDATE accounts SET ka_interval=0");
			} catch (SQLiteException e) {
				AppLog.log("SIP ACC_DB", "Upgrade fail... maybe a crappy rom...", e);
			}
		}
		if (oldVersion < 18) {
			try {
				// Combined with the version 13 step, a row from below 13 with both old flags 0
				// goes to 0 there, then to 1 here. Values 1 and 2 are left alone.
				db.execSQL("UPDATE accounts SET transport=1 WHERE transport=0");
			} catch (SQLiteException e) {
				AppLog.log("SIP ACC_DB", "Upgrade fail... maybe a crappy rom...", e);
			}
		}
		if (oldVersion < 22) {
			try {
				db.execSQL("ALTER TABLE accounts ADD reg_use_proxy INTEGER");
				// These ALTERs give no DEFAULT, so without the UPDATEs existing accounts would
				// hold NULL instead of 3 and 0.
				db.execSQL("UPDATE accounts SET reg_use_proxy=3");
				db.execSQL("ALTER TABLE accounts ADD sip_stack INTEGER");
				db.execSQL("UPDATE accounts SET sip_stack=0");
				AppLog.log("SIP ACC_DB", "Upgrade done");
			} catch (SQLiteException e) {
				AppLog.log("SIP ACC_DB", "Upgrade fail... maybe a crappy rom...", e);
			}
		}
		if (oldVersion < 23) {
			try {
				db.execSQL("ALTER TABLE accounts ADD use_zrtp INTEGER");
				db.execSQL("UPDATE accounts SET use_zrtp=-1");
			} catch (SQLiteException e) {
				AppLog.log("SIP ACC_DB", "Upgrade fail... maybe a crappy rom...", e);
			}
		}
		if (oldVersion < 24) {
			try {
				db.execSQL("ALTER TABLE accounts ADD vm_nbr TEXT");
				db.execSQL("UPDATE accounts SET vm_nbr=''");
				AppLog.log("SIP ACC_DB", "Upgrade done");
			} catch (SQLiteException e) {
				AppLog.log("SIP ACC_DB", "Upgrade fail... maybe a crappy rom...", e);
			}
		}
		if (oldVersion < 25) {
			try {
				db.execSQL("ALTER TABLE messages ADD full_sender TEXT");
				// Stored messages start with full_sender equal to sender.
				db.execSQL("UPDATE messages SET full_sender=sender");
				AppLog.log("SIP ACC_DB", "Upgrade done");
			} catch (SQLiteException e) {
				AppLog.log("SIP ACC_DB", "Upgrade fail... maybe a crappy rom...", e);
			}
		}
		if (oldVersion < 26) {
			try {
				db.execSQL("ALTER TABLE accounts ADD reg_dbr INTEGER DEFAULT -1");
				db.execSQL("UPDATE accounts SET reg_dbr=-1");
				AppLog.log("SIP ACC_DB", "Upgrade done");
			} catch (SQLiteException e) {
				AppLog.log("SIP ACC_DB", "Upgrade fail... maybe a crappy rom...", e);
			}
		}
		if (oldVersion < 27) {
			try {
				db.execSQL("ALTER TABLE accounts ADD try_clean_reg INTEGER DEFAULT 0");
				db.execSQL("UPDATE accounts SET try_clean_reg=0");
				AppLog.log("SIP ACC_DB", "Upgrade done");
			} catch (SQLiteException e) {
				AppLog.log("SIP ACC_DB", "Upgrade fail... maybe a crappy rom...", e);
			}
		}
		if (oldVersion < 28) {
			try {
				// On existing call logs, account_id and status_text stay NULL and status_code
				// becomes 200. If adding status_code fails, status_text is not added either.
				db.execSQL("ALTER TABLE calllogs ADD account_id INTEGER");
				db.execSQL("ALTER TABLE calllogs ADD status_code INTEGER");
				db.execSQL("UPDATE calllogs SET status_code=200");
				db.execSQL("ALTER TABLE calllogs ADD status_text TEXT");
				AppLog.log("SIP ACC_DB", "Upgrade done");
			} catch (SQLiteException e) {
				AppLog.log("SIP ACC_DB", "Upgrade fail... maybe a crappy rom...", e);
			}
		}
		if (oldVersion < 30) {
			try {
				// Ten ALTERs share one block. If any fails, for example because its column already
				// exists, the columns after it are not added, and the closing onCreate will not
				// add them.
				db.execSQL("ALTER TABLE accounts ADD use_rfc5626 INTEGER DEFAULT 1");
				db.execSQL("ALTER TABLE accounts ADD rfc5626_instance_id TEXT");
				db.execSQL("ALTER TABLE accounts ADD rfc5626_reg_id TEXT");
				db.execSQL("ALTER TABLE accounts ADD vid_in_auto_show INTEGER DEFAULT -1");
				db.execSQL("ALTER TABLE accounts ADD vid_out_auto_transmit INTEGER DEFAULT -1");
				db.execSQL("ALTER TABLE accounts ADD rtp_port INTEGER DEFAULT -1");
				db.execSQL("ALTER TABLE accounts ADD rtp_enable_qos INTEGER DEFAULT -1");
				db.execSQL("ALTER TABLE accounts ADD rtp_qos_dscp INTEGER DEFAULT -1");
				db.execSQL("ALTER TABLE accounts ADD rtp_public_addr TEXT");
				db.execSQL("ALTER TABLE accounts ADD rtp_bound_addr TEXT");
				AppLog.log("SIP ACC_DB", "Upgrade done");
			} catch (SQLiteException e) {
				AppLog.log("SIP ACC_DB", "Upgrade fail... maybe a crappy rom...", e);
			}
		}
		// Runs for every stored version below 31, like the other steps.
		if (oldVersion < 31) {
			try {
				db.execSQL("ALTER TABLE messages ADD mime_type TEXT");
				db.execSQL("UPDATE messages SET mime_type='text/plain'");
			} catch (SQLiteException e) {
				AppLog.log("SIP ACC_DB", "Upgrade fail... maybe a crappy rom...", e);
			}
		}
		if (oldVersion < 32) {
			try {
				db.execSQL("ALTER TABLE accounts ADD android_group TEXT");
				AppLog.log("SIP ACC_DB", "Upgrade done");
			} catch (SQLiteException e) {
				AppLog.log("SIP ACC_DB", "Upgrade fail... maybe a crappy rom...", e);
			}
		}
		if (oldVersion < 33) {
			try {
				db.execSQL("ALTER TABLE accounts ADD allow_via_rewrite INTEGER DEFAULT 0");
				db.execSQL("UPDATE accounts SET allow_via_rewrite=0");
				AppLog.log("SIP ACC_DB", "Upgrade done");
			} catch (SQLiteException e) {
				AppLog.log("SIP ACC_DB", "Upgrade fail... maybe a crappy rom...", e);
			}
		}
		if (oldVersion < 34) {
			try {
				db.execSQL("ALTER TABLE accounts ADD sip_stun_use INTEGER DEFAULT -1");
				db.execSQL("ALTER TABLE accounts ADD media_stun_use INTEGER DEFAULT -1");
				db.execSQL("ALTER TABLE accounts ADD ice_cfg_use INTEGER DEFAULT -1");
				db.execSQL("ALTER TABLE accounts ADD ice_cfg_enable INTEGER DEFAULT 0");
				db.execSQL("ALTER TABLE accounts ADD turn_cfg_use INTEGER DEFAULT -1");
				db.execSQL("ALTER TABLE accounts ADD turn_cfg_enable INTEGER DEFAULT 0");
				db.execSQL("ALTER TABLE accounts ADD turn_cfg_server TEXT");
				db.execSQL("ALTER TABLE accounts ADD turn_cfg_user TEXT");
				db.execSQL("ALTER TABLE accounts ADD turn_cfg_pwd TEXT");
				db.execSQL("UPDATE accounts SET sip_stun_use=-1");
				db.execSQL("UPDATE accounts SET media_stun_use=-1");
				db.execSQL("UPDATE accounts SET ice_cfg_use=-1");
				db.execSQL("UPDATE accounts SET ice_cfg_enable=0");
				db.execSQL("UPDATE accounts SET turn_cfg_use=-1");
				db.execSQL("UPDATE accounts SET turn_cfg_enable=0");
				AppLog.log("SIP ACC_DB", "Upgrade done");
			} catch (SQLiteException e) {
				AppLog.log("SIP ACC_DB", "Upgrade fail... maybe a crappy rom...", e);
			}
		}
		if (oldVersion < 35) {
			try {
				db.execSQL("ALTER TABLE accounts ADD ipv6_media_use INTEGER DEFAULT 0");
				db.execSQL("UPDATE accounts SET ipv6_media_use=0");
				AppLog.log("SIP ACC_DB", "Upgrade done");
			} catch (SQLiteException e) {
				AppLog.log("SIP ACC_DB", "Upgrade fail... maybe a crappy rom...", e);
			}
		}
		if (oldVersion < 36) {
			try {
				// WHERE 1 matches every row, so all accounts first get 1, then those with
				// contact_rewrite_method 1 go back to 0. Example: rows with methods 1 and 2 end at
				// 0 and 1. Swapping the two statements would leave every row at 1.
				db.execSQL("UPDATE accounts SET try_clean_reg=1 WHERE 1");
				db.execSQL("UPDATE accounts SET try_clean_reg=0 WHERE contact_rewrite_method=1");
			}
			catch (SQLiteException e) {
				AppLog.log("SIP ACC_DB", "Upgrade fail... maybe a crappy rom...", e);
			}
		}
		if (oldVersion < 37) {
			try {
				db.execSQL("ALTER TABLE accounts ADD initial_auth INTEGER DEFAULT 0");
				db.execSQL("ALTER TABLE accounts ADD auth_algo TEXT");
			}
			catch (SQLiteException e) {
				AppLog.log("SIP ACC_DB", "Upgrade fail... maybe a crappy rom...", e);
			}
		}
		if (oldVersion < 38) {
			try {
				db.execSQL("ALTER TABLE accounts ADD wizard_data TEXT");
			} catch (SQLiteException e) {
				AppLog.log("SIP ACC_DB", "Upgrade fail... maybe a crappy rom...", e);
			}
		}
		if (oldVersion < 39) {
			try {
				db.execSQL("ALTER TABLE accounts ADD default_uri_scheme TEXT");
			} catch (SQLiteException e) {
				AppLog.log("SIP ACC_DB", "Upgrade fail... maybe a crappy rom...", e);
			}
		}
		if (oldVersion < 40) {
			try {
				db.execSQL("ALTER TABLE accounts ADD allow_sdp_nat_rewrite INTEGER DEFAULT 0");
				db.execSQL("UPDATE accounts SET allow_sdp_nat_rewrite=0");
				AppLog.log("SIP ACC_DB", "Upgrade done");
			} catch (SQLiteException e) {
				AppLog.log("SIP ACC_DB", "Upgrade fail... maybe a crappy rom...", e);
			}
		}
		// Recreates tables that are missing after the steps, such as accounts after the version 0
		// drop or outgoing_filters after the version 6 step. Existing tables keep their rows and
		// columns.
		onCreate(db);
	}

}
