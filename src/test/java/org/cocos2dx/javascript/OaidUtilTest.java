/*
 * Tests OaidUtil with the MdidSdkHelper stub, which reports the device's ANDROID_ID as the OAID.
 * Each test sets ANDROID_ID in Settings.Secure and constructs an OaidUtil, whose constructor alone
 * does the work. The result is read back from SystemUtil's preferences under the key oaid.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.provider.Settings;

import com.se7en.utils.SystemUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OaidUtilTest {
    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // SystemUtil needs its context before OaidUtil runs or the assertions read preferences.
        SystemUtil.setContext(app);
    }

    private void deviceId(String id) {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    @Test
    public void storesDeviceOaidAndReplacesChangedOne() {
        deviceId("3f2a9c0b7d1e4a55");
        new OaidUtil(app);
        assertEquals("3f2a9c0b7d1e4a55", SystemUtil.getSharedString("oaid"));
        deviceId("77aa00bb11cc22dd");
        // Building a second OaidUtil after the id changes overwrites the stored value instead of
        // keeping the first one.
        new OaidUtil(app);
        assertEquals("77aa00bb11cc22dd", SystemUtil.getSharedString("oaid"));
    }

    @Test
    public void allZeroOaidIsAskedFourTimesAtMostAndNotStored() {
        deviceId("00000000-0000-0000-0000-000000000000");
        final int[] asks = {0};
        // Every getContentResolver call through this wrapper is counted. The MdidSdkHelper stub
        // makes one such call each time it reads ANDROID_ID.
        Context counting = new ContextWrapper(app) {
            @Override
            public ContentResolver getContentResolver() {
                asks[0]++;
                return super.getContentResolver();
            }
        };
        new OaidUtil(counting);
        assertEquals(4, asks[0]);
        // Nothing was stored, so the one-argument getter returns its default.
        assertEquals("", SystemUtil.getSharedString("oaid"));
    }
}
