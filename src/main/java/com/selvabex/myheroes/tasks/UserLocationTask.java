/*
 * Finds the device's location or geocodes a given address in the background, then reverse-geocodes
 * the coordinates into an address line and a city string. The fields written in doInBackground on
 * a worker thread are read in onPostExecute on the UI thread. There they are logged, sent as
 * analytics, saved as preferences and, when a handler was given, posted to it in a message.
 * Failures leave the coordinates at 0 and the strings empty instead of propagating.
 */
package com.selvabex.myheroes.tasks;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.selvabex.myheroes.HeroesApp;
import com.selvabex.myheroes.base.HeroesPreferenceHelper;
import com.selvabex.myheroes.base.LogSender;

import java.util.List;
import java.util.Locale;

public class UserLocationTask extends AsyncTask<String, Integer, Boolean>  implements LocationListener{
	 private static final String TAG = "UserLocationTask";
	 private LocationManager locationManagerAsync;
	 private String providerAsync;
	 double latAsync, lonAsync;
	 String AddressAsync="", cityAsync="";
	 String inputAddress="";
	 Handler mHandler;
	 
	 private Context contextAsync;
	 Geocoder GeocoderAsync;

	 /**
	  * A null _inputAddress selects the last known device location; any other value is geocoded.
	  * The context comes from the application object, not from the caller.
	  */
	 public UserLocationTask(String _inputAddress, Handler _mhandler)
	 {
		 latAsync = 0;
		 lonAsync = 0;
		 AddressAsync = "";
		 cityAsync = "";
		 inputAddress = _inputAddress;
		 mHandler = _mhandler;
		 contextAsync = HeroesApp.get();
	 }
			 
	 @Override
	 protected Boolean doInBackground(String... params) {
	     try {
	    	locationManagerAsync = (LocationManager) HeroesApp.get().getSystemService(Context.LOCATION_SERVICE);
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_COARSE);
			criteria.setCostAllowed(false);
			criteria.setPowerRequirement(Criteria.NO_REQUIREMENT);
			// getBestProvider with enabledOnly false may name a disabled provider. The checks
			// below replace it with the first enabled provider in the order GPS, network, passive,
			// and keep it only when none of those is enabled.
			providerAsync = locationManagerAsync.getBestProvider(criteria, false);
		     
			if(locationManagerAsync.isProviderEnabled(LocationManager.GPS_PROVIDER))
				providerAsync = LocationManager.GPS_PROVIDER;
			else if (locationManagerAsync.isProviderEnabled( LocationManager.NETWORK_PROVIDER ))
		   			providerAsync = LocationManager.NETWORK_PROVIDER;
			else if (locationManagerAsync.isProviderEnabled( LocationManager.PASSIVE_PROVIDER ))
	   			providerAsync = LocationManager.PASSIVE_PROVIDER;
			
			if(inputAddress == null)
			{
				// Only a cached fix is read and no updates are requested, so a null result leaves
				// latitude and longitude at 0.
				Location location = locationManagerAsync.getLastKnownLocation(providerAsync);
				if (location != null)
				{
					latAsync = location.getLatitude();
					lonAsync = location.getLongitude();

				}
			}
			else
			{
				// A null result, from no match or a geocoder failure, leaves the coordinates at 0.
				LatLngVal latlong = getLocationFromAddress(inputAddress);
				if(latlong != null)
				{
					latAsync = latlong.latitude;
					lonAsync = latlong.longitude;
				}
			}
			
			Locale aLocale = new Locale("he");
			GeocoderAsync = new Geocoder(contextAsync, Locale.US);			

		    try {
				// Reverse geocoding runs even when the coordinates stayed at 0,0. An empty result
				// makes get(0) throw, which the catch below turns into empty strings.
				List<android.location.Address> addresses = GeocoderAsync.getFromLocation(latAsync, lonAsync, 1);
			    String addressLine1 = addresses.get(0).getAddressLine(0);
			    String addressLine2 = addresses.get(0).getAddressLine(1);
			    String city = addresses.get(0).getAdminArea();
			    String countryName = addresses.get(0).getCountryName();
			    String CountryCode = addresses.get(0).getCountryCode();
			    AddressAsync = addressLine1+", "+addressLine2;
			    // The city string is the second address line, not the admin area read just above.
			    cityAsync = addressLine2;
			    
			} catch (Exception e1) {
				e1.printStackTrace();
				AddressAsync = "";
				cityAsync = "";
			}
	     } catch (Exception e) {
	    	 Log.d("",e.toString());
	     }
	     return null;
	  }
	 
	  /**
	   * Runs on the UI thread after doInBackground, so the values saved and sent here are the ones
	   * that method wrote.
	   */
	  @Override
	  protected void onPostExecute(Boolean result) {
	    super.onPostExecute(result);
	    
		Log.v("latAsync_lonAsync", latAsync+"_"+lonAsync);
		Log.v("latAsync_lonAsync", AddressAsync);
		Log.v("latAsync_lonAsync", cityAsync);

		LogSender.sendAnalyticsData("Info", "User Location: "+latAsync+"_"+lonAsync+", Address: "+AddressAsync+", City: "+cityAsync);
        
	    HeroesPreferenceHelper.instance().setPreference("locationLatitude", latAsync);
	    HeroesPreferenceHelper.instance().setPreference("locationLongitude", lonAsync);
	    HeroesPreferenceHelper.instance().setPreference("locationAddress", AddressAsync);
	    HeroesPreferenceHelper.instance().setPreference("locationCity", cityAsync);
		
	    // The message carries latitude, longitude and the address, but not the city.
	    if(mHandler != null)
	    {
	    	Bundle data = new Bundle();
	    	data.putDouble("Latitude", latAsync);
	    	data.putDouble("Longitude", lonAsync);
	    	data.putString("Address", AddressAsync);
	    	Message msg = mHandler.obtainMessage();
	    	msg.setData(data);
	    	mHandler.sendMessage(msg);
	    }
	 }
	  
	  /**
	   * Returns the first of up to five geocoder matches. It returns null when the geocoder
	   * returns null, throws, or returns an empty list, because get(0) on an empty list throws and
	   * is caught.
	   */
	  private LatLngVal getLocationFromAddress(String strAddress){  
		  
		    Geocoder coder = new Geocoder(contextAsync);
		    List <Address>address; 
		    LatLngVal latLonReturn = null;
		    
		    try { 
		        // May throw an IOException
		        address = coder.getFromLocationName(strAddress, 5);
		        if(address == null)
		        	latLonReturn = null;
		        else 
		        {
		        	Address location = address.get(0);
		        	latLonReturn = new LatLngVal(location.getLatitude(), location.getLongitude());
		        }

		    } catch (Exception ex) {
		    	   ex.printStackTrace();
		    }
		    
		    return latLonReturn;
	   }  
	  
		 private class LatLngVal{  
		    double latitude, longitude;
		    
		    public LatLngVal(double _lat, double _lon)
		    {
		    	latitude = _lat;
		    	longitude = _lon;
		    }
		 }
		 
		@Override
		public void onLocationChanged(Location location) {
			locationManagerAsync.requestLocationUpdates(providerAsync, 0, 0, this);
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
}
