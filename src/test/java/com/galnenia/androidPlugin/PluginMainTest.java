/*
 * Exercises the PluginMain singleton under Robolectric: network, battery, crash-handling,
 * alert-dialog and vibration calls, judged by the messages sent to Unity and by Android shadows.
 * Each test starts the game activity, then drives system events by hand. It sets the active
 * network and Wi-Fi reading on shadows, feeds signal strengths to the telephony listener the
 * plug-in registered, and sends broadcasts. Receivers and dialog callbacks run on the main looper,
 * so helpers idle it after each event before messages are asserted. Listener tests end with the
 * matching stop call, and events after it send nothing.
 */
package com.galnenia.androidPlugin;

import static com.galnenia.UnityTestSupport.unityMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.galnenia.UnityTestSupport;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PluginMainTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	ExtendedActivity activity;
	PluginMain plugin = PluginMain.getInstance();

	@Before
	public void setUp() throws Exception {
		activity = UnityTestSupport.startGame();
	}

	/**
	 * Runs every task queued on the Robolectric main looper, so broadcasts and posted dialog work
	 * are delivered before the next assertion.
	 */
	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A negative type means no network: the active NetworkInfo becomes null; otherwise it is a
	 * connected network of that ConnectivityManager type.
	 */
	void activeNetwork(int type) {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/**
	 * Sets the RSSI that the WifiManager reports; the plug-in only reads it when an RSSI or
	 * network-state broadcast arrives.
	 */
	void wifiRssi(int rssi) {
		WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setRssi(rssi);
		shadowOf(wifi).setConnectionInfo(info);
	}

	void cellSignal(int gsmRssi) {
		cellSignal(new CellSignalStrengthCdma(), gsmRssi);
	}

	/**
	 * Builds a SignalStrength whose GSM part has the given RSSI in dBm, with default readings for
	 * the other radio types, and calls the phone-state listener last registered with the shadow
	 * TelephonyManager, as the system would on a signal change.
	 */
	void cellSignal(CellSignalStrengthCdma cdma, int gsmRssi) {
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		SignalStrength signal = new SignalStrength(cdma, new CellSignalStrengthGsm(gsmRssi, 0, Integer.MAX_VALUE),
				new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(), new CellSignalStrengthNr());
		shadowOf(tm).getListener().onSignalStrengthsChanged(signal);
	}

	/**
	 * The intent carries no extras; idling afterwards means any registered receiver has run when
	 * this returns.
	 */
	void broadcast(String action) {
		activity.sendBroadcast(new Intent(action));
		idle();
	}

	AlertDialog latestDialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	@Test
	public void networkInfoFollowsWifiAndCellUntilStopped() {
		plugin.startNetworkInfoListener();
		activeNetwork(ConnectivityManager.TYPE_WIFI);
		wifiRssi(-70);
		// -70 dBm is expected as 66, which fits a linear scale from -100 to -55 dBm: 30 of 45
		// steps, truncated.
		broadcast(WifiManager.RSSI_CHANGED_ACTION);
		cellSignal(-101); // ignored while on Wi-Fi
		// Changing the active network sends nothing by itself; the next signal callback reports
		// type 0 with level 50.
		activeNetwork(ConnectivityManager.TYPE_MOBILE);
		cellSignal(-101); // asu 6 of 12
		activeNetwork(-1);
		// With no active network, the network-state broadcast yields type 15 with level 0.
		broadcast(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		plugin.stopNetworkInfoListener();
		broadcast(WifiManager.RSSI_CHANGED_ACTION);
		assertEquals(Arrays.asList(
				"PluginController.NetworkInfoReceiver: {\"type\":1,\"level\":66}",
				"PluginController.NetworkInfoReceiver: {\"type\":0,\"level\":50}",
				"PluginController.NetworkInfoReceiver: {\"type\":15,\"level\":0}"), unityMessages());
	}

	@Test
	public void wifiLevelIsScaledAndClampedToTheRssiRange() {
		plugin.startNetworkInfoListener();
		activeNetwork(ConnectivityManager.TYPE_WIFI);
		// The expected levels are clamped: -100 gives 0, while -55 and -40 both give 100; a
		// reading of exactly 0 dBm gives 0, not 100.
		for (int rssi : new int[] { 0, -100, -55, -40 }) {
			wifiRssi(rssi);
			broadcast(WifiManager.RSSI_CHANGED_ACTION);
		}
		plugin.stopNetworkInfoListener();
		assertEquals(Arrays.asList(
				"PluginController.NetworkInfoReceiver: {\"type\":1,\"level\":0}",
				"PluginController.NetworkInfoReceiver: {\"type\":1,\"level\":0}",
				"PluginController.NetworkInfoReceiver: {\"type\":1,\"level\":100}",
				"PluginController.NetworkInfoReceiver: {\"type\":1,\"level\":100}"), unityMessages());
	}

	@Test
	public void cellLevelOfUnknownOrStrongSignalStaysInRange() {
		plugin.startNetworkInfoListener();
		activeNetwork(ConnectivityManager.TYPE_MOBILE);
		// An unknown reading must give 0 rather than a value scaled from 99, and asu 31 is clamped
		// to 100.
		cellSignal(Integer.MAX_VALUE); // unknown: asu 99
		cellSignal(-51); // asu 31, above the top
		plugin.stopNetworkInfoListener();
		assertEquals(Arrays.asList(
				"PluginController.NetworkInfoReceiver: {\"type\":0,\"level\":0}",
				"PluginController.NetworkInfoReceiver: {\"type\":0,\"level\":100}"), unityMessages());
	}

	@Test
	public void cdmaWithoutEvdoIsLevelledByItsCdmaReadings() {
		plugin.startNetworkInfoListener();
		activeNetwork(ConnectivityManager.TYPE_MOBILE);
		// -75 dBm and -90 Ec/Io are both at the top; EVDO reports nothing, its SNR the -1 marker.
		cellSignal(new CellSignalStrengthCdma(-75, -90, Integer.MAX_VALUE, Integer.MAX_VALUE, -1), Integer.MAX_VALUE);
		plugin.stopNetworkInfoListener();
		// The GSM RSSI passed is unknown, so level 100 can only come from the CDMA dBm and Ec/Io.
		assertEquals(Arrays.asList("PluginController.NetworkInfoReceiver: {\"type\":0,\"level\":100}"), unityMessages());
	}

	@Test
	public void pauseUnregistersAndResumeRegistersWhatWasStarted() {
		// A separate activity under an ActivityController lets its pause and resume be fired; the
		// listener starts after setup has already resumed it.
		ActivityController<ExtendedActivity> controller = Robolectric.buildActivity(ExtendedActivity.class).setup();
		plugin.startBatteryInfoListener();
		// While paused, the battery broadcast reaches no receiver; resume registers it again and
		// the next broadcast gives exactly one message.
		controller.pause();
		broadcast(Intent.ACTION_BATTERY_CHANGED);
		assertEquals(0, unityMessages().size());
		controller.resume();
		broadcast(Intent.ACTION_BATTERY_CHANGED);
		assertEquals(1, unityMessages().size());
		plugin.stopBatteryInfoListener();
	}

	@Test
	public void batteryInfoIsSentUntilStopped() {
		plugin.startBatteryInfoListener();
		// Status 2 is BATTERY_STATUS_CHARGING; level and scale go into the JSON as sent.
		activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
				.putExtra(BatteryManager.EXTRA_LEVEL, 42).putExtra(BatteryManager.EXTRA_SCALE, 100));
		idle();
		plugin.stopBatteryInfoListener();
		broadcast(Intent.ACTION_BATTERY_CHANGED);
		assertEquals(Arrays.asList("PluginController.BatteryInfoReceiver: {\"status\":2,\"level\":42,\"scale\":100}"), unityMessages());
	}

	@Test
	public void uncaughtExceptionsAndSavedStatesAreKeptAndHandedOn() throws Exception {
		final List<Throwable> handedOn = new ArrayList<Throwable>();
		// A recording default handler is installed before setExceptionHandler, so the plug-in's
		// handler has a previous one to pass crashes to. The original is restored in finally.
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, t) -> handedOn.add(t));
		try {
			File dir = folder.newFolder("crash");
			plugin.setExceptionHandler(dir.getPath());
			RuntimeException crash = new RuntimeException("crash in game thread");
			// The exception thrown out of this thread goes to the default handler; join waits
			// until it has run.
			Thread thread = new Thread(() -> { throw crash; });
			thread.start();
			thread.join();
			// The same crash object must reach the earlier handler, and one file is written into
			// the given folder.
			assertEquals(Arrays.asList(crash), handedOn);
			assertEquals(1, dir.listFiles().length);

			PluginUncaughtExceptionHandler.saveState(new Throwable("reported state"));
			assertEquals(2, dir.listFiles().length);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(previous);
		}
	}

	@Test
	public void pickedItemIsSentAndReadOnce() {
		plugin.showAlertDialog(3, "Title", new String[] { "A", "B" }, true);
		idle();
		shadowOf(latestDialog()).clickOnItem(1);
		idle();
		String result = "{\"id\":3,\"selectedNum\":1,\"selected\":\"B\"}";
		assertEquals(Arrays.asList("PluginController.DialogResultReceiver: " + result), unityMessages());
		// The result is also kept for polling by id and is returned only once; a second read gives
		// an empty string.
		assertEquals(result, plugin.getDialogResult(3));
		assertEquals("", plugin.getDialogResult(3));
	}

	@Test
	public void cancelGivesMinusOneAndRemoveDropsTheResult() {
		plugin.showAlertDialog(4, "Title", new String[] { "A" }, true);
		idle();
		// Cancelling instead of picking gives selectedNum -1 and an empty selected item.
		latestDialog().cancel();
		idle();
		assertEquals("{\"id\":4,\"selectedNum\":-1,\"selected\":\"\"}", plugin.getDialogResult(4));

		plugin.showAlertDialog(4, "Title", new String[] { "A" }, true);
		idle();
		shadowOf(latestDialog()).clickOnItem(0);
		plugin.removeDiarogResult(4);
		assertEquals("", plugin.getDialogResult(4));
	}

	@Test
	public void twoIdsKeepTheirOwnItems() {
		plugin.showAlertDialog(5, "Five", new String[] { "five" }, true);
		idle();
		AlertDialog five = latestDialog();
		plugin.showAlertDialog(6, "Six", new String[] { "six" }, true);
		idle();
		// The first dialog is clicked after the second is shown, yet each id must report its own
		// item.
		shadowOf(five).clickOnItem(0);
		shadowOf(latestDialog()).clickOnItem(0);
		assertEquals("{\"id\":5,\"selectedNum\":0,\"selected\":\"five\"}", plugin.getDialogResult(5));
		assertEquals("{\"id\":6,\"selectedNum\":0,\"selected\":\"six\"}", plugin.getDialogResult(6));
	}

	@Test
	public void sameIdShownAgainIsBuiltFromTheNewItems() {
		plugin.showAlertDialog(11, "Pick a mount", new String[] { "Griffin", "Wyvern", "Hippogriff" }, true);
		idle();
		shadowOf(latestDialog()).clickOnItem(0);
		// Showing id 11 again must build a new dialog with the new title and items; index 1 now
		// means Galleon.
		plugin.showAlertDialog(11, "Pick a boat", new String[] { "Raft", "Galleon" }, true);
		idle();
		assertEquals("Pick a boat", shadowOf(latestDialog()).getTitle().toString());
		assertEquals(2, shadowOf(latestDialog()).getItems().length);
		shadowOf(latestDialog()).clickOnItem(1);
		assertEquals("{\"id\":11,\"selectedNum\":1,\"selected\":\"Galleon\"}", plugin.getDialogResult(11));
	}

	@Test
	public void idsAboveTheAlertRangeGiveNoDialog() {
		// One id past ALERT_DIALOG_MAX and NORMAL_DIALOG_MAX itself are both refused. No dialog
		// appears, and each attempt logs one entry under the exception handler's tag.
		plugin.showAlertDialog(DialogManager.ALERT_DIALOG_MAX + 1, "Title", new String[] { "A" }, true);
		plugin.showAlertDialog(ExtendedSharedActivity.NORMAL_DIALOG_MAX, "Title", new String[] { "A" }, true);
		idle();
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(2, ShadowLog.getLogsForTag("PluginUncaughtExceptionHandler").size());
	}

	@Test
	public void vibrateRunsAndStops() {
		ShadowVibrator vibrator = shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));
		plugin.vibrate(300);
		assertTrue(vibrator.isVibrating());
		assertEquals(300, vibrator.getMilliseconds());
		// Repeat index 1 makes the pattern loop from its second entry.
		plugin.vibrate(new long[] { 0, 100, 50 }, 1);
		assertEquals(1, vibrator.getRepeat());
		assertTrue(Arrays.equals(new long[] { 0, 100, 50 }, vibrator.getPattern()));
		plugin.vibrateOff();
		assertFalse(vibrator.isVibrating());
		assertTrue(vibrator.isCancelled());
	}
}
