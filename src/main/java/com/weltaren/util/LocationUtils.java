/*
 * Keeps the device's last-known latitude and longitude in a static two-slot array and reads the
 * SIM country code. The getters return null while enabled is false. Otherwise their first call
 * allocates the array and fills it from the newest known provider fix.
 */
package com.weltaren.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.weltaren.Logger;

import java.util.List;
import java.util.Locale;

public class LocationUtils {



	static private double[] coordinates;
	
	public static boolean enabled = false;
	
	public static void initLocation(Context appContext) {
		// Reset to 0,0 before the lookup, so with no known fix both getters report 0.0 rather than
		// null.
		coordinates = new double[]{0,0};
		loadLastKnownLocation(appContext);
	}
	
	
	public static Double getLongitude(Context appContext) {
		Double result;
		
		// While disabled this returns null without touching coordinates or the location service.
		if (!enabled) 
			result = null;
		else {
			// The first enabled call allocates and fills coordinates; slot 1 holds longitude and
			// slot 0 holds latitude.
			if (coordinates == null)
				initLocation(appContext);
			
			result = coordinates[1];
		}
		
		return result;
	}
	
	public static Double getLatitude(Context appContext) {
		Double result;
		
		if (!enabled) 
			result = null;
		else {
			if (coordinates == null)
				initLocation(appContext);
			
			result = coordinates[0];
		}
		
		return result;
	}
	
	public static void updateLocation(Location location) {
		// Requires initLocation to have allocated coordinates; both slots are overwritten in
		// place.
		coordinates[0] = location.getLatitude();
		coordinates[1] = location.getLongitude();
		
		 Logger.log("getGeoLocationFromLocationManager: [" + coordinates[0] + ", " + coordinates[1] + "]", 0);
	}
	
	 private static void loadLastKnownLocation(Context appContext) {
		 Location location;
		 LocationManager locationManager;
			locationManager = (LocationManager)appContext.getSystemService(Context.LOCATION_SERVICE); 
		     // getProviders(true) lists only enabled providers.
		     List<String> providers = locationManager.getProviders(true);
		     if (providers != null) {
		         /* Loop over the providers backwards and stop at the first known location */
		         for (int i = providers.size() - 1; i >= 0; i--) {
		        	 
		             location = locationManager.getLastKnownLocation(providers.get(i));
		             
		             if (location != null) {
		            	 updateLocation(location);
		            	 break;
		             }
		         }
		     }
        }
	 
	 /**
		 * Returns SIM card country code, or "" for a preference outside 0..1
		 * 
		 * @return
		 */
		public static String getCountryCode(Context appContext, int codeLengthPreference) {
			String countryCode;

			// Preference 0 selects the SIM's two-letter code and 1 selects the three-letter code
			// derived through Locale.
			if (codeLengthPreference > 1 || codeLengthPreference < 0) {
				countryCode = "";
			} else {

				TelephonyManager telephonyManager = ((TelephonyManager) appContext
						.getSystemService(Context.TELEPHONY_SERVICE));
				String simCountryAlpha2 = telephonyManager.getSimCountryIso();
				Locale simLocale;
				String simCountryAlpha3;

				simLocale = new Locale("", simCountryAlpha2);
				simCountryAlpha3 = simLocale.getISO3Country();

				// With no SIM country, this falls back to the three-letter code of the configured
				// locale, whatever the preference.
				if (TextUtils.isEmpty(simCountryAlpha2)) {
					countryCode = appContext.getResources().getConfiguration().locale
							.getISO3Country();
				} else {
					countryCode = codeLengthPreference == 0 ? simCountryAlpha2
							: simCountryAlpha3;
				}
			}
			return countryCode;
		}

	
}
