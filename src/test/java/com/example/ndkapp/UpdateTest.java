/*
 * Tests call MainActivity.onTaskCompleted directly with an update.si written beforehand. They then
 * idle the main looper so the ad classes' posted load callbacks run, and check the globals, banner
 * visibility and the shared static interstitial.
 */
package com.example.ndkapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The update script fetched at start, and the ads that load after it. */
public class UpdateTest extends AppTest {
    @Test
    public void failedUpdateDownloadShowsTheToast() {
        // The download MainActivity starts during setup fails in this setting, so its toast is
        // already shown.
        assertEquals(DOWNLOAD_FAILED, ShadowToast.getTextOfLatestToast());
        MainActivity.mInterstitialAd = null;
        // With no interstitial, showAdInterst still answers "1".
        assertEquals("1", NativeLib.RunSilk("showAdInterst"));
    }

    @Test
    public void arrivedUpdateRunsAndLoadsTheAds() throws Exception {
        writeFile("update.si", "bannerAd=1\ninterstAd=1\n");
        main.onTaskCompleted("update", "file");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", NativeLib.GetGlobal("bannerAd"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.adView).getVisibility());
        assertTrue(ShadowLog.getLogsForTag("测试代码").stream().anyMatch(log -> log.msg.equals("adbanner loaded")));
        assertTrue(MainActivity.mInterstitialAd.isLoaded());

        // Showing clears loaded; the next load completes only once the looper idles.
        NativeLib.RunSilk("showAdInterst");
        assertFalse(MainActivity.mInterstitialAd.isLoaded());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MainActivity.mInterstitialAd.isLoaded());
    }

    @Test
    public void adsTurnedOffByTheUpdateStayOff() throws Exception {
        // Cleared so the check below shows that no interstitial is created when interstAd is 0.
        MainActivity.mInterstitialAd = null;
        writeFile("update.si", "bannerAd=0\ninterstAd=0\n");
        main.onTaskCompleted("update", "file");
        assertEquals(View.GONE, main.findViewById(R.id.adView).getVisibility());
        assertEquals("1", NativeLib.RunSilk("showAdInterst"));
        assertNull(MainActivity.mInterstitialAd);
    }
}
