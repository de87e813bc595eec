/*
 * Before each test, AsyncTask work is switched to inline execution and a fully set-up MainActivity
 * with its WebView is built. Helpers read the HTML the WebView last got through
 * loadDataWithBaseURL, write UTF-8 files into the app's files directory, and read private static
 * fields of MainActivity by reflection.
 */
package com.example.ndkapp;

import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

/** Starts MainActivity as the app does; downloads run at once on the calling thread. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final String DOWNLOAD_FAILED = "下载发音失败，请检查网络连接！";
    MainActivity main;
    WebView web;

    @Before
    public void startMain() {
        // Set before the activity is built, so downloads MainActivity starts during setup also run
        // inline.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        web = main.findViewById(R.id.webView);
    }

    String page() {
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    File writeFile(String name, String text) throws Exception {
        File file = new File(main.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
        return file;
    }

    /** The sound that MainActivity plays now. */
    static MediaPlayer player() throws Exception {
        // Passing null works only because the field is static.
        return (MediaPlayer) mainField("mediaPlayer").get(null);
    }

    static Field mainField(String name) throws Exception {
        Field field = MainActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
