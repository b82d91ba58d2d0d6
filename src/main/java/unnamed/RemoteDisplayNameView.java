/*
 * Receiver for the remote party's display name.
 */
package unnamed;

public interface RemoteDisplayNameView {
	void setRemoteDisplayName(final String remoteDisplayName);
}
