/*
 * Checks that starting the game makes the started activity UnityPlayer.currentActivity. It also
 * checks that getPackageInfo returns JSON whose package name, version name and version code match
 * the test manifest.
 */
package com.galnenia.androidPlugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.galnenia.UnityTestSupport;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherOpensGameActivityAndPackageInfoIsTheManifests() throws Exception {
		ExtendedActivity activity = UnityTestSupport.startGame();
		assertSame(activity, UnityPlayer.currentActivity);

		// getPackageInfo returns a JSON string, so it is parsed before its fields are checked.
		JSONObject info = new JSONObject(PluginMain.getInstance().getPackageInfo());
		assertEquals("com.galnenia.xworld_official", info.getString("packageName"));
		assertEquals("1.0", info.getString("versionName"));
		assertEquals(1, info.getInt("versionCode"));
	}
}
