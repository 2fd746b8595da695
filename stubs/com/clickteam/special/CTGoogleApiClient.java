// Stand-in for the engine's shared Google Play services client, which the extension looks up by
// this name: one client for the whole game, not connected until the host signs in.
package com.clickteam.special;

import com.google.android.gms.common.api.GoogleApiClient;

public class CTGoogleApiClient {
	private static final GoogleApiClient instance = new GoogleApiClient();

	public static GoogleApiClient getInstance()
	{
		return instance;
	}
}
