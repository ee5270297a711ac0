/*
 * Callbacks for a connection that is established or suspended, with an integer cause.
 */
package app.gms2;

public interface ConnectionCallbacks
{
	void onConnected();
	void onConnectionSuspended(int cause);
}
