/*
 * Stand-in for the Baidu location SDK (locSDK), which cannot be had here: it hands on to
 * android.location.LocationManager. Only the members the app's LocationUtil uses exist.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Locates the device through LocationManager. start() listens to the network provider (and GPS
 * when the option opens it) and reports the last known fix; every new fix is reported as well.
 * A request that gets no fix within the option's time-out, or a device with no usable provider or
 * no location permission, is answered with TypeCriteriaException. Listeners are called on the
 * main thread.
 */
public class LocationClient {

	private LocationManager locationManager;

	private LocationClientOption option = new LocationClientOption();

	private List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();

	private Handler handler = new Handler(Looper.getMainLooper());

	private boolean started = false;

	/** when the last fix was reported; a time-out only fires when none came after the request */
	private long lastFixTime = 0;

	private LocationListener providerListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			report(toBDLocation(location));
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

	public LocationClient(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public synchronized void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public synchronized void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public boolean isStarted() {
		return started;
	}

	/**
	 * Starts listening to the providers and requests a location.
	 */
	public void start() {
		if (started) {
			return;
		}
		started = true;
		List<String> providers = getProviders();
		try {
			for (int i = 0; i < providers.size(); i++) {
				locationManager.requestLocationUpdates(providers.get(i), option.getScanSpan(), 0,
						providerListener, Looper.getMainLooper());
			}
		} catch (SecurityException e) {
			// no location permission: the request below answers with TypeCriteriaException
			locationManager.removeUpdates(providerListener);
		}
		requestLocation();
	}

	public void stop() {
		if (!started) {
			return;
		}
		started = false;
		handler.removeCallbacksAndMessages(null);
		try {
			locationManager.removeUpdates(providerListener);
		} catch (SecurityException e) {
			// nothing was registered
		}
	}

	/**
	 * Reports the newest last known fix of the providers (the preferred provider of the option
	 * first when both are equally new); without one, waits for an update until the time-out.
	 * Returns 0, or 1 when the client is not started.
	 */
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		final long requestTime = System.currentTimeMillis();
		handler.post(new Runnable() {

			@Override
			public void run() {
				Location last = getLastKnownLocation();
				if (last != null) {
					report(toBDLocation(last));
				}
			}
		});
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (lastFixTime < requestTime) {
					report(new BDLocation(BDLocation.TypeCriteriaException, 0, 0, null));
				}
			}
		}, option.getTimeOut());
		// Returns 0 whenever the client is started, even with no listener registered or just after
		// another request; the Baidu SDK answers those cases with other codes.
		return 0;
	}

	/**
	 * The enabled providers to use, the preferred one first: GPS (if the option opens it) and
	 * network.
	 */
	private List<String> getProviders() {
		List<String> providers = new ArrayList<String>();
		boolean gpsFirst = option.getPriority() == LocationClientOption.GPS_FIRST;
		if (option.isOpenGps() && gpsFirst) {
			addIfEnabled(providers, LocationManager.GPS_PROVIDER);
		}
		addIfEnabled(providers, LocationManager.NETWORK_PROVIDER);
		if (option.isOpenGps() && !gpsFirst) {
			addIfEnabled(providers, LocationManager.GPS_PROVIDER);
		}
		return providers;
	}

	private void addIfEnabled(List<String> providers, String provider) {
		try {
			if (locationManager.isProviderEnabled(provider)) {
				providers.add(provider);
			}
		} catch (Exception e) {
			// the device has no such provider
		}
	}

	private Location getLastKnownLocation() {
		Location best = null;
		List<String> providers = getProviders();
		for (int i = 0; i < providers.size(); i++) {
			try {
				Location location = locationManager.getLastKnownLocation(providers.get(i));
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			} catch (SecurityException e) {
				// no permission for this provider
			}
		}
		return best;
	}

	private BDLocation toBDLocation(Location location) {
		int type = LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? BDLocation.TypeGpsLocation
				: BDLocation.TypeNetWorkLocation;
		return new BDLocation(type, location.getLatitude(), location.getLongitude(), null);
	}

	/**
	 * Hands result to a copy of the listener list, so a listener may stop or unregister; nothing
	 * is reported once the client is stopped.
	 */
	private void report(BDLocation result) {
		if (!started) {
			return;
		}
		if (result.getLocType() == BDLocation.TypeGpsLocation || result.getLocType() == BDLocation.TypeNetWorkLocation) {
			lastFixTime = System.currentTimeMillis();
		}
		List<BDLocationListener> copy;
		synchronized (this) {
			copy = new ArrayList<BDLocationListener>(listeners);
		}
		for (int i = 0; i < copy.size(); i++) {
			if (!started) {
				return;
			}
			copy.get(i).onReceiveLocation(result);
		}
	}

}
