// Stand-in for Google Play services' client: connected once the host signs in.
package com.google.android.gms.common.api;

public class GoogleApiClient {
	private boolean connected;

	public void connect()
	{
		// Connects at once; Play services' connect() completes asynchronously.
		connected = true;
	}

	public void disconnect()
	{
		connected = false;
	}

	public boolean isConnected()
	{
		return connected;
	}
}
