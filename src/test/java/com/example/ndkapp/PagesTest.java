/*
 * Checks page navigation in the WebView: which links load a page, and how the Back key walks from
 * a page to its parent and finally closes the activity.
 */
package com.example.ndkapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PagesTest extends AppTest {
    @Test
    public void silkLinkLoadsItsPageAndOtherLinksLoadNothing() {
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(web, "silk://mine.ssp"));
        assertEquals("mine.ssp", web.getTag());
        assertTrue(page().contains("<title>Mine</title>"));

        // Other schemes are still consumed, but neither the tag nor any URL load changes.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://elsewhere.example/index.ssp"));
        assertEquals("mine.ssp", web.getTag());
        assertNull(shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void backKeyWalksUpThePagesAndLeavesOnASecondPress() {
        // Each pair is a page to open and the page Back should lead to, with the query dropped
        // from the tag; for example, word.ssp?word=apple goes back to wordlist.ssp.
        String[][] steps = {{"sound.ssp", "mine.ssp"}, {"wordlist.ssp?listname=basic", "wordsdb.ssp"},
                {"word.ssp?word=apple", "wordlist.ssp"}, {"wordlist.ssp", "index.ssp"}};
        for (String[] step : steps) {
            assertTrue(main.loadSilkPage(step[0]));
            assertTrue(back());
            assertEquals(step[0], step[1], web.getTag());
        }
        assertFalse(main.loadSilkPage("nosuch.ssp"));

        back();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        back();
        assertTrue(main.isFinishing());
    }

    private boolean back() {
        return main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }
}
