/*
 * Runs AsyncDownloadTask against an HTTP server on a free local port that answers every path under
 * /served/ with a one-line body. It checks the listener's report, the saved file, and that
 * voiceWord fetches a missing sound before playing it.
 */
package com.example.ndkapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class AsyncDownloadTaskTest extends AppTest {
    private HttpServer server;
    private String done;

    @Before
    public void serve() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Paths outside this context, such as /missing.si, get the server's 404, which the task
        // reports as "fail".
        server.createContext("/served/", exchange -> {
            byte[] body = "bannerAd=1\n".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private File download(String path, String operation) {
        AsyncDownloadTask task = new AsyncDownloadTask();
        // Comparing with == gives "same" only when the listener receives the very string passed as
        // the fifth parameter, so a download of "update" records "file:same".
        task.SetListener((op, type) -> done = type + ":" + (op == operation ? "same" : op));
        task.execute("file", url(path), main.getFilesDir().getPath(), "got.si", operation);
        // Runs the completion posted to the main looper, which is what sets done.
        shadowOf(Looper.getMainLooper()).idle();
        return new File(main.getFilesDir(), "got.si");
    }

    @Test
    public void downloadsTheFileAndHandsBackTheOperation() throws Exception {
        File file = download("/served/update.si", "update");
        assertEquals("file:same", done);
        assertEquals("bannerAd=1\n", new String(Files.readAllBytes(file.toPath())));
    }

    @Test
    public void missingFileReportsFailureAndLeavesNoFile() {
        File file = download("/missing.si", "update");
        assertEquals("file:fail", done);
        assertFalse(file.exists());
    }

    @Test
    public void voiceWordDownloadsAMissingSoundThenPlaysIt() throws Exception {
        // Gives every source a 1000 ms sound so the shadow player can start the downloaded file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        mainField("strENTTSURL").set(null, url("/served/dictvoice?audio=%s"));
        NativeLib.RunSilk("voiceWord kiwi");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new File(main.getFilesDir(), "kiwi.mp3").exists());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player()).getState());
    }
}
