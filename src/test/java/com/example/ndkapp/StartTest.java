/*
 * Starts from the package's launch intent with AsyncTask left as it is, so it checks the real
 * start order. Splash finishes after a delay and starts MainActivity. MainActivity sets the
 * engine's globals, has index.ssp and an include folder in its files directory, and loads
 * index.ssp into the WebView.
 */
package com.example.ndkapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The start from the launcher; it prints the page that MainActivity shows. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void splashStartsMainActivityWhichShowsTheIndexPage() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(Splash.class.getName(), launch.getComponent().getClassName());
        long started = System.currentTimeMillis();
        Splash splash = Robolectric.buildActivity(Splash.class, launch).setup().get();
        // Polls up to 200 times at 50 ms, about 10 s, for Splash to finish on its own.
        for (int i = 0; i < 200 && !splash.isFinishing(); i++) Thread.sleep(50);
        assertTrue(splash.isFinishing());
        // Splash must have waited at least 2900 ms before finishing.
        assertTrue(System.currentTimeMillis() - started >= 2900);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // Built from the intent Splash sent, as the launcher flow would be.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        String files = main.getFilesDir().getPath();
        assertEquals("com/example/ndkapp/MainActivity", NativeLib.GetGlobal("javaClassName"));
        assertEquals("1.0.2(Android)", NativeLib.GetGlobal("version"));
        // Both the current and the document directory must be the app's files directory.
        assertEquals(files, NativeLib.GetGlobal("curdir"));
        assertEquals(files, NativeLib.GetGlobal("docdir"));
        assertEquals("silk://", NativeLib.GetGlobal("protocol"));
        assertTrue(new File(files, "index.ssp").exists() && new File(files, "include").isDirectory());
        WebView web = main.findViewById(R.id.webView);
        assertEquals("index.ssp", web.getTag());
        String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("<title>Index</title>"));
        System.out.println("MainActivity shows index.ssp:\n" + page);
    }
}
