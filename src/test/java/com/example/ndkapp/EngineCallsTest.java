/*
 * Each test feeds one script line to NativeLib.RunSilk and checks what the called MainActivity
 * method left in Robolectric's shadows or in the engine's globals. The checks cover the clipboard
 * text, the next started intent, the wifi_ip global, and a global set by a script run on another
 * thread.
 */
package com.example.ndkapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;

/** The app's methods that the engine calls by name from a script line. */
public class EngineCallsTest extends AppTest {
    @Test
    public void clipBoardPutsTheTextOnTheClipboard() {
        NativeLib.RunSilk("clipBoard hello world");
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello world", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void openUrlViewsTheAddress() {
        NativeLib.RunSilk("openUrl https://example.com/help");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/help", intent.getDataString());
    }

    @Test
    public void openMarketFallsBackToTheWebPageWithoutAMarket() {
        // Only the web address resolves here, so openMarket falls back to it; once the market
        // address is registered as well, the market intent is the one started.
        answer("https://example.com/app");
        NativeLib.RunSilk("openMarket https://example.com/app");
        // getNextStartedActivity removes the intent it returns, so the second check sees only the
        // second start.
        assertEquals("https://example.com/app", shadowOf(main).getNextStartedActivity().getDataString());

        answer("market://details?id=com.example.ndkapp");
        NativeLib.RunSilk("openMarket https://example.com/app");
        assertEquals("market://details?id=com.example.ndkapp", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void getWifiIPGivesTheWifiAddressOnlyOnWifi() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A mobile connection must leave wifi_ip empty even though no wifi info is set yet.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        NativeLib.RunSilk("getWifiIP");
        assertEquals("", NativeLib.GetGlobal("wifi_ip"));

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("10.0.2.15"));
        shadowOf((WifiManager) main.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        NativeLib.RunSilk("getWifiIP");
        assertEquals("10.0.2.15", NativeLib.GetGlobal("wifi_ip"));
    }

    @Test
    public void runThreadRunsTheScriptOffTheMainThread() throws Exception {
        writeFile("job.si", "ran=yes\n");
        // Cleared first so the loop below waits for the script's own write.
        NativeLib.SetGlobal("ran", "");
        NativeLib.RunSilk("runThread job.si");
        // Polls up to 100 times at 20 ms, about 2 s, because runThread returns before the script
        // has run.
        for (int i = 0; i < 100 && NativeLib.GetGlobal("ran").isEmpty(); i++) Thread.sleep(20);
        assertEquals("yes", NativeLib.GetGlobal("ran"));
    }

    /**
     * Registers a viewer activity for an ACTION_VIEW intent on exactly this address, so resolving
     * that intent finds a handler.
     */
    private void answer(String address) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.viewer";
        info.activityInfo.name = "Viewer";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(address)), info);
    }
}
