/*
 * Runs a background monitor that, every HEART_BEAT_INTERVAL milliseconds, starts each
 * AdDownloadFileThread queued through the static addThread and then empties the queue. onCreate
 * builds the shared synchronized queue and the monitor, onStart starts the monitor if it is not
 * alive, and onDestroy sets the stop flag so the loop ends after its current sleep. addThread
 * needs onCreate to have run first, because the queue is null until then.
 */
package com.brasanix.ad.android.os.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.brasanix.ad.android.service.impl.AdDownloadFileThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MCDownloadApkOSService extends Service {

	/**
	 * Static so addThread can reach it without an instance; each onCreate replaces it with a new
	 * empty list.
	 */
	private static List<AdDownloadFileThread> downloadFileThreads;
	
	public static ExecutorService executorThreadPool = Executors.newFixedThreadPool(10);
	private boolean isStopMonitorServer = false;
	public static int HEART_BEAT_INTERVAL = 1000; //ms
	private DownloadMonitorThread monitorThread;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		initService();
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		startService();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		stopService();
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.gc();
	}
	
	private void initService() {
		
		downloadFileThreads = Collections.synchronizedList(new ArrayList<AdDownloadFileThread>());
		monitorThread = new DownloadMonitorThread();
	}
	
	private void startService() {
		// A Thread object can be started only once, so repeated onStart calls check isAlive before
		// starting it.
		if (!monitorThread.isAlive()) {
			monitorThread.start();
		}
	}
	
	private void stopService() {
		// The monitor is not interrupted; it stops when its loop next reads the flag, after the
		// current sleep.
		setStopMonitorServer(true);
		monitorThread = null;
	}
	
	// Starts all queued download threads once per heartbeat until the service stops
	private class DownloadMonitorThread extends Thread {
		@Override
		public void run() {
			try {
				while(!isStopMonitorServer()) {
					// Locked as a whole, so a thread that addThread queues meanwhile is not cleared
					// before it starts.
					synchronized (downloadFileThreads) {
						if(downloadFileThreads.size() > 0) {
							// Read once while the lock is held, so the loop and the clear cover
							// the same entries.
							int size = downloadFileThreads.size();
							for(int i=0;i<size;i++) {
								downloadFileThreads.get(i).start();
							}
							downloadFileThreads.clear();
						}
					}
					// Sleeping outside the lock lets addThread queue threads during the wait.
					Thread.sleep(HEART_BEAT_INTERVAL);
				}
			} catch (InterruptedException e) {
			} catch (Exception e) {
			}
		}
	}
	
	public boolean isStopMonitorServer() {
		return isStopMonitorServer;
	}

	public void setStopMonitorServer(boolean isStopMonitorServer) {
		this.isStopMonitorServer = isStopMonitorServer;
	}

	/**
	 * Queues a thread for the monitor to start on its next pass, up to one heartbeat later; while
	 * the monitor holds the list's lock, this call waits until it is released.
	 */
	public static void addThread(AdDownloadFileThread downloadFileThread) {
		downloadFileThreads.add(downloadFileThread);
	}
}
