/*
 * Runs system and audio actions through ActionPlayer and checks what they leave in Robolectric's
 * shadow application, AudioManager and MediaPlayer. setUp starts the API and registers a listener
 * that logs "complete" or "error" and keeps the last error bundle. play starts an action and
 * blocks until "complete" appears in the log, so a test that plays twice clears the log in
 * between. The MediaPlayerManager and MusicMediaPlayerManager singletons are driven directly to
 * check pause, resume and source changes.
 */
package com.braririo.lib.action.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;

import com.braririo.Robot;
import com.braririo.lib.action.ActionPlayer;
import com.braririo.lib.action.ApiManager;
import com.braririo.lib.action.act.audio.PlayAudioAction;
import com.braririo.lib.action.act.audio.PlayBgAudioAction;
import com.braririo.lib.action.act.system.AudioControlAction;
import com.braririo.lib.action.act.system.StartRecevierAction;
import com.braririo.lib.action.act.system.StartServiceAction;
import com.braririo.lib.action.manager.MediaPlayerManager;
import com.braririo.lib.action.manager.MusicMediaPlayerManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class SystemAndAudioActionsTest {
    Context context = RuntimeEnvironment.getApplication();
    final List<String> log = new CopyOnWriteArrayList<>();
    /**
     * Written by the listener and read by the test thread, hence volatile.
     */
    volatile Bundle errorBundle;

    @Before
    public void setUp() throws Exception {
        Robot.startApi();
        ActionPlayer.getInstance().registerListener(new ActionPlayer.OnActionUpdateListener() {
            public void onNext(Action last, Action next, Bundle bundle) {
            }

            public void onComplete(Action last, Bundle bundle) {
                log.add("complete");
            }

            public void onError(Action last, Action next, Bundle bundle) {
                errorBundle = bundle;
                log.add("error");
            }
        });
    }

    @After
    public void tearDown() {
        ApiManager.getInstance().release();
    }

    /**
     * The wait does not reset the log, so a second call without log.clear() would return at once
     * on the earlier "complete".
     */
    void play(Action action) throws Exception {
        ActionPlayer.getInstance().start(action);
        Robot.await("done", () -> log.contains("complete"));
    }

    @Test
    public void serviceReceiverAndVolumeActionsReachTheSystem() throws Exception {
        Bundle extras = new Bundle();
        extras.putString("level", "3");
        // The extras bundle travels on the started service intent, so "level" is expected back as
        // the string "3".
        play(new StartServiceAction(context, "com.example.clock", "com.example.clock.AlarmService", extras));
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Other services may have been started already, for example during API startup, so started
        // intents are consumed until the one for this package turns up.
        while (!"com.example.clock".equals(service.getComponent().getPackageName())) {
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        assertEquals("com.example.clock.AlarmService", service.getComponent().getClassName());
        assertEquals("3", service.getStringExtra("level"));

        log.clear();
        // The receiver action sends an explicit broadcast to the given class with the
        // VOICE_COMMAND action and the command "quiz" under "cmd".
        play(new StartRecevierAction(context, "com.example.quiz", "com.example.quiz.CmdReceiver", null, "quiz"));
        Intent broadcast = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.braririo.api.action.VOICE_COMMAND", broadcast.getAction());
        assertEquals("quiz", broadcast.getStringExtra("cmd"));
        assertEquals("com.example.quiz.CmdReceiver", broadcast.getComponent().getClassName());

        log.clear();
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // A level of 99 is above the stream's maximum, and the assertion expects the volume to end
        // at that maximum.
        play(new AudioControlAction(context, AudioControlAction.Mode.SET_VOLUME, 99));
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void audioFromAFileAndAUrlPlaysToItsEnd() throws Exception {
        // MediaInfo takes a duration of 200 ms and no preparation delay, so the shadow player
        // reaches its end quickly.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/song.mp3"), new ShadowMediaPlayer.MediaInfo(200, 0));
        Action song = new PlayAudioAction(PlayAudioAction.StringType.FILE_PATH, "/sdcard/song.mp3");
        // A volume action is chained after the song; a log of exactly one "complete" shows the
        // whole chain ran to its end without an error.
        song.setNext(new AudioControlAction(context, AudioControlAction.Mode.VOLUME_MIN, 0));
        play(song);
        assertEquals("[complete]", log.toString());
        log.clear();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1/bg.mp3"), new ShadowMediaPlayer.MediaInfo(200, 0));
        Action bg = new PlayBgAudioAction(PlayBgAudioAction.StringType.URL, "http://127.0.0.1/bg.mp3");
        bg.setNext(new AudioControlAction(context, AudioControlAction.Mode.VOLUME_MIN, 0));
        play(bg);
        assertEquals("[complete]", log.toString());
    }

    @Test
    public void aPlayerErrorEndsTheActionWithItsCodes() throws Exception {
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(500, 0);
        // At 100 ms into the 500 ms clip, the shadow player raises an error with what 1 and extra
        // -1004.
        info.scheduleErrorAtOffset(100, 1, -1004);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/broken.mp3"), info);
        PlayAudioAction broken = new PlayAudioAction(PlayAudioAction.StringType.FILE_PATH, "/sdcard/broken.mp3");
        broken.setNext(new com.braririo.lib.action.act.system.AudioControlAction(context, AudioControlAction.Mode.VOLUME_MIN, 0));
        // play still waits for "complete", so after reporting the error the player goes on to
        // finish; the error bundle keeps the player's extra code under "extra".
        play(broken);
        assertEquals(-1004, errorBundle.getInt("extra"));
    }

    @Test
    public void aPausedUriResumesAndANewOneIsLoaded() throws Exception {
        Uri first = Uri.parse("file:///sdcard/a.mp3");
        Uri second = Uri.parse("file:///sdcard/b.mp3");
        for (Uri uri : new Uri[]{first, second}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, uri), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        MediaPlayerManager media = MediaPlayerManager.getInstance();
        MusicMediaPlayerManager music = MusicMediaPlayerManager.getInstance();
        MediaPlayer[] players = {media.getMediaPlayer(), music.getMusicMediaPlayer()};
        // Both managers receive the same two URIs, and their players are checked side by side.
        assertTrue(media.playUri(first) && music.playUri(first));
        Robot.await("playing", () -> players[0].isPlaying() && players[1].isPlaying());
        media.pause();
        music.pause();
        // Asking again for the paused URI resumes it, so the players are back in STARTED and no
        // new source is loaded.
        assertTrue(media.playUri(first) && music.playUri(first));
        for (MediaPlayer player : players) {
            assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        }
        // A different URI replaces the data source on both players.
        assertTrue(media.playUri(second) && music.playUri(second));
        for (MediaPlayer player : players) {
            assertEquals(DataSource.toDataSource(context, second), shadowOf(player).getDataSource());
        }
    }

    @Test
    public void aSourceThatCannotBeSetIsRefused() {
        // No media info is registered for this URL, so the shadow player cannot take it as a
        // source, and both managers report false.
        assertFalse(MediaPlayerManager.getInstance().playUrl("http://127.0.0.1/missing.mp3"));
        assertFalse(MusicMediaPlayerManager.getInstance().playUrl("http://127.0.0.1/missing.mp3"));
    }
}
