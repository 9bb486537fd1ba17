/*
 * Watches Wi-Fi RSSI and network-state broadcasts, cellular signal-strength callbacks and battery
 * broadcasts, and forwards each reading to Unity as JSON through PluginMain.unitySendMessage. The
 * Wi-Fi receiver and the phone-state listener both look up the active network with
 * ConnectivityManager, write the shared type and level fields, and call sendNetworkInfo. Each of
 * them reports only its own kind of network and ignores the other. The start and stop methods set
 * flags and register or unregister with the current Unity activity, so pauseDeviceInfoListener and
 * resumeDeviceInfoListener can drop and restore exactly the listeners that were started. Failures
 * inside callbacks are recorded with PluginUncaughtExceptionHandler.saveState instead of
 * propagating.
 */
package com.galnenia.androidPlugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class DeviceInfomation {

	/**
	 * Method names on the Unity side that receive the network JSON and the battery JSON.
	 */
	private static final String NETWORKINFO_RECEIVER = "NetworkInfoReceiver";
	private static final String BATTERYINFO_RECEIVER = "BatteryInfoReceiver";
	/**
	 * Type value sent when there is no active network, always paired with level 0.
	 */
	private static final int NETWORKTYPE_NONE = 15;
	
	/**
	 * Top of the level scale that both the Wi-Fi mapping and the cellular mapping produce.
	 */
	private static final int NUM_LEVEL = 100;
	/**
	 * Wi-Fi RSSI bounds in dBm: readings at or below MIN give 0, and readings at or above MAX give
	 * NUM_LEVEL.
	 */
	private static final int MIN_RSSI = -100;
	private static final int MAX_RSSI = -55;
	
	private static DeviceInfomation instance;
	
	private boolean networkInfoListening = false;
	private boolean batteryInfoListening = false;
	
	/**
	 * Created lazily on the first call and reused afterwards.
	 */
	public static DeviceInfomation getInstance() {
		if (instance == null) {
			instance = new DeviceInfomation();
		}
		return instance;
	}

	/**
	 * The flag is set before registering so that resumeDeviceInfoListener re-registers after a
	 * pause; the stop method clears it so that a later resume leaves the listener off.
	 */
	void startNetworkInfoListener() {
		networkInfoListening = true;
		_startNetworkInfoListener();
	}
	
	/**
	 * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered,
	 * and this method does not catch it, so call it only after startNetworkInfoListener.
	 */
	void stopNetworkInfoListener() {
		networkInfoListening = false;
		_stopNetworkInfoListener();
	}
	
	void startBatteryInfoListener() {
		batteryInfoListening = true;
		_startBatteryInfoListener();
	}
	
	void stopBatteryInfoListener() {
		batteryInfoListening = false;
		_stopBatteryInfoListener();
	}
	
	private void _startNetworkInfoListener() {
		// 受信インテントを設定
		IntentFilter networkIntentFilter = new IntentFilter();
		// RSSI changes and connect or disconnect changes both lead to setActiveNetworkInfoW; the
		// telephony listener registered below covers the cellular signal.
		networkIntentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
		networkIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		// レシーバを登録
        UnityPlayer.currentActivity.registerReceiver(_networkReceiver, networkIntentFilter);
        // フォンステートを登録
        getTelephonyManager().listen(_phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
	}
	
	private void _stopNetworkInfoListener() {
		UnityPlayer.currentActivity.unregisterReceiver(_networkReceiver);
        // LISTEN_NONE stops signal-strength callbacks for this listener.
        getTelephonyManager().listen(_phoneStateListener, PhoneStateListener.LISTEN_NONE);
	}
	
	private void _startBatteryInfoListener() {
		// 受信インテントを設定
		IntentFilter batteryIntentFilter = new IntentFilter();
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
		// battery state at once, not only on the next change.
		batteryIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		// 電池監視
		UnityPlayer.currentActivity.registerReceiver(_batteryReceiver, batteryIntentFilter);
	}

	private void _stopBatteryInfoListener() {
		UnityPlayer.currentActivity.unregisterReceiver(_batteryReceiver);
	}
	
	/**
	 * Re-registers only the listeners whose flags are still set. Unlike the start methods it
	 * leaves the flags unchanged, and any failure is saved rather than thrown.
	 */
	void resumeDeviceInfoListener() {
		try{
			if(networkInfoListening) {
				_startNetworkInfoListener();
			}
			if(batteryInfoListening) {
				_startBatteryInfoListener();
			}
		} catch(Throwable t) {
			PluginUncaughtExceptionHandler.saveState(t);
		}
	}
	
	/**
	 * Unregisters the active listeners but keeps their flags, so a following
	 * resumeDeviceInfoListener restores the same set.
	 */
	void pauseDeviceInfoListener() {
		try{
			if(networkInfoListening) {
				_stopNetworkInfoListener();
			}
			if(batteryInfoListening) {
				_stopBatteryInfoListener();
			}
		} catch(Throwable t) {
			PluginUncaughtExceptionHandler.saveState(t);
		}
	}
	
	private TelephonyManager getTelephonyManager() {
		return (TelephonyManager) UnityPlayer.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
	}
	
	private BroadcastReceiver _networkReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				// Both actions take the same path; any other action is ignored.
				if(WifiManager.RSSI_CHANGED_ACTION.equals(action)) {
					setActiveNetworkInfoW();
				} else if(WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
					setActiveNetworkInfoW();
				}
			} catch(Throwable t) {
				PluginUncaughtExceptionHandler.saveState(t);
			}
		}
		
	};
	
    private PhoneStateListener _phoneStateListener = new PhoneStateListener() {
        /* ( 非 Javadoc )
         * @see android.telephony.PhoneStateListener#onSignalStrengthsChanged(android.telephony.SignalStrength)
         */
        public void onSignalStrengthsChanged( SignalStrength sig ) {
        	try {
        		 setActiveNetworkInfo3G(sig);
			} catch(Throwable t) {
				PluginUncaughtExceptionHandler.saveState(t);
			}
            // The superclass call still runs when handling fails, because the exception is caught
            // before it.
            super.onSignalStrengthsChanged(sig);
        }
    };
	
	private BroadcastReceiver _batteryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				if(Intent.ACTION_BATTERY_CHANGED.equals(action)) {
					setBatteryInfo(intent);
				}
			} catch(Throwable t) {
				PluginUncaughtExceptionHandler.saveState(t);
			}
		}
	};

	/**
	 * Last reported network type and level, shared by the Wi-Fi path and the cellular path and
	 * read by sendNetworkInfo.
	 */
	int type = NETWORKTYPE_NONE;
	int level = 0;
	
    private void setActiveNetworkInfo3G(SignalStrength sig) {
        NetworkInfo ni = getConnectivityManager().getActiveNetworkInfo();
        // With no active network it reports NETWORKTYPE_NONE with level 0, whatever the signal
        // reading.
        if (ni == null) {
        	type = NETWORKTYPE_NONE;
        	level = 0;
            sendNetworkInfo();
        } else {
            switch (ni.getType()) {
	            // Wi-Fi and WiMAX are left to setActiveNetworkInfoW, so a cellular signal change
	            // while on Wi-Fi sends nothing.
	            case ConnectivityManager.TYPE_WIFI:
	            case ConnectivityManager.TYPE_WIMAX:
	            	break;
	            case ConnectivityManager.TYPE_MOBILE:
	            case ConnectivityManager.TYPE_MOBILE_MMS:
	            case ConnectivityManager.TYPE_MOBILE_SUPL:
	            case ConnectivityManager.TYPE_MOBILE_HIPRI:
	            case ConnectivityManager.TYPE_MOBILE_DUN:
	            	// Every mobile subtype is reported as TYPE_MOBILE.
	            	type = ConnectivityManager.TYPE_MOBILE;
	            	level = getSignalLevel(sig, NUM_LEVEL);
	            	sendNetworkInfo();
	                break;
	            default:
	                // An unknown type is saved as exception text of the form type:name, and
	                // nothing is sent.
	                PluginUncaughtExceptionHandler.saveState(new Exception(ni.getType()+":"+ni.getTypeName()));
	                break;
            }
        }
    }
    
    private static int getSignalLevel(SignalStrength sig, int numLevel) {
    	int signallevel = 0;
    	// On GSM, ASU 99 means unknown and leaves 0. Otherwise ASU is scaled by numLevel/12: ASU 6
    	// gives 50, and ASU 20 gives 166, which the final clamp cuts to 100.
    	if (sig.isGsm()) {
	        int asu = sig.getGsmSignalStrength();
	        if (asu != 99) {
                signallevel = asu * numLevel / 12;
            }
    	} else {
    		int cdmaDbm = sig.getCdmaDbm();
    		int cdmaEcio = sig.getCdmaEcio();
    		int evdoDbm = sig.getEvdoDbm();
    		int evdoSnr = sig.getEvdoSnr();
    		
            // Non-negative readings, and an SNR outside 0 to 8, count as unavailable and give 0.
            // Example: -75 dBm gives (35)*100/35 = 100, and -110 dBm gives 0.
            if (cdmaDbm < 0) {
                cdmaDbm = (cdmaDbm+110)*numLevel/35;
            } else {
                cdmaDbm = 0;
            }
            if (cdmaEcio < 0) {
                // For Ec/Io, -90 gives 80*100/80 = 100, and -170 gives 0.
                cdmaEcio = (cdmaEcio+170)*numLevel/80;
            } else {
                cdmaEcio = 0;
            }
            if (evdoDbm < 0) {
                // For EVDO dBm, -60 gives 60*100/60 = 100, and -120 gives 0.
                evdoDbm = (evdoDbm+120)*numLevel/60;
            } else {
                evdoDbm = 0;
            }
            // An SNR of 7 gives 100, and 8 gives 114 before the final clamp.
            evdoSnr = (evdoSnr >= 0 && evdoSnr <= 8) ? evdoSnr*numLevel/7 : 0;
            // Each technology keeps the weaker of its two scores, e.g. a dBm score of 71 and an
            // Ec/Io score of 50 give 50.
            cdmaDbm = cdmaDbm<cdmaEcio?cdmaDbm:cdmaEcio;
            evdoDbm = evdoDbm<evdoSnr?evdoDbm:evdoSnr;
    		
            // A zero EVDO score counts as no EVDO reading, so CDMA alone decides. When both scores
            // are non-zero, the weaker one wins.
            if(evdoDbm == 0) {
            	signallevel = cdmaDbm;
            } else if(cdmaDbm == 0) {
            	signallevel = evdoDbm;
            } else {
            	signallevel = cdmaDbm<evdoDbm?cdmaDbm:evdoDbm;
            }
    	}
    	//範囲内
    	return Math.min(Math.max(signallevel, 0), numLevel);
    }
	
	
	private ConnectivityManager getConnectivityManager() {
		return (ConnectivityManager)UnityPlayer.currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
	
	private WifiManager getWifiManager() {
		return (WifiManager)UnityPlayer.currentActivity.getSystemService(Context.WIFI_SERVICE);
	}
	
	/**
	 * Wi-Fi counterpart of setActiveNetworkInfo3G, with the same handling of a null network and of
	 * unknown types. It reports Wi-Fi and WiMAX as TYPE_WIFI and ignores mobile types.
	 */
	private void setActiveNetworkInfoW() {
		NetworkInfo ni = getConnectivityManager().getActiveNetworkInfo();
		if(ni == null) {
			type = NETWORKTYPE_NONE;
			level = 0;
			sendNetworkInfo();
		} else {
			switch (ni.getType()) {
			case ConnectivityManager.TYPE_WIFI:
			case ConnectivityManager.TYPE_WIMAX:
				type = ConnectivityManager.TYPE_WIFI;
				// The RSSI is read from the current Wi-Fi connection info rather than from the
				// broadcast extras.
				level = calculateSignalLevel(getWifiManager().getConnectionInfo().getRssi(), NUM_LEVEL);
				sendNetworkInfo();
				break;
			case ConnectivityManager.TYPE_MOBILE:
			case ConnectivityManager.TYPE_MOBILE_MMS:
			case ConnectivityManager.TYPE_MOBILE_SUPL:
			case ConnectivityManager.TYPE_MOBILE_HIPRI:
			case ConnectivityManager.TYPE_MOBILE_DUN:
				break;
			default:
				PluginUncaughtExceptionHandler.saveState(new Exception(ni.getType()+":"+ni.getTypeName()));
				break;
			}
		}
	}

	// RSSI の範囲は [MIN_RSSI, MAX_RSSI]
    private static int calculateSignalLevel(int rssi, int numLevel) {
        // An RSSI of exactly 0 is treated as no reading.
        if (rssi == 0) {
        	return 0;
        }else if (rssi  <= MIN_RSSI) {
            return 0;
        } else if (rssi >= MAX_RSSI) {
            return numLevel;
        } else {
            // Between the bounds the result spans 0 to numLevel-1, e.g. -80 dBm gives 20*99/45 =
            // 44. Only an RSSI at or above MAX_RSSI returns numLevel itself.
            float inputRange = (MAX_RSSI - MIN_RSSI);
            float outputRange = (numLevel - 1);
            return (int)((rssi - MIN_RSSI) * outputRange / inputRange);
        }
    }

	//ACTION_BATTERY_CHANGED
	private void setBatteryInfo(Intent intent) {
		// Missing extras default to 0. The raw level and scale are sent, so Unity works out the
		// percentage, e.g. 50 of 100. The local level hides the network level field, which stays
		// untouched.
		final int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
		final int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		final int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
		
		final JSONObject json = new JSONObject();
		try {
			json.put("status", status);
			json.put("level", level);
			json.put("scale", scale);
		} catch(Throwable t) {
			PluginUncaughtExceptionHandler.saveState(t);
		}
		sendBatteryInfo(json);
	}
	
	/**
	 * If a put fails, the partly filled object is still sent.
	 */
	public void sendNetworkInfo() {
		final JSONObject json = new JSONObject();
		try {
			json.put("type", type);
			json.put("level", level);
		} catch(Throwable t) {
			PluginUncaughtExceptionHandler.saveState(t);
		}
		
		PluginMain.getInstance().unitySendMessage(NETWORKINFO_RECEIVER, json.toString());
	}
	
	public void sendBatteryInfo(JSONObject json) {
		PluginMain.getInstance().unitySendMessage(BATTERYINFO_RECEIVER, json.toString());
	}
	
}
