/* Stand-in for Play services' ConnectionResult: the status codes the app compares. */
package com.google.android.gms.common;

/**
 * Only SUCCESS here; the real class has more codes.
 */
public class ConnectionResult {
	public static final int SUCCESS = 0;
}
