/*
 * Keeps the context and builds a SipDatabaseHelper for it; no database is opened here.
 */
package unnamed;

import android.content.Context;

public final class SipDatabase {
	private final Context context;
	private SipDatabaseHelper dbHelper;
	private boolean initialized = false;

	public SipDatabase(Context context) {
		this.context = context;
		dbHelper = new SipDatabaseHelper(this.context);
	}
}
