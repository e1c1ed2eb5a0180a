package com.google.android.gms.common;

/** Stand-in of Google Play services' ConnectionResult (not the real library): the codes used. */
public class ConnectionResult {
	public static final int SUCCESS = 0;
}
