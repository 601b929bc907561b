// Stand-in for the AMap location SDK's com.amap.api.location.LocationProviderProxy (provider names).
package com.amap.api.location;

public class LocationProviderProxy {

	/** AMap's network positioning; the stand-in uses the best enabled Android provider. */
	public static final String AMapNetwork = "lbs";
}
