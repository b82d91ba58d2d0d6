/*
 * Holds one SIP account's identity and optional server settings, and copies raw resources into the
 * app's private files directory. The identity fields are fixed at construction, while proxy, realm
 * and authToken may be filled in later; hasCredentials reports whether all three are present. The
 * stored Context is used only for the resource copy.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SipAccountCredentials {
	public static final String TAG = SipAccountCredentials.class.getName();
	
	public final String sipDomain;
	public final String sipUser;
	public final String displayName;
	public String authToken;
	public String realm;
	public String proxy;
	public String stunServer;
	private Context context;
	
	public String password = null;

	/**
	 * The authToken argument is kept as password; proxy, realm and authToken stay null, so
	 * hasCredentials is false until they are assigned.
	 */
	public SipAccountCredentials(final Context context, String sipUser, String sipDomain, String displayName, String authToken){
		this.context = context;
		this.sipUser = sipUser;
		this.displayName = displayName;
		this.password = authToken;
		this.sipDomain = sipDomain;
	}
	
	public SipAccountCredentials(final Context context, String sipUser, String sipDomain, String displayName, String authToken, String proxy, String realm, String userAgent){
		this.context = context;
		this.sipUser = sipUser;
		this.displayName = displayName;
		this.password = authToken;
		this.sipDomain = sipDomain;
		this.proxy = proxy;
		this.realm = realm;
		this.authToken = userAgent;
	}
	
	/**
	 * Copies raw resource id to filesDir/fileName and returns that full path, or null if writing
	 * fails. An existing file is left untouched and its path is still returned, so a later call
	 * never overwrites an earlier copy.
	 */
	public final String saveRawResourceToFile(int id, String fileName) {
		
		InputStream inputStream = context.getResources().openRawResource(id);
		
		// The resource is read in chunks until the end of the stream; a failed read keeps what was
		// read before it.
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		try {
			byte[] chunk = new byte[4096];
			int n;
			while ((n = inputStream.read(chunk)) != -1) {
				buffer.write(chunk, 0, n);
			}
			inputStream.close();
		} catch (IOException e) {
			AppLog.error(TAG, "IOException", e);
		}
		byte[] data = buffer.toByteArray();
		
		String path = context.getFilesDir().getPath() + "/";
		AppLog.debug(TAG, "saveAs path = " + path   + " fileName = " + fileName);
		String fullFilesName = path + fileName;
		
		File folder = new File(path);
		// The result of mkdirs is not checked; if the directory still cannot be used, opening the
		// file below throws FileNotFoundException and the method returns null.
		if(!folder.exists()) {
			folder.mkdirs();
		}
		
		File file = new File(fullFilesName);
		if (!file.exists()) {
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(fullFilesName);
				fos.write(data);
				fos.flush();
				fos.close();
			} catch (FileNotFoundException e) {
				AppLog.error(TAG, "FileNotFoundException", e);
				fullFilesName = null;
			} catch (IOException e) {
				AppLog.error(TAG, "IOException", e);
				fullFilesName = null;
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException ignored) {
					}
				}
			}
		}
		
		return fullFilesName;
	}
	
	public final boolean hasCredentials() {
		// TextUtils.isEmpty treats null and an empty string alike, so a blank proxy, token or
		// realm counts as missing.
		return !TextUtils.isEmpty(this.proxy) && !TextUtils.isEmpty(this.authToken) && !TextUtils.isEmpty(this.realm);
	}
	
}
