/*
 * Checks UnionSDK.init under Robolectric. A second init must not answer again, and DatumInterface
 * must record exactly one call, named init. After init, SDKManager must report the app id, app
 * key, channel, statistics id, package, versions, Android release and level, and device model.
 */
package com.selvalin.sdk.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.os.Build;

import com.selvalin.sdk.datum.DatumInterface;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InitTest {

    @Test
    public void initAnswers64OnceAndReadsTheApp() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> answers = new ArrayList<>();
        UnionSDK.getInstance().init(game, (retCode, data) -> answers.add(retCode));
        // The second init adds nothing, so answers must hold only the code 64 from the first.
        UnionSDK.getInstance().init(game, (retCode, data) -> answers.add(retCode));
        assertEquals(List.of(64), answers);
        assertEquals(1, DatumInterface.CALLS.size());
        assertEquals("init", DatumInterface.CALLS.get(0)[0]);

        SDKManager sdk = SDKManager.getInstance();
        assertEquals("100", sdk.getAppId());
        assertEquals("sample-app-key", sdk.getAppKey());
        assertEquals("sample-channel", sdk.getChannelId());
        assertEquals("sample-statistics-id", sdk.getStatisticsId());
        assertEquals("com.selvalin.sdk.agent.union", sdk.getApkPackageName());
        assertEquals("1.0.2.0", sdk.getApkVersion());
        assertEquals("1.0.2.0", sdk.getSdkVersion());
        assertEquals(Build.VERSION.RELEASE, sdk.getAndroidVersion());
        // The expected 35 ties this test to the API level Robolectric runs it at.
        assertEquals("35", sdk.getAndroidSDKLevel());
        assertEquals(Build.MODEL, sdk.getDeviceName());
        assertFalse(sdk.getDeviceId().isEmpty());
        // Two reads must agree, so the device id stays the same within a run.
        assertEquals(sdk.getDeviceId(), sdk.getDeviceId());
    }
}
