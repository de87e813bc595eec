/*
 * Plays word sounds already saved as mp3 files, then moves on to the words in the voice_next
 * global once a sound ends. It stops playback on voiceStop and shows the download-failed toast
 * when a missing sound cannot be fetched.
 */
package com.example.ndkapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

public class VoiceTest extends AppTest {
    @Test
    public void voiceWordPlaysTheSoundThenTheNextWordsAndVoiceStopStopsIt() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(1000, 0));
        writeFile("apple.mp3", "sound");
        // The file name for "good day" has + in place of the space.
        writeFile("good+day.mp3", "sound");
        NativeLib.SetGlobal("voice_next", "good day");
        NativeLib.RunSilk("voiceWord apple");
        MediaPlayer first = player();
        assertEquals(State.STARTED, shadowOf(first).getState());

        // Idling 1500 ms passes the 1000 ms sound length, so the first sound completes and the
        // voice_next words start and are cleared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        MediaPlayer next = player();
        assertNotSame(first, next);
        assertEquals(State.STARTED, shadowOf(next).getState());
        assertEquals("", NativeLib.GetGlobal("voice_next"));

        NativeLib.RunSilk("voiceStop");
        assertEquals(State.STOPPED, shadowOf(next).getState());
    }

    @Test
    public void wordWithNoSoundAndNoServerShowsTheToast() throws Exception {
        // Port 1 is expected to refuse the connection, so the download fails.
        mainField("strENTTSURL").set(null, "http://127.0.0.1:1/dictvoice?audio=%s");
        int toasts = ShadowToast.shownToastCount();
        NativeLib.RunSilk("voiceWord pear");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(DOWNLOAD_FAILED, ShadowToast.getTextOfLatestToast());
        assertFalse(new File(main.getFilesDir(), "pear.mp3").exists());
    }
}
