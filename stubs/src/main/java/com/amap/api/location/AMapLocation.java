// Stand-in for the AMap location SDK's com.amap.api.location.AMapLocation: a position from
// Android's LocationManager; its extras carry "desc", a readable description of the place.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	public AMapLocation(Location location) {
		super(location);
	}
}
