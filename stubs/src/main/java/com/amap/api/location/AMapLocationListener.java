// Stand-in for the AMap location SDK's com.amap.api.location.AMapLocationListener.
package com.amap.api.location;

public interface AMapLocationListener {

	/**
	 * Called on the main thread with a position, or with null when none can be had (no enabled
	 * location provider or no location permission).
	 */
	void onLocationChanged(AMapLocation location);
}
