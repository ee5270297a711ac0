/*
 * Declares a client for a remote service: its connection lifecycle and status checks, feature,
 * scope and version queries, injection of settings and listeners, and fetching the remote service
 * for a set of scopes through callbacks.
 */
package app.gms2;

import app.client.ClientSettings;

import app.gms.Feature;

import events.EventConfig;

import app.callbacks.ServiceCallbacks;

import java.util.Set;

public interface ApiClient
{
	Feature[] getAvailableFeatures();

	boolean isConnected();

	boolean isConnecting();

	void disconnect();

	void setClientName(String clientName);

	void connect();

	void getRemoteService(ServiceCallbacks callbacks, Set scopes);

	boolean requiresSignIn();

	Set getScopes();

	int getMinApkVersion();

	String getEndpointPackageName();

	void setClientSettings(ClientSettings clientSettings);

	void registerListener(EventConfig eventConfig);
}
