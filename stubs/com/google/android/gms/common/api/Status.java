// Stand-in for Google Play services: a request's status code.
package com.google.android.gms.common.api;

public class Status {
	public static final int CANCELED = 16;

	private final int statusCode;

	public Status(int statusCode)
	{
		this.statusCode = statusCode;
	}

	public int getStatusCode()
	{
		return statusCode;
	}

	public boolean isCanceled()
	{
		return statusCode == CANCELED;
	}
}
