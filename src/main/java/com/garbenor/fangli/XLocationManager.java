package com.garbenor.fangli;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.garbenor.core.XApplication;

/**
 * One-shot location requests; the last position found is kept.
 */
public class XLocationManager {

	public interface OnGetLocationListener {
		void onGetLocationFinished(AMapLocation location, boolean bSuccess);
	}

	private static AMapLocation sLastKnownLocation;

	/**
	 * Asks for the current position; the listener hears it once, on the main thread.
	 */
	public static void requestGetLocation(final OnGetLocationListener listener) {
		final LocationManagerProxy proxy = LocationManagerProxy.getInstance(XApplication.getApplication());
		proxy.requestLocationData(LocationProviderProxy.AMapNetwork, 2000, 10, new AMapLocationListener() {
			@Override
			public void onLocationChanged(AMapLocation location) {
				proxy.removeUpdates(this);
				if (location != null) {
					sLastKnownLocation = location;
				}
				listener.onGetLocationFinished(location, location != null);
			}
		});
	}

	/**
	 * The last position found by a request, else the last one the device knows; may be null.
	 */
	public static AMapLocation getLastKnownLocation() {
		if (sLastKnownLocation == null) {
			sLastKnownLocation = LocationManagerProxy.getInstance(XApplication.getApplication())
					.getLastKnownLocation(LocationProviderProxy.AMapNetwork);
		}
		return sLastKnownLocation;
	}
}
