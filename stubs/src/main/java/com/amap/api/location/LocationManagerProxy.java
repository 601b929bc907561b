// Stand-in for the AMap location SDK's com.amap.api.location.LocationManagerProxy (a device
// service): positions come from Android's LocationManager, the place description from Geocoder
// when it has one, else from the coordinates.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LocationManagerProxy {

	private final Context context;
	private final LocationManager manager;
	private final Map<AMapLocationListener, LocationListener> listeners = new HashMap<AMapLocationListener, LocationListener>();

	private LocationManagerProxy(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	/**
	 * Reports positions to listener on the main thread, at most every minTime ms / minDistance m,
	 * until removeUpdates. provider is AMap's name; the best enabled Android provider is used.
	 * Without one (or without permission) the listener gets null once.
	 */
	public void requestLocationData(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		String p = androidProvider();
		if (p == null) {
			postNull(listener);
			return;
		}
		LocationListener l = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(toAMapLocation(location));
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		try {
			manager.requestLocationUpdates(p, minTime, minDistance, l, Looper.getMainLooper());
			synchronized (listeners) {
				listeners.put(listener, l);
			}
		} catch (SecurityException e) {
			postNull(listener);
		}
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener l;
		synchronized (listeners) {
			l = listeners.remove(listener);
		}
		if (l != null) {
			manager.removeUpdates(l);
		}
	}

	/**
	 * The last position any Android provider knows, or null.
	 */
	public AMapLocation getLastKnownLocation(String provider) {
		Location best = null;
		try {
			for (String p : manager.getProviders(true)) {
				Location l = manager.getLastKnownLocation(p);
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			}
		} catch (SecurityException e) {
			return null;
		}
		return best == null ? null : toAMapLocation(best);
	}

	private String androidProvider() {
		if (manager == null) {
			return null;
		}
		List<String> enabled = manager.getProviders(true);
		if (enabled.contains(LocationManager.NETWORK_PROVIDER)) {
			return LocationManager.NETWORK_PROVIDER;
		}
		if (enabled.contains(LocationManager.GPS_PROVIDER)) {
			return LocationManager.GPS_PROVIDER;
		}
		return enabled.contains(LocationManager.PASSIVE_PROVIDER) ? LocationManager.PASSIVE_PROVIDER : null;
	}

	private AMapLocation toAMapLocation(Location location) {
		AMapLocation amap = new AMapLocation(location);
		Bundle extras = location.getExtras() != null ? new Bundle(location.getExtras()) : new Bundle();
		extras.putString("desc", describe(location));
		amap.setExtras(extras);
		return amap;
	}

	private String describe(Location location) {
		try {
			List<Address> list = new Geocoder(context, Locale.getDefault()).getFromLocation(location.getLatitude(),
					location.getLongitude(), 1);
			if (list != null && !list.isEmpty() && list.get(0).getMaxAddressLineIndex() >= 0) {
				Address a = list.get(0);
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
					sb.append(a.getAddressLine(i));
				}
				return sb.toString();
			}
		} catch (Exception e) {
			// no geocoder on this device: fall back to the coordinates
		}
		return String.format(Locale.US, "纬度%.5f 经度%.5f", location.getLatitude(), location.getLongitude());
	}

	private void postNull(final AMapLocationListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onLocationChanged(null);
			}
		});
	}
}
